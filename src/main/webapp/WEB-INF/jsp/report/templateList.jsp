<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Templates"/>
<v:body>
<pre>${v:escape(buildConfig)}</pre>
<form method="post" action="/template/set/autoBuildTime">
	<label>Build time (HH:mm) <input type="text" name="buildTime"></label>
	<button type="submit">Save</button>
</form>
<form method="post" action="/template/build/start">
	<label>Template <input type="text" name="key"></label>
	<label>Folder <input type="text" name="directoryKey"></label>
	<button type="submit">Build</button>
</form>
</v:body>
<v:footer/>
