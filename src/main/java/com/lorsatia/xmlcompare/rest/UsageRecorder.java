package com.lorsatia.xmlcompare.rest;

import com.lorsatia.cores9api.usage.IUsageListener;
import com.lorsatia.cores9api.usage.IUsageWriter;
import com.lorsatia.cores9api.usage.UsageData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageRecorder implements IUsageListener {
    
    private IUsageWriter writer;
    private UsageData usageData;
    private Map<String, String> restOptions = new HashMap<>();
    
    // Strings are stored masked and unmasked when the class is loaded.
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0005';
        int pos = -1;
        while (true) {
            pos++;
            decoded[index++] = unmask(toChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
    }
 
    public UsageRecorder (IUsageWriter usageWriter){
        this.writer=usageWriter;
        usageData = new UsageData();
    }
    
    public void putBooleanOption(boolean option) {
        restOptions.put(strings[0], Boolean.toString(option));
        
    }
    

    public void putLongOption(long option) {
        restOptions.put(strings[1], Long.toString(option));
    }
    
    @Override
    public void startRecord(String usageId, String comparisonId, Date date) {
        usageData.setUsageId(usageId);
        usageData.setComparisonId(comparisonId);
        usageData.setStartTime(date);
    }

    @Override
    public void reportInvocation(String comparator, Map<String, String> parameters) {
        usageData.setMechanism(comparator);
        usageData.setParameters(parameters);
    }

    @Override
    public void reportFilters(Set<String> inputFilters, Set<String> outputFilters) {
        usageData.setInputFilters(inputFilters);
        usageData.setOutputFilters(outputFilters);    
    }

    @Override
    public void reportXmlStructure(String rootName , Map<String, String> inputAStructure, Map<String, String> inputBStructure) {
        usageData.setRootName(rootName);
        usageData.setInputAStructure(inputAStructure);
        usageData.setInputBStructure(inputBStructure);
        
    }

    @Override
    public void reportComparisonTime(long cpuTime, long elapsedTime) {
        usageData.setCpuTime(cpuTime);
        usageData.setElapsedTime(elapsedTime);
        
    }

    @Override
    public void endRecord(Date endDate) {
        usageData.setEndTime(endDate);
        usageData.setRestOptions(restOptions);
        writer.write(usageData);
    }

    @Override
    public void reportConfiguration(List<Object> configuration) {
        usageData.setConfiguration(configuration);
    }

    @Override
    public void reportException(Throwable exception) {
        usageData.setException(exception);
        
    }

    @Override
    public void reportVersion(String version) {
        usageData.setProductVersion(version);
    }

    @Override
    public void reportDeltaCount(int deltaCount) {
        usageData.setDeltaCount(deltaCount);
    }

    @Override
    public void reportMemoryUsage(long usedMemory, long maxMemory) {
        usageData.setUsedMemory(usedMemory);
        usageData.setMaxMemory(maxMemory);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xbd;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 197;
                    break;
                case 3:
                    key = 175;
                    break;
                case 4:
                    key = 16;
                    break;
                case 5:
                    key = 72;
                    break;
                default:
                    key = 189;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
