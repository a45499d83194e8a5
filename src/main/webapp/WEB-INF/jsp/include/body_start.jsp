<%@ page pageEncoding="UTF-8" import="com.draredor.view.domain.LoginUser,com.draredor.view.domain.Menu,com.draredor.view.web.MenuController,org.springframework.web.context.request.ServletWebRequest,org.springframework.web.servlet.support.RequestContextUtils" %><%@ taglib prefix="v" uri="/view-tags" %>
<body class="${mainClass} ${subClass}">
<div id="nav">
	<a href="/dashboard">Dashboard</a> | <a href="/realtime">Realtime</a> | <a href="/analysis">Analysis</a> | <a href="/statistics">Statistics</a>
	${permissionMenu.report ? '| <a href="/report">Report</a>' : ''}
	${permissionMenu.userdefine ? '| <a href="/userdefine">User dashboard</a>' : ''}
	${permissionMenu.management ? '| <a href="/mng/index">Management</a>' : ''}
	| <a href="/logout">Logout</a> ${v:escape(userId)}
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
<h1>${v:escape(menuName)}</h1>
<div id="content">
