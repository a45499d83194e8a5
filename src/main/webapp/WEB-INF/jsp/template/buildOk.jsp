<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Build"/>
<v:body>
<p><a href="/report/view/${v:escape(key)}">Built report</a></p>
</v:body>
<v:footer/>
