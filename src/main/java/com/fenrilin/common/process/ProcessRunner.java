/*
 * Runs an external command as a child process and returns its exit code and captured output as a
 * ProcessResult. The command may run in a given working directory and may have a Reader fed to its
 * standard input. The shorter overloads pass null for the missing arguments to the four-argument
 * form. That form pumps stdin and drains stdout and stderr on separate threads, joining them
 * around waitFor. Spawn and wait failures destroy the child and are rethrown as
 * ProcessRunnerException.
 */
package com.fenrilin.common.process;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRunner {

	private static final Logger log = LoggerFactory
			.getLogger(ProcessRunner.class);
	/**
	 * Number of chars moved per read call in both the pump and the reader threads.
	 */
	private static final int BUFFER_SIZE = 256;

	public ProcessResult executeCommand(final String[] cmdArray)
			throws ProcessRunnerException {

		return executeCommand(cmdArray, (String)null, (Reader)null);
	}

	public ProcessResult executeCommand(final String[] cmdArray, Reader stdr)
			throws ProcessRunnerException {

		return executeCommand(cmdArray, (String)null, stdr);
	}

	public ProcessResult executeCommand(final String[] cmdArray,
			final String workdir) throws ProcessRunnerException {

		return executeCommand(cmdArray, workdir, (Reader)null);
	}

	public ProcessResult executeCommand(final String[] cmdArray,
			final String workdir, Reader stdr) throws ProcessRunnerException {

		// Declared before the try so the catch blocks can destroy the child; it stays null only if
		// exec itself throws.
		Process proc = null;
		try {

			// spawn new process
			proc = workdir != null ? Runtime.getRuntime().exec(
					cmdArray, null, new File(workdir)) : Runtime.getRuntime()
					.exec(cmdArray, null, null);

			// create stdin threads
			Writer stdIn = null;
			DataPumpThread stdInThread = null;
			if (stdr != null) {
				stdIn = new OutputStreamWriter(proc.getOutputStream());
				stdInThread = new DataPumpThread("stdin", stdr, stdIn);
				stdInThread.start();
			}

			// create stdout thread
			Reader stdOut = new InputStreamReader(proc.getInputStream());
			// Both output streams are drained while the process runs, so a child that fills a pipe
			// buffer is not left blocked waiting for a reader.
			DataReaderThread stdOutThread = new DataReaderThread("stdout",
					stdOut);
			stdOutThread.start();

			// create errout thread
			Reader errOut = new InputStreamReader(proc.getErrorStream());
			DataReaderThread errOutThread = new DataReaderThread("stderr",
					errOut);
			errOutThread.start();

			// wait for data pump to finish
			if (stdIn != null) {
				stdInThread.join();
				// Closing the writer after the pump finishes flushes it and ends the child's
				// input; a child that reads until end of input would otherwise keep waiting.
				stdIn.close();
			}

			// wait for process to finish
			final int ec = proc.waitFor();

			// wait for read threads to finish reading
			stdOutThread.join();
			// Joining after waitFor makes sure each reader has reached EOF and finished its buffer
			// before getData is called.
			errOutThread.join();
			stdOut.close();
			errOut.close();

			return new ProcessResult(ec, stdOutThread.getData(),
					errOutThread.getData());

		} catch (InterruptedException e) {
			// An interrupted join or waitFor ends the child, which ends the reader threads, and
			// keeps the interrupt status.
			proc.destroy();
			Thread.currentThread().interrupt();
			throw new ProcessRunnerException("Error running command '"
					+ formatCmdArray(cmdArray) + "'.", e);
		} catch (IOException e) {
			if (proc != null) {
				proc.destroy();
			}
			throw new ProcessRunnerException("Error running command '"
					+ formatCmdArray(cmdArray) + "'.", e);
		}
	}

	/**
	 * Joins arguments with single spaces for messages, e.g. {"ls","-l"} gives "ls -l" and an empty
	 * array gives "".
	 */
	public static String formatCmdArray(final String[] cmdArray) {

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cmdArray.length; i++) {
			sb.append(cmdArray[i]);
			if (i < cmdArray.length - 1) {
				sb.append(' ');
			}
		}

		return sb.toString();
	}

	private static final class DataReaderThread extends Thread {

		private Reader reader;
		private StringBuilder data;

		private DataReaderThread(final String name, final Reader reader) {
			super(name);
			this.reader = reader;
		}

		@Override
		public void run() {

			final char[] buf = new char[BUFFER_SIZE];
			int len;

			// read stream until EOF
			try {
				while ((len = reader.read(buf)) != -1) {

					// The builder is created lazily, so getData returns null rather than an empty
					// string when nothing was read.
					if (data == null) {
						data = new StringBuilder();
					}
					data.append(buf, 0, len);
				}
			} catch (IOException e) {
				log.warn("Error reading pumped data.", e);
			}
		}

		public String getData() {
			return data != null ? data.toString() : null;
		}
	}

	/**
	 * Copies the caller's Reader into the child's stdin; executeCommand closes the writer after
	 * joining this thread.
	 */
	private static final class DataPumpThread extends Thread {

		private Reader reader;
		private Writer writer;

		private DataPumpThread(String name, Reader reader, Writer writer) {
			super(name);
			this.reader = reader;
			this.writer = writer;
		}

		@Override
		public void run() {

			try {
				final char[] buf = new char[BUFFER_SIZE];
				int len;

				// pump data until EOF
				while ((len = reader.read(buf)) > 0) {
					writer.write(buf, 0, len);
				}

			} catch (IOException e) {
				log.error("Error pumping data.", e);
			}
		}
	}
}
