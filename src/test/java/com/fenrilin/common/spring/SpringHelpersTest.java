/*
 * Checks two Spring helpers without a container: an EJB autowiring interceptor, driven through a
 * dynamic-proxy InvocationContext, and a property editor that turns text into a JMX ObjectName and
 * back.
 */
package com.fenrilin.common.spring;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.interceptor.InvocationContext;
import javax.management.ObjectName;

import com.fenrilin.common.spring.editor.ObjectNamePropertyEditor;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SpringHelpersTest {

    /** An EJB whose field the interceptor fills. */
    public static class GreetingBean {
        @Autowired
        private String greeting;
    }

    @Test
    public void interceptorAutowiresEjbsFromTheBeanRefContext() throws Exception {
        final GreetingBean ejb = new GreetingBean();
        // Plays the EJB container's part: the lifecycle callback with the bean as its target.
        InvocationContext ctx = (InvocationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { InvocationContext.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getTarget is answered; any other InvocationContext method the
                        // interceptor calls, such as proceed, gets null.
                        return "getTarget".equals(method.getName()) ? ejb : null;
                    }
                });
        FenrilinSpringBeanAutowiringInterceptor interceptor = new FenrilinSpringBeanAutowiringInterceptor();
        // The interceptor fills the @Autowired field from the Spring context it finds, so the
        // expected string below must match that context's definition.
        interceptor.autowireBean(ctx);
        assertEquals("Hello from Spring", ejb.greeting);
        // Called after autowireBean, in the order a container would run the two lifecycle
        // callbacks.
        interceptor.releaseBean(ctx);
    }

    @Test
    public void objectNameEditor() {
        ObjectNamePropertyEditor editor = new ObjectNamePropertyEditor();
        editor.setAsText("app:type=Cache,name=users");
        assertEquals("users", ((ObjectName) editor.getValue()).getKeyProperty("name"));
        assertEquals("app:type=Cache,name=users", editor.getAsText());
        try {
            // Text with no key properties is not a valid ObjectName, so the editor must reject it
            // with an IllegalArgumentException that carries a message.
            editor.setAsText("no key properties");
            fail();
        } catch (IllegalArgumentException e) {
            assertNotNull(e.getMessage());
        }
    }
}
