// Stand-in for the comparison engine's ComparatorInstantiationException (the engine can't be had here).
package com.lorsatia.core;

public class ComparatorInstantiationException extends RuntimeException {
}
