<%@ page pageEncoding="UTF-8" import="com.draredor.view.domain.LoginUser,com.draredor.view.domain.Menu,com.draredor.view.web.MenuController,org.springframework.web.context.request.ServletWebRequest,org.springframework.web.servlet.support.RequestContextUtils" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<body class="${mainClass} ${subClass}">
<div id="nav">
	<a href="/dashboard">Dashboard</a> | <a href="/realtime">Realtime</a> | <a href="/analysis">Analysis</a> | <a href="/statistics">Statistics</a>
	<c:if test="${permissionMenu.report}">| <a href="/report">Report</a></c:if>
	<c:if test="${permissionMenu.userdefine}">| <a href="/userdefine">User dashboard</a></c:if>
	<c:if test="${permissionMenu.management}">| <a href="/mng/index">Management</a></c:if>
	| <a href="/logout">Logout</a> <c:out value="${userId}"/>
</div>
<%
	// menus of the current section, as /menu/accessbleList gives them
	String type = (String) request.getAttribute("mainClass");
	if ("mng".equals(type)) type = Menu.TYPE_MANAGEMENT;
	LoginUser user = (LoginUser) session.getAttribute("jennifer5user");
	if (user != null && user.isRealLogIn() && user.getGroup() != null
			&& java.util.Arrays.asList("dashboard", "realtime", "analysis", "statistics", "management").contains(type)) {
		out.println("<ul id=\"menu\">");
		for (Menu menu : RequestContextUtils.getWebApplicationContext(request).getBean(MenuController.class).accessbleList(type, new ServletWebRequest(request))) {
			out.println("<li><a href=\"" + menu.getUrl() + "\">" + menu.getName() + "</a></li>");
		}
		out.println("</ul>");
	}
%>
<h1><c:out value="${menuName}"/></h1>
<div id="content">
