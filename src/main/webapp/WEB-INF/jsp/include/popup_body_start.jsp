<%@ page pageEncoding="UTF-8" %>
<body class="popup">
<div id="content">
