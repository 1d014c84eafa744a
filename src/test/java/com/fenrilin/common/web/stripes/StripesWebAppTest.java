/*
 * Starts the web app once for the class and drives it over HTTP: each test requests action URLs
 * and checks the HTML, JSON or image that comes back. get returns the body of a GET, error bodies
 * included, and enc URL-encodes parameter values. All requests share the JVM-wide cookie manager,
 * so they run in one session, which the upload test relies on when it copies the session cookie
 * into a raw socket request.
 */
package com.fenrilin.common.web.stripes;

import static org.junit.Assert.*;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import com.fenrilin.common.web.WebAppServer;
import com.fenrilin.common.web.stripes.type.RequestParamEncryptor;
import com.fenrilin.common.security.crypto.SymmetricCipherAlgorithm;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Stripes part of the web app, through its web.xml: the system actions, the exception
 * handler, converters, formatters, messages and resolutions.
 */
public class StripesWebAppTest {
    /**
     * A 20 by 10 red rectangle that fills the whole image, so any pixel of the rendered PNG should
     * be red.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\"><rect width=\"20\" height=\"10\" fill=\"red\"/></svg>";

    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new WebAppServer().start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String get(String path) throws Exception {
        return WebAppServer.body(server.open(path));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void systemActions() throws Exception {
        assertTrue(get("/Snoop.action?a=1").contains("Query string: a=1"));
        // The redirect page carries a refresh meta tag with the timeout and target, and a message
        // that links to the target.
        String redirect = get("/Redirect.action?target=/Snoop.action&timeout=3");
        assertTrue(redirect, redirect.contains("content=\"3;url=/Snoop.action\""));
        assertTrue(redirect, redirect.contains("<ul class=\"infos\"><li>You will be taken to <a href=\"/Snoop.action\">/Snoop.action</a> in 3 seconds."));
        // Whitespace is stripped so the comparison ignores the JSON's layout.
        assertEquals("{\"success\":true,\"total\":0,\"data\":[]}", get("/common/extjs/EmptyStore.action").replaceAll("\\s", ""));
        assertTrue(get("/Forward.action?target=/Snoop.action").contains("<h1>Request dump</h1>"));
        // the protected folder is not forwarded to, as the container does not serve it either
        assertEquals(404, server.open("/Forward.action?target=/WEB-INF/web.xml").getResponseCode());
        String monitor = get("/test/TestMonitor.action");
        assertTrue(monitor, monitor.contains("<li>Database: up</li>"));
    }

    @Test
    public void svgIsPreparedThenDownloadedAsPng() throws Exception {
        // The prepare event answers with JSON holding a handle; the image asks for 40 by 20, twice
        // the SVG's size.
        String json = get("/common/extjs/Svg.action?prepare=&mimeType=image/png&width=40&height=20&svg=" + enc(SVG));
        // Pulls the handle value out of pretty-printed JSON of the form "handle" : "...".
        String handle = json.replaceAll("(?s).*\"handle\" : \"([^\"]+)\".*", "$1");
        HttpURLConnection con = server.open("/common/extjs/Svg.action?download=&mimeType=image/png&handle=" + handle);
        BufferedImage img = ImageIO.read(con.getInputStream());
        assertEquals(40, img.getWidth());
        // The centre pixel of the scaled image must be opaque red in ARGB.
        assertEquals(0xffff0000, img.getRGB(20, 10));
        // An invalid handle downloads nothing.
        assertEquals("", get("/common/extjs/Svg.action?download=&mimeType=image/png&handle=" + enc("../x.png")));
        String missing = get("/common/extjs/Svg.action?prepare=&mimeType=image/png");
        // Without a width, validation reports the field error in the JSON reply.
        assertTrue(missing, missing.contains("\"width\" : \"Width is a required field.\""));
    }

    @Test
    public void validationAndExceptionPaths() throws Exception {
        // a plain JSP outside an action's lifecycle
        String label = get("/test/label.jsp");
        assertTrue(label, label.contains("<label for=\"target\">Target</label>"));
        // Each line of the dump is one validation message; sorting makes the check independent of
        // their order.
        String[] dump = get("/test/Test.action?dump=").split("\\r?\\n");
        Arrays.sort(dump);
        assertEquals(Arrays.asList("Age must be a number", "Name is required"), Arrays.asList(dump));
        String recovery = get("/test/TestAjax.action?fail=");
        assertTrue(recovery, recovery.contains("\"recoveryUrl\" : \"/Snoop.action?_eventName=again\""));
        assertTrue(get("/Forward.action").contains("<li>Target is a required field.</li>"));
        HttpURLConnection notFound = server.open("/Nope.action");
        assertEquals(404, notFound.getResponseCode());
        // The 404 body comes from the error stream, which body uses for codes of 400 and above.
        assertTrue(WebAppServer.body(notFound).contains("Not found"));
        assertTrue(get("/test/Test.action?fail=").contains("The request could not be completed"));
        // An unsupported mime type makes prepare fail, which is reported as success false with a
        // message instead of an error page.
        String ajax = get("/common/extjs/Svg.action?prepare=&mimeType=image/bmp&width=1&height=1&svg=x");
        assertTrue(ajax, ajax.contains("\"success\" : false"));
        assertTrue(ajax, ajax.contains("Error preparing image."));
    }

    @Test
    public void valuesAreConvertedAndFormattedBack() throws Exception {
        // The test encrypts 42 with AES-128 and a fixed key; the app must decrypt it, so its own
        // key has to match this one.
        String secret = new RequestParamEncryptor(SymmetricCipherAlgorithm.AES_128, "q81dLkLJtIV3bRobtPj5Ty==").encrypt("42");
        String out = get("/test/Test.action?format=png&level=11&url=" + enc("HTTP://Example.COM:80/a")
                + "&locale=de_AT&objectName=" + enc("a:type=b") + "&secret=" + secret);
        // The action prints the converted values joined by |, in the order format, level, URL,
        // locale, object name and secret.
        String[] values = out.split("\\|");
        assertEquals("png", values[0]);
        assertEquals("11", values[1]);
        // toLowerCase lets the check ignore case, but the default port 80 must be gone.
        assertEquals("http://example.com/a", values[2].toLowerCase());
        assertEquals("de_AT", values[3]);
        assertEquals("a:type=b", values[4]);
        // The secret comes back encrypted again, so it is decrypted before the comparison.
        assertEquals("42", new RequestParamEncryptor(SymmetricCipherAlgorithm.AES_128, "q81dLkLJtIV3bRobtPj5Ty==").decrypt(values[5]));

        // Each bad value gives its own conversion message in the same response.
        String bad = get("/test/Test.action?format=bmp&url=nope&objectName=x&secret=00");
        assertTrue(bad, bad.contains("bmp is not a valid value of"));
        assertTrue(bad, bad.contains("nope is not a valid URL."));
        assertTrue(bad, bad.contains("x is not a valid JMX object name."));
    }

    @Test
    public void gridRowsAreFilteredSortedAndPaged() throws Exception {
        String out = get("/test/Test.action?filter=" + enc("[{\"property\":\"group\",\"value\":\"x\"}]")
                + "&sort=" + enc("[{\"property\":\"name\",\"direction\":\"DESC\"}]") + "&start=1&limit=5");
        // Filtered to group x, sorted by name descending and paged from offset 1, the output must
        // end with the row ba.
        assertTrue(out, out.endsWith("|ba"));
        String bad = get("/test/Test.action?sort=" + enc("[{\"property\":\"name\",\"direction\":\"down\"}]"));
        // Any direction other than the known sort orders is a conversion error.
        assertTrue(bad, bad.contains("is not a valid sort order."));
    }

    @Test
    public void messagesSurviveTheRedirectAndSafeRedirectsBreakOut() throws Exception {
        HttpURLConnection con = server.open("/test/Test.action?message=");
        // A message event answers 302 to the redirect action, which shows the saved message after
        // the redirect.
        assertEquals(302, con.getResponseCode());
        String location = con.getHeaderField("Location");
        assertTrue(location, location.contains("/Redirect.action?"));
        // The Location is absolute; stripping the scheme and host leaves the path that open needs.
        String page = get(location.replaceFirst("^http://[^/]+", ""));
        assertTrue(page, page.contains("<ul class=\"warnings\"><li>Saved it.</li><li>You will be taken to"));
        assertTrue(page, page.contains("content=\"5;url=http://localhost:"));

        // The script takes the link's decoded href, never the page-encoded URL itself.
        for (String event : new String[] { "safe", "safeInFrame" }) {
            String safe = get("/test/Test.action?" + event + "=");
            // The link's href holds the target with & escaped as &amp; for HTML.
            assertTrue(safe, safe.matches("(?s).*href=\"http://localhost:\\d+/Snoop.action\\?a=1&amp;b=2\".*"));
            assertTrue(safe, safe.contains("location.replace(document.getElementById(\"target\").href)"));
            // No replace call may carry an HTML-escaped URL as a string literal, since that would
            // send the browser to the wrong address.
            assertFalse(safe, safe.matches("(?s).*replace\\(\"[^\"]*&amp;.*"));
        }
    }

    @Test
    public void uploadsOverTheLimitRedirectWithTheMessage() throws Exception {
        // The size is refused from the request's Content-Length before the body is read, so the
        // test sends only the start of the 11 MB body, in the session the other requests use.
        URL base = server.open("/").getURL();
        // Copies the session cookie that earlier requests stored in the default CookieManager,
        // because a raw socket would not send it.
        List<String> cookies = CookieHandler.getDefault().get(base.toURI(), Collections.<String, List<String>>emptyMap()).get("Cookie");
        String location;
        try (Socket socket = new Socket("localhost", base.getPort())) {
            // The request declares 11 * 1024 * 1024 = 11534336 bytes, then stops after the first
            // part's headers.
            socket.getOutputStream().write(("POST /Snoop.action HTTP/1.1\r\nHost: localhost\r\nCookie: " + String.join("; ", cookies) + "\r\n"
                    + "Content-Type: multipart/form-data; boundary=B\r\nContent-Length: " + 11 * 1024 * 1024 + "\r\n\r\n"
                    + "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.bin\"\r\n\r\n").getBytes("UTF-8"));
            // Reads up to the blank line that ends the response headers.
            String head = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\r\n\r\n").next();
            assertTrue(head, head.startsWith("HTTP/1.1 302 "));
            // Keeps only the path and query of the Location header, dropping the scheme, host and
            // port.
            location = head.replaceAll("(?s).*\r\nLocation: http://[^/]+([^\r]*).*", "$1");
        }
        String page = get(location);
        assertTrue(page, page.contains("<li>The uploaded file is larger than the limit allows.</li>"));
        assertTrue(page, page.contains("in 10 seconds.</li>"));
        assertTrue(page, page.contains("content=\"10;url="));
    }
}
