<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Report"/>
<v:body>
<form method="post" action="/report/document/save">
	<input type="hidden" name="key" value="<c:out value="${document.key}"/>">
	<input type="hidden" name="directoryKey" value="<c:out value="${document.directoryKey}"/>">
	<p>Folder: <c:out value="${document.directoryName}"/></p>
	<label>Title <input type="text" name="title" value="<c:out value="${document.title}"/>"></label>
	<textarea name="data" rows="20" cols="100"><c:out value="${document.data}"/></textarea>
	<button type="submit">Save</button>
</form>
</v:body>
<v:footer/>
