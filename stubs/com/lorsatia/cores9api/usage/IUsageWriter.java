// Stand-in for the comparison engine's usage writer interface (the engine can't be had here).
package com.lorsatia.cores9api.usage;

public interface IUsageWriter {
    void write(UsageData data);
}
