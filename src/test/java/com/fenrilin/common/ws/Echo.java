package com.fenrilin.common.ws;

import javax.jws.WebService;

/**
 * The test web service.
 */
@WebService(targetNamespace = "urn:test:echo")
public interface Echo {
    /**
     * The one operation; EchoImpl names this interface as its endpoint, so the two must agree.
     */
    String echo(String text);
}
