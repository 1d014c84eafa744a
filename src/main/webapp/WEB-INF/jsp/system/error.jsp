<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p>The request could not be completed. Please try again later.</p>
</body>
</html>
