<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Setup"/>
<body>
<h1>Create the first administrator</h1>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<form method="post" action="/login/user/setup">
	<label>ID <input type="text" name="id"></label>
	<label>Name <input type="text" name="name"></label>
	<label>Password <input type="password" name="password"></label>
	<button type="submit">Create</button>
</form>
<p>Then <a href="/login">log in</a>.</p>
</body>
</html>
