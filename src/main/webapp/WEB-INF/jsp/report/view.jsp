<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="${document.title}"/>
<v:body>
${document.data}
</v:body>
<v:footer/>
