<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Active service"/>
<v:body>
<p><c:out value="${profileStatus}"/></p>
<c:if test="${not empty data}">
<table>
	<tr><th>Application</th><td><c:out value="${data.serviceName}"/></td></tr>
	<tr><th>Thread</th><td><c:out value="${data.threadName}"/></td></tr>
	<tr><th>Elapsed</th><td><c:out value="${data.elapsed}"/></td></tr>
	<tr><th>SQL</th><td><c:out value="${data.sqlCount}"/> / <c:out value="${data.sqlTime}"/></td></tr>
	<tr><th>External call</th><td><c:out value="${data.txcallCount}"/> / <c:out value="${data.txcallTime}"/></td></tr>
</table>
<pre><c:out value="${data.stack}"/></pre>
</c:if>
<p><a href="/xview/profile?sid=${sid}&amp;txid=${txid}&amp;stime=${stime}&amp;etime=${etime}">Profile</a></p>
</v:body>
<v:footer/>
