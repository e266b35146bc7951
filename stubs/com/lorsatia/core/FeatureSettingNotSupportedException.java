// Stand-in for the comparison engine's FeatureSettingNotSupportedException (the engine can't be had here).
package com.lorsatia.core;

public class FeatureSettingNotSupportedException extends RuntimeException {
}
