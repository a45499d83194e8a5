<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Active service"/>
<v:body>
<p>${v:escape(profileStatus)}</p>
<% if (request.getAttribute("data") != null) { %>
<table>
	<tr><th>Application</th><td>${v:escape(data.serviceName)}</td></tr>
	<tr><th>Thread</th><td>${v:escape(data.threadName)}</td></tr>
	<tr><th>Elapsed</th><td>${v:escape(data.elapsed)}</td></tr>
	<tr><th>SQL</th><td>${v:escape(data.sqlCount)} / ${v:escape(data.sqlTime)}</td></tr>
	<tr><th>External call</th><td>${v:escape(data.txcallCount)} / ${v:escape(data.txcallTime)}</td></tr>
</table>
<pre>${data.stack}</pre>
<% } %>
<p><a href="/xview/profile?sid=${sid}&amp;txid=${txid}&amp;stime=${stime}&amp;etime=${etime}">Profile</a></p>
</v:body>
<v:footer/>
