<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="DB plan"/>
<v:body>
<pre>${v:escape(query)}</pre>
<form method="post" action="/dbplan/exec">
	<input type="hidden" name="sid" value="${sid}">
	<input type="hidden" name="key" value="${key}">
	<input type="hidden" name="stime" value="${stime}">
	<input type="hidden" name="etime" value="${etime}">
	<label>DB <input type="text" name="dbName"></label>
	<label>Parameters <input type="text" name="params" value="${v:escape(params)}"></label>
	<label>Bind parameters <input type="text" name="bindParams" value="${v:escape(bindParams)}"></label>
	<button type="submit">Plan</button>
</form>
</v:body>
<v:footer/>
