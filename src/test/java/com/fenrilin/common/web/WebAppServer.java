package com.fenrilin.common.web;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the project's web app (src/main/webapp, its web.xml) in Jetty on a free loopback
 * port, with the test pages of src/test/webapp and optional extra servlets.
 */
public class WebAppServer {
    private final Server server = new Server();
    /**
     * The web app path is relative, so tests must run from the project root.
     */
    private final WebAppContext context = new WebAppContext("src/main/webapp", "/");
    private int port;

    static {
        // Runs once per class load. The JVM-wide cookie store keeps the session cookie, so every
        // HttpURLConnection request in the JVM shares one session.
        CookieHandler.setDefault(new CookieManager());
    }

    public WebAppServer withServlet(HttpServlet servlet, String path) {
        context.addServlet(new ServletHolder(servlet), path);
        return this;
    }

    public WebAppServer start() throws Exception {
        ServerConnector connector = new ServerConnector(server);
        // Binds to loopback only. With no port set, Jetty picks a free one, which is read after
        // start.
        connector.setHost("localhost");
        server.addConnector(connector);
        // The two folders are searched in this order, so a file in src/main/webapp wins over one
        // at the same path in src/test/webapp.
        context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
        // Classes load from the test classpath first, so the tests and the web app see the same
        // classes and static state.
        context.setParentLoaderPriority(true);
        // JSP support (found by the annotation scan) and the TLDs of the tag library jars.
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        // Only jars whose names match these patterns are scanned for TLDs and annotations.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/apache-jsp-[^/]*\\.jar$|.*/stripes-[^/]*\\.jar$|.*/jstl-[^/]*\\.jar$");
        // A failed start throws from server.start() instead of leaving an unavailable context.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        // The chosen port is known only once the server has started.
        port = connector.getLocalPort();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Opens a GET of the path, not following redirects. */
    public HttpURLConnection open(String path) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Not following redirects lets tests check the 302 status and its Location header.
        con.setInstanceFollowRedirects(false);
        return con;
    }

    /** The body of a GET of the path. */
    public static String body(HttpURLConnection con) throws IOException {
        // Responses with status 400 or above carry their body only on the error stream, and
        // getInputStream would throw for them.
        try (Scanner s = new Scanner(con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream(), "UTF-8")) {
            // The \A delimiter reads the whole stream as one token. An empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
