<%@ include file="/WEB-INF/jsp/include/page.jspf" %>
