<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Threads"/>
<v:body>
<form method="get" action="/self/thread">
	<label>Domain <input type="text" name="sid" value="${sid}"></label>
	<label>Agent <input type="text" name="agent" value="${v:escape(agent)}"></label>
	<label>Thread id <input type="text" name="id"></label>
	<button type="submit">Show</button>
</form>
<pre>${v:escape(thread_list)}</pre>
</v:body>
<v:footer/>
