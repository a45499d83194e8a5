<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Board"/>
<v:body>
<ul>
<c:forEach items="${list}" var="item"><li><c:out value="${item}"/></li></c:forEach>
</ul>
</v:body>
<v:footer/>
