<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Board"/>
<v:body>
<ul>
<% if (request.getAttribute("list") != null) for (Object item : (java.util.List<?>) request.getAttribute("list")) { %><li><%= org.springframework.web.util.HtmlUtils.htmlEscape(((com.draredor.view.board.BoardListItem) item).getTitle()) %></li><% } %>
</ul>
</v:body>
<v:footer/>
