/*
 * JAX-WS SOAP handler that adds a WS-Security UsernameToken header, carrying the username and a
 * plain-text password given at construction, to each outbound message. Inbound messages and faults
 * pass through untouched. The header goes into the envelope's existing SOAP header when there is
 * one, and a new one is created otherwise. A SOAPException raised while the header is built is
 * rethrown as a WebServiceException. getHeaders declares the Security header so that the runtime
 * treats it as understood by this handler.
 */
package com.fenrilin.common.ws;

import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Puts a WS-Security UsernameToken header, with the password as text, on outbound messages.
 */
public class WSSUsernameTokenHandler implements SOAPHandler<SOAPMessageContext> {
    private static final String WSSE_NS =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String PASSWORD_TEXT_TYPE =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    private final String username;
    private final String password;

    public WSSUsernameTokenHandler(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
            try {
                SOAPEnvelope envelope = context.getMessage().getSOAPPart().getEnvelope();
                SOAPHeader header = envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader();
                // Declares the wsse prefix on the Security element, so the child elements below
                // can use the prefix alone and still resolve to the same namespace.
                SOAPElement security = header.addChildElement("Security", "wsse", WSSE_NS);
                SOAPElement token = security.addChildElement("UsernameToken", "wsse");
                token.addChildElement("Username", "wsse").addTextNode(username);
                SOAPElement passwordElement = token.addChildElement("Password", "wsse");
                passwordElement.setAttribute("Type", PASSWORD_TEXT_TYPE);
                passwordElement.addTextNode(password);
                // Saving the changes makes the edited envelope part of the message that is sent.
                context.getMessage().saveChanges();
            } catch (SOAPException e) {
                throw new WebServiceException("Error adding the WS-Security UsernameToken header.", e);
            }
        }
        // Returning true lets the remaining handlers in the chain process the message.
        return true;
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public Set<QName> getHeaders() {
        return Collections.singleton(new QName(WSSE_NS, "Security"));
    }
}
