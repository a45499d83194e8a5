<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Thread"/>
<v:body>
<pre><c:out value="${thread_detail}"/></pre>
<p><a href="/self/thread?sid=${sid}&amp;agent=<c:out value="${agent}"/>">Threads</a></p>
</v:body>
<v:footer/>
