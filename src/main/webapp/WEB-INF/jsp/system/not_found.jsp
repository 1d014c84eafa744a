<%@ page contentType="text/html;charset=UTF-8" %>
<% response.setStatus(HttpServletResponse.SC_NOT_FOUND); %>
<html>
<head><title>Not found</title></head>
<body>
<h1>Not found</h1>
<p>The page you asked for does not exist.</p>
</body>
</html>
