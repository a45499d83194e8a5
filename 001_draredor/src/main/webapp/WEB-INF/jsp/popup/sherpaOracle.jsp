<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Oracle session"/>
<v:body>
<c:choose>
<c:when test="${empty sID}"><p>No data.</p></c:when>
<c:otherwise><p>SID <c:out value="${sID}"/>, elapsed <c:out value="${elapsedTime}"/>, wait <c:out value="${waitTime}"/></p></c:otherwise>
</c:choose>
</v:body>
<v:footer/>
