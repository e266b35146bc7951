// Stand-in for the comparison engine's LicenseException (the engine can't be had here).
package com.lorsatia.cores9api;

public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
