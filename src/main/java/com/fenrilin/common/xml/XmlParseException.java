package com.fenrilin.common.xml;

import com.fenrilin.common.ex.BaseException;

/**
 * Thrown when an XML document cannot be parsed or is not valid.
 */
public class XmlParseException extends BaseException {
    /**
     * The four constructors only pass the message and cause on to BaseException.
     */
    public XmlParseException() {
        super();
    }

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
