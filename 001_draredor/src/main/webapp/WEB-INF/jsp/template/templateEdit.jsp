<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Template"/>
<v:body>
<pre><c:out value="${document}"/></pre>
</v:body>
<v:footer/>
