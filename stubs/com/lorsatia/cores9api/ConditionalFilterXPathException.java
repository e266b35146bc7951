// Stand-in for the comparison engine's ConditionalFilterXPathException (the engine can't be had here).
package com.lorsatia.cores9api;

public class ConditionalFilterXPathException extends RuntimeException {
}
