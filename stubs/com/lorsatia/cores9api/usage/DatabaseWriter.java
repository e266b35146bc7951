// Stand-in for the comparison engine's usage database writer (the engine can't be had here): it
// keeps no database and drops what it is given.
package com.lorsatia.cores9api.usage;

public class DatabaseWriter implements IUsageWriter {
    @Override
    public void write(UsageData data) {
    }
}
