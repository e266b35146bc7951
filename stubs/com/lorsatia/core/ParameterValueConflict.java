// Stand-in for the comparison engine's ParameterValueConflict (the engine can't be had here).
package com.lorsatia.core;

public class ParameterValueConflict extends RuntimeException {
}
