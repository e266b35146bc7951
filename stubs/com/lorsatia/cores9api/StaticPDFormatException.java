// Stand-in for the comparison engine's StaticPDFormatException (the engine can't be had here).
package com.lorsatia.cores9api;

public class StaticPDFormatException extends RuntimeException {
    public StaticPDFormatException(Throwable cause) {
        super(cause);
    }
}
