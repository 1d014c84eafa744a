<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="f" uri="http://fenrilin.com/common/tags" %>
<c:url var="targetUrl" value="${actionBean.target}"/>
<html>
<head>
<title>Redirect</title>
<c:if test="${actionBean.timeout != null}">
<meta http-equiv="refresh" content="<c:out value="${actionBean.timeout}"/>;url=<c:out value="${targetUrl}"/>"/>
</c:if>
</head>
<body>
<f:messages/>
</body>
</html>
