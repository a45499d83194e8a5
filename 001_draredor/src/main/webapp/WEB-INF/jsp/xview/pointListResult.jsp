<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Profile"/>
<v:body>
<c:if test="${not empty messageCode}"><p><%= I18nManager.get(request, (String) request.getAttribute("messageCode")) %></p></c:if>
<pre><c:out value="${profile}"/></pre>
</v:body>
<v:footer/>
