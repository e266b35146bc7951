// Stand-in for the comparison engine's PDFilterConfigurationException (the engine can't be had here).
package com.lorsatia.cores9api;

public class PDFilterConfigurationException extends RuntimeException {
}
