/*
 * Runs a shell command with a working directory and stdin text, then checks the exit code and the
 * separately captured stdout and stderr. A missing program must raise ProcessRunnerException.
 */
package com.fenrilin.common.process;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class ProcessRunnerTest {

    @Test
    public void returnsExitCodeAndOutputs() throws Exception {
        ProcessResult result = new ProcessRunner().executeCommand(
                new String[] { "sh", "-c", "cat; pwd; echo oops >&2; exit 3" }, "/tmp", new StringReader("in\n"));
        assertEquals(3, result.getErrorCode());
        assertEquals("in\n/tmp\n", result.getStdout());
        assertEquals("oops\n", result.getErrout());
    }

    @Test(expected = ProcessRunnerException.class)
    public void missingProgramIsRefused() throws Exception {
        new ProcessRunner().executeCommand(new String[] { "no-such-program-here" });
    }
}
