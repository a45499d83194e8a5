<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Locked"/>
<body>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<p><a href="/login">Login</a></p>
</body>
</html>
