/*
 * Turns the comparison pipeline's progress events into updates on a JobState, and stops the run
 * once that job is deleted. Every callback first calls checkCancelled, so a deleted job throws
 * SessionException at the next event the pipeline reports. Only some events also move the job's
 * progress: the stage count, filter and load starts, saving, and the start and finish of the
 * comparison and flattening steps. The rest are handled only for the cancellation check. Deletion
 * is seen only through the reporter's isDeleted.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.cores9api.DocumentProgressListener;
import com.lorsatia.cores9api.PipelineLocationEntry;
import com.lorsatia.xmlcompare.rest.c_e.JobState;

/**
 * This class is a progressListener that reports its progress back to a task reporter on events defined
 * in the progressListener. Before every event is reported, this class checks whether the task has been
 * cancelled. If it is, then an exception is thrown.
 *
 */
public class CancellableProgressListener implements DocumentProgressListener{
    /**
     * Set once in the constructor; receives the progress updates and is polled for deletion before
     * each one.
     */
    private final JobState reporter;
    
    
    public CancellableProgressListener(JobState reporter){
        this.reporter = reporter;
    }

    @Override
    public void reportNumberOfStages(int numberOfStages) {
        // The check comes before setTotalSteps, so a deleted job never has its totals updated.
        checkCancelled();
       
        reporter.setTotalSteps(numberOfStages);
    }

    @Override
    public void reportSubchainEnter(PipelineLocationEntry ple) {
        checkCancelled();
    }

    @Override
    public void reportSubchainExit(PipelineLocationEntry ple, long cpuTime, long elapsedTime) {
        checkCancelled();
    }

    @Override
    public void reportFilterStart(PipelineLocationEntry ple) {
        checkCancelled();
        reporter.onPipelineStep(ple);
    }

    @Override
    public void reportFilterFinish(PipelineLocationEntry ple, long cpuTime, long elapsedTime) {
        checkCancelled();
    }

    @Override
    public void reportFilterOrSubchainSkipped(PipelineLocationEntry ple, int reason) {
        checkCancelled();
    }
    
    @Override
    public void reportLoadStart(PipelineLocationEntry ple) {
        checkCancelled();
        reporter.onInputStep(ple);
    }

    @Override
    public void reportLoadFinish(PipelineLocationEntry ple, long cpuTime, long elapsedTime) {
        checkCancelled();
    }

    @Override
    public void reportSaveStart() {
        checkCancelled();
        reporter.startSaving( );
    }

    @Override
    public void reportSaveFinish(long cpuTime, long elapsedTime) {
        checkCancelled();
    }

    @Override
    public void reportCompareStart() {
        checkCancelled();
        reporter.startComparison();
    }

    @Override
    public void reportCompareFinish(long cpuTime, long elapsedTime) {
        checkCancelled();
        // The end of the comparison is reported as the start of the output filters, the phase that
        // follows it.
        reporter.startOutputFilters();
    }

    @Override
    public void reportCompareHeartbeat() {
        checkCancelled();
    }
    
    @Override
    public void reportFlatteningPreProcessingStart(PipelineLocationEntry entry) {
        checkCancelled();
        reporter.recordStep(entry.getName());
    }

    @Override
    public void reportFlatteningPreProcessingFinish(PipelineLocationEntry entry, long cpuTime, long elapsedTime) {
        checkCancelled();
    }
    
    /**
     * Throwing from inside a listener callback carries the SessionException up into the pipeline
     * code that reported the event, which ends that run.
     */
    private void checkCancelled(){
    if (reporter.isDeleted()){
            throw new com.lorsatia.xmlcompare.rest.c_e.SessionException();
        }
    }
     
}
