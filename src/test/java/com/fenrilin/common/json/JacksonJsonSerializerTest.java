/*
 * Serializes a map that mixes a Date, a Calendar, an ImageFormat, a raw JsonSnippet and a bean,
 * and checks the exact compact output. It also reads a bean back from JSON and expects malformed
 * input to raise JsonSerializerException.
 */
package com.fenrilin.common.json;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlTransient;

import com.fenrilin.common.image.ImageFormat;

import org.junit.Test;

public class JacksonJsonSerializerTest {

    /** A bean to serialize. */
    public static class Item {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /** Not written: the JAXB annotation takes effect. */
        @XmlTransient
        public String getSecret() {
            return "secret";
        }
    }

    @Test
    public void writesTheLibrarysTypesAndReadsBeans() {
        JacksonJsonSerializer serializer = new JacksonJsonSerializer();
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
        // clear() zeros the seconds and milliseconds, so the Calendar's output ends in .000.
        cal.clear();
        cal.set(2024, Calendar.MAY, 1, 12, 30);
        // Insertion order is kept, so the pattern can fix the order of the keys.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("date", cal.getTime());
        map.put("cal", cal);
        map.put("format", ImageFormat.PNG);
        map.put("raw", new JsonSnippet("{\"a\":1}"));
        map.put("item", new Item());

        // Whitespace is stripped so the check does not depend on pretty-printing.
        String json = serializer.serializeObject(map).replaceAll("\\s", "");
        // The Date is written as a day only and may land on either of two days, depending on the
        // zone it is written in. The Calendar keeps its own offset, and the snippet is inlined
        // without quotes. The item shows only count, since its name is null and getSecret is
        // skipped.
        assertTrue(json, json.matches("\\{\"date\":\"2024-05-0[12]\",\"cal\":\"2024-05-01T12:30:00.000\\+02:00\","
                + "\"format\":\"png\",\"raw\":\\{\"a\":1\\},\"item\":\\{\"count\":0\\}\\}"));

        Item item = serializer.deserializeObject("{\"name\":\"n\",\"count\":3}", Item.class);
        assertEquals("n", item.getName());
        assertEquals(3, item.getCount());
    }

    @Test(expected = JsonSerializerException.class)
    public void badJsonIsRefused() {
        // The input stops right after a key, so parsing must fail.
        new JacksonJsonSerializer().deserializeObject("{\"name\":", Item.class);
    }
}
