// Stand-in for the comparison engine's ParserInstantiationException (the engine can't be had here).
package com.lorsatia.core;

public class ParserInstantiationException extends RuntimeException {
}
