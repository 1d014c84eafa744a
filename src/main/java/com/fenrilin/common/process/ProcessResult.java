/*
 * Holds the outcome of one finished child process: its exit code and the text captured from its
 * standard output and standard error. When ProcessRunner builds it, either text is null if that
 * stream produced no characters.
 */
package com.fenrilin.common.process;

/**
 * Result of system process.
 * 
 */
public class ProcessResult {

	/**
	 * The -1 initializer is always replaced, because the only constructor assigns errorCode.
	 */
	private int errorCode = -1;
	private String stdOut;
	private String errOut;

	public ProcessResult(final int errorCode, final String stdOut,
			final String errOut) {
		this.errorCode = errorCode;
		this.stdOut = stdOut;
		this.errOut = errOut;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}

	public String getStdout() {
		return stdOut;
	}

	public void setStdout(final String stdOut) {
		this.stdOut = stdOut;
	}

	public String getErrout() {
		return errOut;
	}

	public void setErrout(final String errOut) {
		this.errOut = errOut;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append("[");
		sb.append("error code=").append(errorCode);
		sb.append(", stdout=").append(stdOut);
		sb.append(", errout=").append(errOut);
		sb.append("]");
		return sb.toString();
	}
}
