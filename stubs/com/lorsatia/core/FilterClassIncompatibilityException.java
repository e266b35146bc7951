// Stand-in for the comparison engine's FilterClassIncompatibilityException (the engine can't be had here).
package com.lorsatia.core;

public class FilterClassIncompatibilityException extends RuntimeException {
}
