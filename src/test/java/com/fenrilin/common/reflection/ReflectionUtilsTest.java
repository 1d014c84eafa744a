/*
 * Exercises ReflectionUtils class loading, instantiation, static invocation, bean property access
 * and shallow bean copying. It also checks that each failure comes back as a ReflectionException
 * wrapping the cause.
 */
package com.fenrilin.common.reflection;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class ReflectionUtilsTest {

    /** A bean to read and copy. */
    public static class Bean {
        private String name;
        private Date when;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getWhen() {
            return when;
        }

        public void setWhen(Date when) {
            this.when = when;
        }
    }

    @Test
    public void loadsInstantiatesInvokesAndCopies() {
        assertEquals(ArrayList.class, ReflectionUtils.classForName("java.util.ArrayList"));
        ArrayList<?> list = ReflectionUtils.newInstance("java.util.ArrayList");
        assertTrue(list.isEmpty());
        // With a static method, the target argument is null.
        Integer parsed = ReflectionUtils.invoke(Integer.class, "parseInt", new Class<?>[] { String.class }, null, "42");
        assertEquals(Integer.valueOf(42), parsed);

        Bean bean = new Bean();
        ReflectionUtils.setProperty(bean, "name", "n");
        bean.setWhen(new Date());
        assertEquals("n", ReflectionUtils.getProperty(bean, "name"));
        assertEquals(Date.class, ReflectionUtils.getPropertyType(bean, "when"));
        // A shallow copy is a new Bean whose fields point at the same objects, so both hold the
        // same Date instance.
        Bean copy = ReflectionUtils.shallowCloneBean(bean);
        assertNotSame(bean, copy);
        assertEquals("n", copy.getName());
        assertSame(bean.getWhen(), copy.getWhen());
    }

    @Test
    public void failuresAreReflectionExceptions() {
        try {
            ReflectionUtils.classForName("no.such.Clazz");
            fail();
        } catch (ReflectionException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
        try {
            // Bean has no getter for this name, so the lookup fails.
            ReflectionUtils.getProperty(new Bean(), "missing");
            fail();
        } catch (ReflectionException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
        try {
            // parseInt throws on "x", and the wrapping message must name the static method.
            ReflectionUtils.invoke(Integer.class, "parseInt", new Class<?>[] { String.class }, null, "x");
            fail();
        } catch (ReflectionException e) {
            assertTrue(e.getMessage().contains("static method parseInt"));
        }
    }
}
