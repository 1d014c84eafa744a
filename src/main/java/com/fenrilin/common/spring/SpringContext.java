package com.fenrilin.common.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Access to the Spring context of the running web application, as its ContextLoaderListener
 * started it.
 */
public final class SpringContext {
    private final ApplicationContext context;

    private SpringContext(ApplicationContext context) {
        this.context = context;
    }

    /**
     * The running web application's Spring context.
     *
     * @throws IllegalStateException if no web application context has been started.
     */
    public static SpringContext getCurrent() {
        // ContextLoader hands back the context that the ContextLoaderListener registered. It is
        // null when no listener has started one, such as in a plain unit test.
        ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
        if (context == null) {
            throw new IllegalStateException("No Spring web application context is running.");
        }
        // Each call makes a new wrapper, which holds nothing but the context.
        return new SpringContext(context);
    }

    /**
     * Spring's getBean throws when no bean has the name or the bean is not of the type.
     */
    public <T> T getBean(String name, Class<T> type) {
        return context.getBean(name, type);
    }
}
