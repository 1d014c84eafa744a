package com.fenrilin.common.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides utility methods for DOM parsing of XML.
 */
public final class DomUtils {

    /**
     * Class logger.
     */
    private static final Logger log = LoggerFactory.getLogger(DomUtils.class);

    /**
     * No instantiation.
     */
    private DomUtils() {
    }

    /**
     * Parses the specified xmlStringReader and returns a DOM {@link Document}.
     * <p>
     * This method does not perform validation of XML document and presumes that
     * the doc is well-formed.
     * 
     * @param xmlStringReader the content to be parsed as a {@link Reader} instance.
     * @return a {@link Document} representing the contents of a specified text.
     * 
     * @throws XmlParseException if document parsing failed
     */
    public static Document parseWithoutValidation(final Reader xmlStringReader)
            throws XmlParseException {
        // Passes false, so the factory is told not to validate; entity and namespace settings are
        // the same as for the validating variant.
        return parse(xmlStringReader, false);
    }

    /**
     * Parses the specified xmlStringReader and returns a DOM {@link Document}.
     * <p>
     * This method performs validation of XML document and presumes that
     * the doc is well-formed.
     * 
     * @param xmlStringReader the content to be parsed as a {@link Reader} instance.
     * @return a {@link Document} representing the contents of a specified text.
     * 
     * @throws XmlParseException if document parsing failed
     */
    public static Document parseWithValidation(final Reader xmlStringReader)
            throws XmlParseException {
        return parse(xmlStringReader, true);
    }

    /**
     * Parses the specified xmlStringReader and returns a DOM {@link Document}.
     *
     * @param xmlStringReader the XML String reader to be parsed as a {@link Reader} instance.
     * @param validate if true, performs validation while parsing, otherwise does not perform validation
     * @return a {@link Document} representing the contents of a specified text.
     * 
     * @throws XmlParseException if document parsing failed
     */
    private static Document parse(final Reader xmlStringReader, final boolean validate)
            throws XmlParseException {
        try {
            // A new factory is created on every call, so settings never leak between calls;
            // DocumentBuilderFactory instances are not guaranteed thread-safe to share.
            DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory.newInstance();
            // external entities are never resolved
            docBuilderFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both general and parameter external entities are turned off, and the factory must be
            // configured before newDocumentBuilder is called or the builder would not see these
            // settings.
            docBuilderFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Comment nodes are dropped, so callers walking the tree never meet Comment children.
            docBuilderFact.setIgnoringComments(true);
            // Setting validating makes the parser check against the document's DTD; the error
            // handler set below makes a validation error stop the parse.
            docBuilderFact.setValidating(validate);
            // Namespace awareness lets getNamespaceURI and getLocalName return values on parsed
            // nodes; without it they return null.
            docBuilderFact.setNamespaceAware(true);
            DocumentBuilder builder = docBuilderFact.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            // The reader is not closed here; the caller keeps ownership of it.
            return builder.parse(new InputSource(xmlStringReader));
        } catch (ParserConfigurationException e) {
            // All three checked failures are wrapped in XmlParseException, so callers handle a
            // single exception type.
            throw new XmlParseException("Error creating document parser.", e);
        } catch (SAXException e) {
            throw new XmlParseException("SAX error while parsing documment.", e);
        } catch (IOException e) {
            throw new XmlParseException("I/O error while parsing document.", e);
        }
    }

}
