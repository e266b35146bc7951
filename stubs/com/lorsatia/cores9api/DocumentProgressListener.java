// Stand-in for the comparison engine's progress listener interface (the engine can't be had here).
package com.lorsatia.cores9api;

public interface DocumentProgressListener {
    void reportNumberOfStages(int numberOfStages);

    void reportSubchainEnter(PipelineLocationEntry entry);

    void reportSubchainExit(PipelineLocationEntry entry, long cpuTime, long elapsedTime);

    void reportFilterStart(PipelineLocationEntry entry);

    void reportFilterFinish(PipelineLocationEntry entry, long cpuTime, long elapsedTime);

    void reportFilterOrSubchainSkipped(PipelineLocationEntry entry, int reason);

    void reportLoadStart(PipelineLocationEntry entry);

    void reportLoadFinish(PipelineLocationEntry entry, long cpuTime, long elapsedTime);

    void reportSaveStart();

    void reportSaveFinish(long cpuTime, long elapsedTime);

    void reportCompareStart();

    void reportCompareFinish(long cpuTime, long elapsedTime);

    void reportCompareHeartbeat();

    void reportFlatteningPreProcessingStart(PipelineLocationEntry entry);

    void reportFlatteningPreProcessingFinish(PipelineLocationEntry entry, long cpuTime, long elapsedTime);
}
