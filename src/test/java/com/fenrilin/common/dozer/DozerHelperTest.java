/*
 * Tests the Dozer helper's three mapping forms: into a new instance of a class, into an existing
 * object that is then returned, and over a list, which gives a new list in source order.
 */
package com.fenrilin.common.dozer;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.dozer.DozerBeanMapper;
import org.junit.Test;

public class DozerHelperTest {

    /** Source and destination bean. */
    public static class Person {
        private String name;
        private int age;

        /**
         * The public no-argument constructor lets Dozer create destination instances.
         */
        public Person() {
        }

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    @Test
    public void mapsObjectsIntoObjectsAndLists() throws Exception {
        DozerHelper helper = new DozerHelper(new DozerBeanMapper());
        Person copy = helper.map(new Person("Ann", 30), Person.class);
        assertEquals("Ann", copy.getName());
        assertEquals(30, copy.getAge());

        Person target = new Person("x", 1);
        // The existing target is filled in place and returned, not replaced.
        assertSame(target, helper.map(new Person("Bob", 40), target));
        assertEquals("Bob", target.getName());

        List<Person> copies = helper.map(Arrays.asList(new Person("A", 1), new Person("B", 2)), Person.class);
        assertEquals(2, copies.size());
        // The second copy is B, so the element order is kept.
        assertEquals("B", copies.get(1).getName());
    }
}
