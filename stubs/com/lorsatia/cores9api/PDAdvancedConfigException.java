// Stand-in for the comparison engine's PDAdvancedConfigException (the engine can't be had here).
package com.lorsatia.cores9api;

public class PDAdvancedConfigException extends RuntimeException {
}
