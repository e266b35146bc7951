// Stand-in for the comparison engine's FilterClassInstantiationException (the engine can't be had here).
package com.lorsatia.core;

public class FilterClassInstantiationException extends RuntimeException {
}
