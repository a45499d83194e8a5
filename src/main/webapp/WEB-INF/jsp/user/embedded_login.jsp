<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Login"/>
<body>
<form method="post" action="/login/embedded">
	<input type="hidden" name="id" value="${v:escape(id)}">
	<input type="hidden" name="password" value="${v:escape(password)}">
	<input type="hidden" name="url" value="${v:escape(url)}">
	<input type="hidden" name="params" value="${v:escape(params)}">
	<button type="submit">Continue</button>
</form>
</body>
</html>
