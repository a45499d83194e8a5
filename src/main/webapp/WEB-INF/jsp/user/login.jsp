<%@ include file="/WEB-INF/jsp/include/taglib.jspf" %>
<v:header title="Login"/>
<body>
<h1>Login</h1>
<%@ include file="/WEB-INF/jsp/include/msg.jspf" %>
<form method="post" action="/login">
	<label>ID <input type="text" name="id"></label>
	<label>Password <input type="password" name="password"></label>
	<label><input type="checkbox" name="autoLogin" value="true"> Keep me logged in</label>
	<button type="submit">Login</button>
</form>
<h2>Request an account</h2>
<form method="post" action="/login/user/save">
	<label>ID <input type="text" name="id"></label>
	<label>Name <input type="text" name="name"></label>
	<label>Password <input type="password" name="password"></label>
	<label>Company <input type="text" name="company"></label>
	<label>Department <input type="text" name="dept"></label>
	<label>Job title <input type="text" name="jobTitle"></label>
	<label>Cellphone <input type="text" name="cellphone"></label>
	<label>Email <input type="text" name="email"></label>
	<button type="submit">Request</button>
</form>
</body>
</html>
