<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Template"/>
<v:body>
<pre>${v:escape(document)}</pre>
</v:body>
<v:footer/>
