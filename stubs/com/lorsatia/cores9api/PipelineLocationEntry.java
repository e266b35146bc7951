// Stand-in for the comparison engine's pipeline position (the engine can't be had here).
package com.lorsatia.cores9api;

public class PipelineLocationEntry {
    private final String name;

    public PipelineLocationEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
