/*
 * Configures ResponseHeadersFilter with a map of operation keys such as remove X-Old or add[9]
 * X-A. A proxy response records the header calls the filter makes, and the test checks their order
 * and date expansion. Malformed keys and date expressions must be refused when set.
 */
package com.fenrilin.common.web.filter.headers;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

import com.fenrilin.common.web.WebException;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;

public class ResponseHeadersFilterTest {

    @Test
    public void operationsRunInOrderAndRemoveClearsAHeader() throws Exception {
        Map<String, String> ops = new LinkedHashMap<String, String>();
        ops.put("remove X-Old", "");
        // indexes compare as numbers; the date is the 1st of next month, a one-digit day
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Days from today to the 1st of next month: on the 20th of a 30-day month, 30 - 20 + 1 =
        // 11.
        int toFirst = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) + 1;
        ops.put("add[10] X-A", "second");
        // Index 9 must run before 10, an order a string sort would reverse; the date expression
        // expands to an HTTP date.
        ops.put("add[9] X-A", "first at $[now+" + toFirst + "d]");
        ops.put("set Cache-Control", "no-store");
        ResponseHeadersFilter filter = new ResponseHeadersFilter();
        filter.setHeaderOperations(ops);
        filter.init(new MockFilterConfig("headers"));

        final List<String> calls = new ArrayList<String>();
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Each response call is logged as its name, first argument and second
                        // argument, so the filter may only call two-argument methods here.
                        calls.add(method.getName() + " " + args[0] + "=" + args[1]);
                        return null;
                    }
                });
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(new MockHttpServletRequest(), res, chain);

        // A request reached the chain, so the filter passed it on.
        assertNotNull(chain.getRequest());
        assertEquals(4, calls.size());
        // Operations without an index come first, by header name; then by index.
        assertEquals("setHeader Cache-Control=no-store", calls.get(0));
        // remove is carried out as setHeader with a null value, which clears the header.
        assertEquals("setHeader X-Old=null", calls.get(1));
        // The expanded date is in HTTP date form, in GMT, with day 01.
        assertTrue(calls.get(2), calls.get(2).matches("addHeader X-A=first at \\w{3}, 01 \\w{3} \\d{4} .* GMT"));
        assertEquals("addHeader X-A=second", calls.get(3));
    }

    @Test
    public void malformedOperationsAreRefused() {
        // In order: an unknown verb, an empty index, an unclosed index, a missing space, and a
        // name with a space.
        for (String op : new String[] { "put X-A", "set[] X-A", "set[1 X-A", "setX-A", "set X A" }) {
            try {
                new ResponseHeadersFilter().setHeaderOperations(Collections.singletonMap(op, "v"));
                fail(op);
            } catch (WebException e) {
                assertTrue(e.getCause() instanceof InvalidHeaderOperationException);
            }
        }
        // A date expression must be now, a plus sign, a number and a unit; each value here breaks
        // one of those parts.
        for (String value : new String[] { "$[later]", "$[now+1x]", "$[now*1d]", "$[now+d]" }) {
            try {
                new ResponseHeadersFilter().setHeaderOperations(Collections.singletonMap("set Expires", value));
                fail(value);
            } catch (WebException e) {
                assertTrue(e.getCause() instanceof InvalidHeaderOperationException);
            }
        }
    }
}
