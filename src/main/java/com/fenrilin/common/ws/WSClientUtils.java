package com.fenrilin.common.ws;

import com.fenrilin.common.ws.handler.SOAPLoggingHandler;
import com.sun.xml.ws.developer.JAXWSProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web-service client utilities.
 */
public class WSClientUtils {

    private static final Logger log = LoggerFactory.getLogger(WSClientUtils.class);

    // Default wsclient connect timeout value (10s.)
    private static final Integer DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    // Default wsclient SO timeout value (5s.)
    private static final Integer DEFAULT_SO_TIMEOUT = 5 * 1000;

    private WSClientUtils() {
    }

    /**
     * Set endpoint address of passed web-service client.
     * 
     * @param port the web-service client.
     * @param endpointUrl the endpoint address.
     */
    public static <T> void setEndpointUrl(T port, String endpointUrl) {
        // Every public method here rejects non-BindingProvider clients with
        // IllegalArgumentException; a null port fails with NullPointerException when building that
        // message.
        if (port instanceof BindingProvider) {
            BindingProvider provider = (BindingProvider) port;
            provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl);
            log.debug("Set endpoint URL of web-service client: {} to {}", port, endpointUrl);
        } else {
            throw new IllegalArgumentException("Passed web-service client: " + port.getClass().getName() +
                " is not " +
                BindingProvider.class.getName() + " subclass.");
        }
    }

    /**
     * Set connect timeout on passed web-service client.
     * 
     * @param port the web-service client.
     * @param connectTimeout the timeout in seconds, null for the default timeout.
     */
    public static <T> void setConnectTimeout(T port, Long connectTimeout) {
        if (port instanceof BindingProvider) {
            Map<String, Object> ctx = ((BindingProvider) port).getRequestContext();
            if (connectTimeout == null) {
                log.debug("About to set default connect timeout ({}) on web-service client: {}",
                        DEFAULT_CONNECT_TIMEOUT, port);
                // Both the JAX-WS runtime's com.sun.xml.ws key and the javax key are set so the
                // timeout takes effect whichever client runtime reads the context.
                ctx.put(JAXWSProperties.CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
                ctx.put("javax.xml.ws.client.connectionTimeout", DEFAULT_CONNECT_TIMEOUT);
            } else {
                log.debug("About to set connect timeout ({}) on web-service client: {}", connectTimeout, port);
                // Seconds are converted to milliseconds, e.g. 30 becomes 30000; values above about
                // 2147483 seconds overflow the int cast.
                ctx.put(JAXWSProperties.CONNECT_TIMEOUT, (int) (connectTimeout * 1000));
                ctx.put("javax.xml.ws.client.connectionTimeout", (int) (connectTimeout * 1000));
            }
        } else {
            throw new IllegalArgumentException("Passed web-service client: " + port.getClass().getName() +
                " is not " +
                BindingProvider.class.getName() + " subclass.");
        }
    }

    /**
     * Set SO Timeout on passed web-service client.
     * 
     * @param port the web-service client.
     * @param soTimeout the timeout in seconds, null for the default timeout.
     */
    public static <T> void setSoTimeout(T port, Long soTimeout) {
        if (port instanceof BindingProvider) {
            Map<String, Object> ctx = ((BindingProvider) port).getRequestContext();
            if (soTimeout == null) {
                log.debug("About to set default SO timeout ({}) on web-service client: {}",
                        DEFAULT_SO_TIMEOUT, port);
                // As with the connect timeout, the com.sun.xml.ws key and the javax key get the
                // same value.
                ctx.put(JAXWSProperties.REQUEST_TIMEOUT, DEFAULT_SO_TIMEOUT);
                ctx.put("javax.xml.ws.client.receiveTimeout", DEFAULT_SO_TIMEOUT);
            } else {
                log.debug("About to set SO timeout ({}) on web-service client: {}", soTimeout, port);
                // Seconds to milliseconds, e.g. 5 becomes 5000; a value of 0 is passed through
                // unchanged.
                ctx.put(JAXWSProperties.REQUEST_TIMEOUT, (int) (soTimeout * 1000));
                ctx.put("javax.xml.ws.client.receiveTimeout", (int) (soTimeout * 1000));
            }
        } else {
            throw new IllegalArgumentException("Passed web-service client: " + port.getClass().getName() +
                " is not " +
                BindingProvider.class.getName() + " subclass.");
        }
    }

    /**
     * Add SOAP logging handler to the web-service client.
     * 
     * @param port the web-service client.
     */
    public static <T> void addSOAPLoggingHandler(T port) {
        maybeAddHandlerToHandlerChain(port, new SOAPLoggingHandler());
    }

    /**
     * Set credentials on passed web-service client.
     * 
     * @param port the web-service client.
     * @param username the username on service provider.
     * @param password the password on service provider.
     */
    public static <T> void setBasicAuthentication(T port, String username, String password) {
        if (port instanceof BindingProvider) {
            BindingProvider provider = (BindingProvider) port;
            // Credentials go into the request context in clear form; this sets HTTP basic
            // authentication, not a WS-Security header.
            provider.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, username);
            provider.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);
        } else {
            throw new IllegalArgumentException("Passed web-service client: " + port.getClass().getName() +
                " is not " +
                BindingProvider.class.getName() + " subclass.");
        }
    }

    /**
     * Adds WSS Username Token Handler to the web-service client.
     * 
     * @param port the web-service client.
     * @param username the username on service provider.
     * @param password the password on service provider.
     */
    public static <T> void addWSSUsernameTokenHandler(T port, String username, String password) {
        // A second call on the same client is ignored, so the first username and password stay in
        // effect.
        maybeAddHandlerToHandlerChain(port, new WSSUsernameTokenHandler(username, password));
    }

    /**
     * Add handler to the handler chain of this client. A handler of a type already present in the chain will NOT be
     * added, i.e. the existing one is kept.
     * 
     * @param port the web-service client.
     * @param handler the handler to be added.
     * @return true if handler is added, otherwise false.
     */
    private static <T> boolean maybeAddHandlerToHandlerChain(T port, Handler<?> handler) {
        if (port instanceof BindingProvider) {
            Binding binding = ((BindingProvider) port).getBinding();
            // The chain is modified locally and then written back with setHandlerChain, since
            // changes to the returned list alone are not guaranteed to take effect.
            List<Handler> handlerChain = binding.getHandlerChain();
            if (handlerChain == null) {
                handlerChain = new ArrayList<>();
            }
            for (Handler h : handlerChain) {
                // Duplicates are detected by exact class, not instanceof, so a subclass of an
                // existing handler is still added.
                if (h.getClass().equals(handler.getClass())) {
                    return false;
                }
            }
            // The new handler is appended, so it runs after handlers already in the chain for
            // outbound messages.
            handlerChain.add(handler);
            binding.setHandlerChain(handlerChain);
            log.debug("Added {} to the handler chain of web-service client: {}", handler.getClass().getName(), port);
            return true;
        } else {
            throw new IllegalArgumentException("Passed web-service client: " + port.getClass().getName() +
                " is not " +
                BindingProvider.class.getName() + " subclass.");
        }
    }

}
