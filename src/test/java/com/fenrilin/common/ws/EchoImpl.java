package com.fenrilin.common.ws;

import javax.jws.WebService;

/**
 * The test web service: echoes the text, after pausing as many milliseconds as it names.
 */
@WebService(endpointInterface = "com.fenrilin.common.ws.Echo", targetNamespace = "urn:test:echo",
        serviceName = "EchoService", portName = "EchoPort")
public class EchoImpl implements Echo {
    @Override
    public String echo(String text) {
        // Only all-digit text pauses: "4000" sleeps four seconds. Digit strings beyond the long
        // range throw NumberFormatException.
        if (text.matches("\\d+")) {
            try {
                Thread.sleep(Long.parseLong(text));
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the text is still returned.
                Thread.currentThread().interrupt();
            }
        }
        return text;
    }
}
