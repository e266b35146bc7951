// Stand-in for the comparison engine's usage listener interface (the engine can't be had here).
package com.lorsatia.cores9api.usage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IUsageListener {
    void startRecord(String usageId, String comparisonId, Date date);

    void reportInvocation(String comparator, Map<String, String> parameters);

    void reportFilters(Set<String> inputFilters, Set<String> outputFilters);

    void reportXmlStructure(String rootName, Map<String, String> inputAStructure, Map<String, String> inputBStructure);

    void reportComparisonTime(long cpuTime, long elapsedTime);

    void endRecord(Date endDate);

    void reportConfiguration(List<Object> configuration);

    void reportException(Throwable exception);

    void reportVersion(String version);

    void reportDeltaCount(int deltaCount);

    void reportMemoryUsage(long usedMemory, long maxMemory);
}
