// Stand-in for the comparison engine's NonUniqueParameterNameException (the engine can't be had here).
package com.lorsatia.core;

public class NonUniqueParameterNameException extends RuntimeException {
}
