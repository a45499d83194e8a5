<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Change password"/>
<body>
<h1>Change password</h1>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<form method="post" action="/user/modify/password">
	<input type="hidden" name="id" value="${v:escape(id)}">
	<label>Password <input type="password" name="password"></label>
	<label>New password <input type="password" name="newPassword"></label>
	<button type="submit">Change</button>
</form>
<% if (Boolean.TRUE.equals(request.getAttribute("delay"))) { %>
<form method="post" action="/user/modify/password/changedate">
	<input type="hidden" name="id" value="${v:escape(id)}">
	<button type="submit">Later</button>
</form>
<% } %>
<p><a href="/">Continue</a></p>
</body>
</html>
