// Stand-in for the comparison engine's FilterParameterizationException (the engine can't be had here).
package com.lorsatia.core;

public class FilterParameterizationException extends RuntimeException {
}
