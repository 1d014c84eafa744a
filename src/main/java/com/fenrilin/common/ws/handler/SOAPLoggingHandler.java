package com.fenrilin.common.ws.handler;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOAP Logging Handler
 */

public class SOAPLoggingHandler implements SOAPHandler<SOAPMessageContext> {

    // Logger
    private static final Logger logger = LoggerFactory.getLogger(SOAPLoggingHandler.class);

    // Pretty print enabled / disabled switch
    private boolean prettyPrint = true;

    /*
     * 
     * @see
     * javax.xml.ws.handler.Handler#handleFault(javax.xml.ws.handler
     * .MessageContext)
     */
    @Override
    public boolean handleFault(SOAPMessageContext messageContext) {
        // The whole message is serialized only when debug logging is on, avoiding that cost
        // otherwise.
        if (logger.isDebugEnabled()) {
            try {
                // Get SOAP message from the message context
                SOAPMessage message = messageContext.getMessage();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                message.writeTo(bout);

                // Log it, pretty printed to make it more readable
                StringBuilder sb = new StringBuilder();
                sb.append("SOAP Fault Message: \n");
                sb.append("----------------------------------------------------\n");
                sb.append(this.maybePrettyPrint(bout.toString()));
                sb.append("\n----------------------------------------------------\n");
                logger.debug(sb.toString());

                bout.close();
            } catch (Exception e) {
                // Logging failures are swallowed so they never interrupt fault processing.
                logger.error("Error logging SOAP fault message.", e);
            }
        }

        // Return true - to continue processing, false - to terminate it.
        return true;
    }

    /*
     * 
     * @see
     * javax.xml.ws.handler.Handler#handleMessage(javax.xml.ws.handler
     * .MessageContext)
     */
    @Override
    public boolean handleMessage(SOAPMessageContext messageContext) {
        if (logger.isDebugEnabled()) {
            // Determine whether the message is outbound. Note: this value is false
            // if the message is inbound.
            Boolean outbound = (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

            // Without a direction property the message is skipped rather than logged with a
            // guessed label.
            if (outbound != null) {
                // Get SOAP message from the message context
                SOAPMessage message = messageContext.getMessage();
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // writeTo serializes the full message, including attachments, into memory
                    // before logging.
                    message.writeTo(bout);

                    // Log it, pretty printed to make it more readable
                    StringBuilder sb = new StringBuilder();
                    if (outbound) {
                        sb.append("Outbound SOAP Message: \n");
                    } else {
                        sb.append("Inbound SOAP Message: \n");
                    }
                    sb.append("----------------------------------------------------\n");
                    sb.append(this.maybePrettyPrint(bout.toString()));
                    sb.append("\n----------------------------------------------------\n");
                    logger.debug(sb.toString());

                    bout.close();
                } catch (Exception e) {
                    // Errors are logged and processing continues; this handler always returns
                    // true.
                    logger.error("Error logging SOAP message.", e);
                }
            }
        }

        // Return true - to continue processing, false - to terminate it.
        return true;
    }

    /*
     * 
     * @see javax.xml.ws.handler.soap.SOAPHandler#getHeaders()
     */
    @Override
    public Set<QName> getHeaders() {
        // Returning null declares no headers this handler understands.
        return null;
    }

    /*
     * 
     * @see
     * javax.xml.ws.handler.Handler#close(javax.xml.ws.handler.MessageContext)
     */
    @Override
    public void close(MessageContext messageContext) {
    }

    /**
     * Pretty print enabled / disabled?
     */
    public boolean isPrettyPrint() {
        return this.prettyPrint;
    }

    /**
     * Pretty print enabled / disabled?
     * 
     * @param prettyPrint turn pretty print on or off?
     */
    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    /**
     * Pretty print SOAP payload.
     * 
     * @param soapMsgPayload SOAP message
     * @return formatted SOAP message if prettyPrint = true, otherwise original message.
     */
    private String maybePrettyPrint(String soapMsgPayload) throws TransformerException {
        if (prettyPrint) {
            TransformerFactory tff = TransformerFactory.newInstance();
            // Do not resolve external DTDs or stylesheets from the payload
            tff.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            tff.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer tf = tff.newTransformer();

            // Indent the output by two spaces
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            // This output key is specific to the Apache-based transformer; other implementations
            // may ignore it and indent differently.
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            // Transform
            Source sc = new StreamSource(new StringReader(soapMsgPayload));
            ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(streamOut);
            // An identity transform with indenting re-serializes the payload; malformed XML raises
            // TransformerException to the caller's catch.
            tf.transform(sc, result);
            return streamOut.toString();
        } else {
            return soapMsgPayload;
        }
    }

}
