<%@ page pageEncoding="UTF-8" %>
<div id="footer"><a href="/help">Help</a></div>
