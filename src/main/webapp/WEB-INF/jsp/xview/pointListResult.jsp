<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Profile"/>
<v:body>
<% if (request.getAttribute("messageCode") != null) { %><p><%= I18nManager.get(request, (String) request.getAttribute("messageCode")) %></p><% } %>
<% if (request.getAttribute("point") != null) { %><pre><%= org.springframework.web.util.HtmlUtils.htmlEscape(com.draredor.view.util.ProfileBuilder.buildHead(
	(java.util.Map<String, Object>) request.getAttribute("point"), ((com.draredor.view.domain.LoginUser) session.getAttribute("jennifer5user")).getLanguage())) %></pre><% } %>
<pre>${profile}</pre>
</v:body>
<v:footer/>
