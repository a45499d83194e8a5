<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Thread"/>
<v:body>
<pre>${v:escape(thread_detail)}</pre>
<p><a href="/self/thread?sid=${sid}&amp;agent=${v:escape(agent)}">Threads</a></p>
</v:body>
<v:footer/>
