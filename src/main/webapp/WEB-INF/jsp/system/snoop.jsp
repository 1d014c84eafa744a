<%@ page contentType="text/html;charset=UTF-8" import="com.fenrilin.common.web.WebDebug" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% pageContext.setAttribute("dump", WebDebug.dumpRequest(request)); %>
<html>
<head><title>Request dump</title></head>
<body>
<h1>Request dump</h1>
<pre><c:out value="${dump}"/></pre>
</body>
</html>
