<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Login"/>
<body>
<form method="post" action="/login/embedded">
	<input type="hidden" name="id" value="<c:out value="${id}"/>">
	<input type="hidden" name="password" value="<c:out value="${password}"/>">
	<input type="hidden" name="url" value="<c:out value="${url}"/>">
	<input type="hidden" name="params" value="<c:out value="${params}"/>">
	<button type="submit">Continue</button>
</form>
</body>
</html>
