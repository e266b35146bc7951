// Stand-in for the comparison engine's PropertyNotRecognizedException (the engine can't be had here).
package com.lorsatia.core;

public class PropertyNotRecognizedException extends RuntimeException {
}
