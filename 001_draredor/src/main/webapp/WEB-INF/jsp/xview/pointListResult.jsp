<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Profile"/>
<v:body>
<% if (request.getAttribute("messageCode") != null) { %><p><%= I18nManager.get(request, (String) request.getAttribute("messageCode")) %></p><% } %>
<pre>${v:escape(profile)}</pre>
</v:body>
<v:footer/>
