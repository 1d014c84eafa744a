package com.fenrilin.common.debug;

/**
 * Measures the time between start and stop.
 */
public class StopWatch {
    private long startedAt;
    private long stoppedAt;

    public StopWatch start() {
        // nanoTime has meaning only as a difference between two readings.
        startedAt = System.nanoTime();
        // Zero marks the watch as running, which getElapsedTime relies on.
        stoppedAt = 0;
        return this;
    }

    public StopWatch stop() {
        stoppedAt = System.nanoTime();
        return this;
    }

    /**
     * Milliseconds from start to stop, or to now while running.
     */
    public long getElapsedTime() {
        // Nanoseconds to milliseconds: 1,250,000,000 ns gives 1250.
        return ((stoppedAt != 0 ? stoppedAt : System.nanoTime()) - startedAt) / 1000000L;
    }

    /**
     * The elapsed time as e.g. "1.250 s".
     */
    public String getFormattedElapsedTime() {
        long millis = getElapsedTime();
        // %03d pads the milliseconds: 1250 gives "1.250 s" and 5 gives "0.005 s".
        return String.format("%d.%03d s", millis / 1000, millis % 1000);
    }

    @Override
    public String toString() {
        return getFormattedElapsedTime();
    }
}
