<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Report"/>
<v:body>
<form method="post" action="/report/document/save">
	<input type="hidden" name="key" value="${v:escape(document.key)}">
	<input type="hidden" name="directoryKey" value="${v:escape(document.directoryKey)}">
	<p>Folder: ${v:escape(document.directoryName)}</p>
	<label>Title <input type="text" name="title" value="${v:escape(document.title)}"></label>
	<textarea name="data" rows="20" cols="100">${v:escape(document.data)}</textarea>
	<button type="submit">Save</button>
</form>
</v:body>
<v:footer/>
