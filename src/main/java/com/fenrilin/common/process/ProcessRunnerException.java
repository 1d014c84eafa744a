package com.fenrilin.common.process;

import com.fenrilin.common.ex.BaseException;

/**
 * Thrown when an external process cannot be run or its streams cannot be read.
 */
public class ProcessRunnerException extends BaseException {
    /**
     * Checked: anyone running an external process must handle start and stream failures.
     */
    public ProcessRunnerException() {
        super();
    }

    public ProcessRunnerException(String message) {
        super(message);
    }

    public ProcessRunnerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessRunnerException(Throwable cause) {
        super(cause);
    }
}
