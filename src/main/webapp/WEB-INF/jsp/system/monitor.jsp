<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="f" uri="http://fenrilin.com/common/tags" %>
<html>
<head><title>Monitor</title></head>
<body>
<h1>Monitor</h1>
<f:messages/>
<p>OK</p>
</body>
</html>
