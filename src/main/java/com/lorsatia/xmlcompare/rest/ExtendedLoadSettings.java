/*
 * An empty subclass of LoadSettings; it adds no fields or behaviour.
 */
package com.lorsatia.xmlcompare.rest;

public class ExtendedLoadSettings extends LoadSettings {

    public ExtendedLoadSettings() {
    }

}
