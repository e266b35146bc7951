// Stand-in for the comparison engine's FeatureNotRecognizedException (the engine can't be had here).
package com.lorsatia.core;

public class FeatureNotRecognizedException extends RuntimeException {
}
