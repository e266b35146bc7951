// Stand-in for the comparison engine's PipelineLoadingException (the engine can't be had here).
package com.lorsatia.cores9api;

public class PipelineLoadingException extends RuntimeException {
}
