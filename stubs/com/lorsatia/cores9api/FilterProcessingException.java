// Stand-in for the comparison engine's FilterProcessingException (the engine can't be had here).
package com.lorsatia.cores9api;

public class FilterProcessingException extends RuntimeException {
}
