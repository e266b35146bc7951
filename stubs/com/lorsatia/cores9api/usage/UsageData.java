// Stand-in for the comparison engine's usage record (the engine can't be had here).
package com.lorsatia.cores9api.usage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageData {
    final Map<String, Object> values = new HashMap<>();

    public void setUsageId(String value) { values.put("usageId", value); }
    public void setComparisonId(String value) { values.put("comparisonId", value); }
    public void setStartTime(Date value) { values.put("startTime", value); }
    public void setEndTime(Date value) { values.put("endTime", value); }
    public void setMechanism(String value) { values.put("mechanism", value); }
    public void setParameters(Map<String, String> value) { values.put("parameters", value); }
    public void setInputFilters(Set<String> value) { values.put("inputFilters", value); }
    public void setOutputFilters(Set<String> value) { values.put("outputFilters", value); }
    public void setRootName(String value) { values.put("rootName", value); }
    public void setInputAStructure(Map<String, String> value) { values.put("inputAStructure", value); }
    public void setInputBStructure(Map<String, String> value) { values.put("inputBStructure", value); }
    public void setCpuTime(long value) { values.put("cpuTime", value); }
    public void setElapsedTime(long value) { values.put("elapsedTime", value); }
    public void setRestOptions(Map<String, String> value) { values.put("restOptions", value); }
    public void setConfiguration(List<Object> value) { values.put("configuration", value); }
    public void setException(Throwable value) { values.put("exception", value); }
    public void setProductVersion(String value) { values.put("productVersion", value); }
    public void setDeltaCount(int value) { values.put("deltaCount", value); }
    public void setUsedMemory(long value) { values.put("usedMemory", value); }
    public void setMaxMemory(long value) { values.put("maxMemory", value); }
}
