<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Sample"/>
<v:body>
<p>${v:escape(key)}</p>
</v:body>
<v:footer/>
