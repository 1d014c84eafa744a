<%@ taglib prefix="stripes" uri="http://stripes.sourceforge.net/stripes.tld" %>
<stripes:form beanclass="com.fenrilin.common.web.stripes.action.system.RedirectAction"><stripes:label for="target"/></stripes:form>
