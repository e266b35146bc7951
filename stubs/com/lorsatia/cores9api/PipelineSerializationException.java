// Stand-in for the comparison engine's PipelineSerializationException (the engine can't be had here).
package com.lorsatia.cores9api;

public class PipelineSerializationException extends RuntimeException {
}
