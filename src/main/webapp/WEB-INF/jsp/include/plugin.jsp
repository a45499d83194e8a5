<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %><%
	StringBuilder cssLinks = new StringBuilder(), jsLinks = new StringBuilder();
	if (request.getAttribute("cssFiles") != null) for (Object css : (java.util.List<?>) request.getAttribute("cssFiles")) cssLinks.append("<style>").append(css).append("</style>");
	if (request.getAttribute("jsFiles") != null) for (Object js : (java.util.List<?>) request.getAttribute("jsFiles")) jsLinks.append("<script>").append(js).append("</script>");
	pageContext.setAttribute("cssLinks", cssLinks);
	pageContext.setAttribute("jsLinks", jsLinks);
%>
<v:header title="${title}">${cssLinks}<style>${styleContents}</style></v:header>
<v:body>
<p>${v:escape(description)}</p>
<div class="plugin${isIframe ? ' iframe' : ''}">${contents}</div>
</v:body>
<v:footer>${jsLinks}</v:footer>
