/*
 * Publishes two Echo endpoints on a free local port, builds a client from the first one's WSDL,
 * then uses WSClientUtils to point it at the second, set timeouts, Basic authentication, a
 * WS-Security username token and a logging handler. A recording handler on the second endpoint
 * captures the inbound path, Authorization header and message, and another appended to the
 * client's chain captures the outgoing message. A 4000 ms echo then must fail with a socket read
 * timeout well before the reply.
 */
package com.fenrilin.common.ws;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.junit.Test;

public class WSClientUtilsTest {

    /**
     * Server side: remembers the last inbound request's path, Authorization header and SOAP message.
     * Client side (outbound): remembers the last SOAP message as a later handler sees it.
     */
    static class RecordingHandler implements SOAPHandler<SOAPMessageContext> {
        /**
         * Selects which direction this handler records.
         */
        final boolean outbound;
        /**
         * Volatile because the server-side handler writes it on a server thread while the test
         * thread reads it.
         */
        volatile String last;

        RecordingHandler(boolean outbound) {
            this.outbound = outbound;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(SOAPMessageContext context) {
            // The flag must equal the direction property; when the property is absent the
            // comparison is false and nothing is recorded.
            if (Boolean.valueOf(outbound).equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
                try {
                    ByteArrayOutputStream outs = new ByteArrayOutputStream();
                    context.getMessage().writeTo(outs);
                    if (outbound) {
                        last = outs.toString("UTF-8");
                        return true;
                    }
                    // Header values are lists, so concatenating them prints square brackets around
                    // the value.
                    Map<String, List<String>> headers = (Map<String, List<String>>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
                    // Recorded as "path [Authorization values] message".
                    last = context.get(MessageContext.PATH_INFO) + " " + headers.get("Authorization") + " " + outs.toString("UTF-8");
                } catch (Exception e) {
                    // writeTo throws checked exceptions, which handleMessage cannot declare.
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
            // Faults pass through unrecorded.
            return true;
        }

        @Override
        public void close(MessageContext context) {
        }

        @Override
        public Set<QName> getHeaders() {
            // Declaring the Security header as handled lets the runtime count it as understood if
            // the header is marked mustUnderstand.
            return Collections.singleton(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security"));
        }
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void callsCarryWhatWasSet() throws Exception {
        int port;
        // Binding port 0 picks a free port, and the socket is closed again before the endpoints
        // publish on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = "http://localhost:" + port;
        RecordingHandler recorder = new RecordingHandler(false);
        Endpoint first = Endpoint.create(new EchoImpl());
        Endpoint second = Endpoint.create(new EchoImpl());
        // Only the second endpoint records; the first serves the WSDL the client is built from.
        second.getBinding().setHandlerChain(Collections.<Handler>singletonList(recorder));
        first.publish(base + "/first");
        second.publish(base + "/second");
        try {
            Echo client = Service.create(new URL(base + "/first?wsdl"), new QName("urn:test:echo", "EchoService")).getPort(Echo.class);
            // The client was built against the first address, so a request seen by the second
            // endpoint's recorder shows this redirection took effect.
            WSClientUtils.setEndpointUrl(client, base + "/second");
            WSClientUtils.setConnectTimeout(client, 5L);
            WSClientUtils.setSoTimeout(client, 1L);
            WSClientUtils.setBasicAuthentication(client, "ann", "secret");
            WSClientUtils.addWSSUsernameTokenHandler(client, "bob", "pass");
            WSClientUtils.addSOAPLoggingHandler(client);
            RecordingHandler sent = new RecordingHandler(true);
            // JAX-WS returns a copy of the chain, so it must be set again after adding; the
            // recorder goes last, after the handlers WSClientUtils added.
            List<Handler> chain = ((BindingProvider) client).getBinding().getHandlerChain();
            chain.add(sent);
            ((BindingProvider) client).getBinding().setHandlerChain(chain);

            assertEquals("hello", client.echo("hello"));
            String request = recorder.last;
            // The brackets come from the header list's string form.
            assertTrue(request, request.contains("[Basic YW5uOnNlY3JldA==]"));
            // (?s) lets . span line breaks; the password must travel as plain text with a Type
            // ending in #PasswordText.
            assertTrue(request, request.matches("(?s).*<wsse:Username>bob</wsse:Username><wsse:Password Type=\"[^\"]+#PasswordText\">pass</wsse:Password>.*"));
            // a handler after the token handler sees the token too
            assertTrue(sent.last, sent.last.contains("<wsse:Username>bob</wsse:Username>"));

            long started = System.currentTimeMillis();
            try {
                // A digits-only text makes EchoImpl sleep that many milliseconds, here 4000.
                client.echo("4000");
                fail("no read timeout");
            } catch (WebServiceException e) {
                assertTrue(e.getCause() instanceof SocketTimeoutException);
                // Ending under 3500 ms, below the 4000 ms pause, shows the read timeout rather
                // than the reply ended the call.
                assertTrue(System.currentTimeMillis() - started < 3500);
            }
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            first.stop();
            second.stop();
        }
    }
}
