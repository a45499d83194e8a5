<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %><%@ page import="jennifer.lang.TABLE,jennifer.lang.TableHelper,org.springframework.web.util.HtmlUtils" %>
<v:header title="Threads"/>
<v:body>
<form method="get" action="/self/thread">
	<label>Domain <input type="text" name="sid" value="${sid}"></label>
	<label>Agent <input type="text" name="agent" value="${v:escape(agent)}"></label>
	<label>Thread id <input type="text" name="id"></label>
	<button type="submit">Show</button>
</form>
<%
	TABLE list = (TABLE) request.getAttribute("thread_list");
	if (list != null) {
		int id = new TableHelper(list).getColumnIndex("id");
		String link = "/self/thread?sid=" + (request.getAttribute("sid") == null ? "0" : request.getAttribute("sid"))
			+ "&amp;agent=" + HtmlUtils.htmlEscape(request.getAttribute("agent") == null ? "" : (String) request.getAttribute("agent")) + "&amp;id=";
		out.print("<table><tr>");
		for (String head : list.getHead()) out.print("<th>" + HtmlUtils.htmlEscape(head) + "</th>");
		out.println("</tr>");
		for (int r = 0; r < list.size(); r++) {
			out.print("<tr>");
			for (int c = 0; c < list.getColumnCount(); c++) {
				String value = HtmlUtils.htmlEscape(String.valueOf(list.get(r, c)));
				out.print("<td>" + (c == id ? "<a href=\"" + link + value + "\">" + value + "</a>" : value) + "</td>");
			}
			out.println("</tr>");
		}
		out.println("</table>");
	}
%>
</v:body>
<v:footer/>
