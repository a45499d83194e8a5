<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Waiting"/>
<body>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<p>Your account has no group yet. An administrator must assign one.</p>
<p><a href="/logout">Logout</a></p>
</body>
</html>
