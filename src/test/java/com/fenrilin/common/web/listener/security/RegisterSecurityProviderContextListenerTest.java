/*
 * Runs the listener against a mock servlet context whose init parameters name the provider class
 * and its position, then checks where the provider lands in the JVM's provider list and that an
 * unknown class fails the start.
 */
package com.fenrilin.common.web.listener.security;

import static org.junit.Assert.*;

import java.security.Provider;
import java.security.Security;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class RegisterSecurityProviderContextListenerTest {

    @After
    public void removeProvider() {
        // The provider list is JVM-wide, so BC is removed after each test to leave other tests
        // unaffected.
        Security.removeProvider("BC");
    }

    private static void start(String position) {
        Security.removeProvider("BC");
        MockServletContext ctx = new MockServletContext();
        ctx.addInitParameter("securityProviderImpl", "org.bouncycastle.jce.provider.BouncyCastleProvider");
        ctx.addInitParameter("securityProviderPosition", position);
        new RegisterSecurityProviderContextListener().contextInitialized(new ServletContextEvent(ctx));
    }

    @Test
    public void registersAtTheConfiguredPositionOrAtTheEnd() {
        start("1");
        assertEquals("BC", Security.getProviders()[0].getName());
        // A position that is not a number puts the provider at the end of the list.
        start("first");
        Provider[] providers = Security.getProviders();
        assertEquals("BC", providers[providers.length - 1].getName());
    }

    @Test(expected = RuntimeException.class)
    public void unknownProviderClassFailsTheStart() {
        MockServletContext ctx = new MockServletContext();
        ctx.addInitParameter("securityProviderImpl", "no.such.Provider");
        new RegisterSecurityProviderContextListener().contextInitialized(new ServletContextEvent(ctx));
    }
}
