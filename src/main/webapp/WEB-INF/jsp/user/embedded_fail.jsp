<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Login"/>
<body>
<p>The login link is not valid.</p>
<p><a href="/login">Login</a></p>
</body>
</html>
