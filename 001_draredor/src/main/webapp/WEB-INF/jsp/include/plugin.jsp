<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="${title}">
<c:forEach items="${cssFiles}" var="css"><link rel="stylesheet" href="<c:out value="${css}"/>"></c:forEach>
<c:if test="${not empty styleContents}"><style>${styleContents}</style></c:if>
</v:header>
<v:body>
<p><c:out value="${description}"/></p>
<div class="plugin${isIframe ? ' iframe' : ''}">${contents}</div>
</v:body>
<v:footer>
<c:forEach items="${jsFiles}" var="js"><script src="<c:out value="${js}"/>"></script></c:forEach>
</v:footer>
