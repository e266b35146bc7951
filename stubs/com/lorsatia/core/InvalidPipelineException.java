// Stand-in for the comparison engine's InvalidPipelineException (the engine can't be had here).
package com.lorsatia.core;

public class InvalidPipelineException extends RuntimeException {
}
