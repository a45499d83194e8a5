<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Sample"/>
<v:body>
<p><c:out value="${key}"/></p>
</v:body>
<v:footer/>
