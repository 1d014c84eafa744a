package com.fenrilin.common.ex;

/**
 * Thrown where the code reaches a state that its logic rules out.
 */
public class ShouldNeverHappenException extends BaseRuntimeException {
    /**
     * Unchecked, so impossible branches can throw it without a throws clause.
     */
    public ShouldNeverHappenException() {
        super();
    }

    public ShouldNeverHappenException(String message) {
        super(message);
    }

    public ShouldNeverHappenException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShouldNeverHappenException(Throwable cause) {
        super(cause);
    }
}
