// Stand-in for the comparison engine's FilterConfigurationException (the engine can't be had here).
package com.lorsatia.core;

public class FilterConfigurationException extends RuntimeException {
}
