<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Profile"/>
<v:body>
<% if (request.getAttribute("messageCode") != null) { %><p><%= I18nManager.get(request, (String) request.getAttribute("messageCode")) %></p><% } %>
<%
	// the transaction's details, labelled as ProfileBuilder.buildHead labels them in the text profile
	java.util.Map<?, ?> point = (java.util.Map<?, ?>) request.getAttribute("point");
	String[] labelAndKey = { "domain", "domainName", "instance", "instanceName", "business", "businessNames", "txid", "txid", "guid", "guid",
		"application", "serviceName", "clientId", "wmonId", "clientIp", "ipaddr", "userId", "userId", "error", "errCode",
		"http.userAgent", "browserName", "startTime", "startTime", "endTime", "endTime", "collectionTime", "collectionTime",
		"responseTime", "elapsedTime", "sqlTime", "sqlTime", "txcallTime", "txcallTime", "fetchTime", "fetchTime", "cpuTime", "cpuTime" };
	if (point != null) {
		out.println("<table>");
		for (int i = 0; i < labelAndKey.length; i += 2) {
			Object value = point.get(labelAndKey[i + 1]);
			out.println("<tr><th>" + I18nManager.get(request, "ui.label." + labelAndKey[i]) + "</th><td>"
				+ org.springframework.web.util.HtmlUtils.htmlEscape(value == null ? "" : String.valueOf(value)) + "</td></tr>");
		}
		out.println("</table>");
	}
%>
<pre>${profile}</pre>
</v:body>
<v:footer/>
