<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld" %>
<%@ taglib prefix="f" uri="http://fenrilin.com/common/tags" %>
<html>
<head><title>Invalid request</title></head>
<body>
<h1>Invalid request</h1>
<stripes:errors/>
<f:messages/>
</body>
</html>
