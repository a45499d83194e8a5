<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Oracle session"/>
<v:body>
<% if (request.getAttribute("sID") == null) { %><p>No data.</p>
<% } else { %><p>SID ${v:escape(sID)}, elapsed ${v:escape(elapsedTime)}, wait ${v:escape(waitTime)}</p><% } %>
</v:body>
<v:footer/>
