package com.fenrilin.common.im;

import com.fenrilin.common.ex.BaseException;

/**
 * Thrown when a message sender cannot connect, log in or deliver a message.
 */
public class MessageSenderException extends BaseException {
    /**
     * Checked: every caller of a sender must handle or declare connect, login and delivery
     * failures.
     */
    public MessageSenderException() {
        super();
    }

    public MessageSenderException(String message) {
        super(message);
    }

    public MessageSenderException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageSenderException(Throwable cause) {
        super(cause);
    }
}
