// Stand-in for the comparison engine's UnknownParameterException (the engine can't be had here).
package com.lorsatia.core;

public class UnknownParameterException extends RuntimeException {
}
