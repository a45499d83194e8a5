<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %><%@ page import="com.draredor.view.domain.Menu,com.draredor.view.web.MenuController,org.springframework.web.context.request.ServletWebRequest,org.springframework.web.servlet.support.RequestContextUtils" %>
<v:header/>
<v:body>
<ul>
<% for (Menu menu : RequestContextUtils.getWebApplicationContext(request).getBean(MenuController.class).accessbleListAll(new ServletWebRequest(request))) { %>
	<li><%= menu.getType() %>: <a href="<%= menu.getUrl() %>"><%= menu.getName() %></a></li>
<% } %>
</ul>
</v:body>
<v:footer/>
