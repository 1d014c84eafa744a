package com.fenrilin.common.type;

import java.io.Serializable;

/**
 * A closed range of comparable values.
 */
public class Range<T extends Comparable<T>> implements Serializable {
    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Whether the value lies between the bounds, both included.
     */
    public boolean inRange(T value) {
        // Both bounds are included, so [1, 5] holds 1 and 5. If lower is above upper, no value is
        // in range.
        return lower.compareTo(value) <= 0 && upper.compareTo(value) >= 0;
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }
}
