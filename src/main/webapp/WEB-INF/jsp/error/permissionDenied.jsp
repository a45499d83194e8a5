<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Permission denied"/>
<body>
<p>Permission denied.</p>
<p><a href="/">Home</a> | <a href="/logout">Logout</a></p>
</body>
</html>
