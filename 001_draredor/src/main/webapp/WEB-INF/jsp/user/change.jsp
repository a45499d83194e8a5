<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Change password"/>
<body>
<h1>Change password</h1>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<form method="post" action="/user/modify/password">
	<input type="hidden" name="id" value="<c:out value="${id}"/>">
	<label>Password <input type="password" name="password"></label>
	<label>New password <input type="password" name="newPassword"></label>
	<button type="submit">Change</button>
</form>
<c:if test="${delay}">
<form method="post" action="/user/modify/password/changedate">
	<input type="hidden" name="id" value="<c:out value="${id}"/>">
	<button type="submit">Later</button>
</form>
</c:if>
<p><a href="/">Continue</a></p>
</body>
</html>
