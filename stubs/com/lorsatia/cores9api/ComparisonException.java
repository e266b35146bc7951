// Stand-in for the comparison engine's ComparisonException (the engine can't be had here).
package com.lorsatia.cores9api;

public class ComparisonException extends RuntimeException {
    public ComparisonException(String message) {
        super(message);
    }
}
