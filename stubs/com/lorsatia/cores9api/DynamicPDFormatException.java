// Stand-in for the comparison engine's DynamicPDFormatException (the engine can't be had here).
package com.lorsatia.cores9api;

public class DynamicPDFormatException extends RuntimeException {
}
