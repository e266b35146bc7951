// Stand-in for the comparison engine's pipeline parameter definition (the engine can't be had here).
package com.lorsatia.core;

public class DXPParameterDefinition {
    private final String name;
    private final String description;
    private final Object defaultValue;

    public DXPParameterDefinition(String name, String description, Object defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
