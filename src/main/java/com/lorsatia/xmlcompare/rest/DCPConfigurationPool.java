/*
 * Pools DCPConfiguration objects for the base pool. load builds and generates one from an
 * InputSource, release returns one after detaching a job's listeners, and collectPipelines
 * describes the configuration as a Pipeline with its parameters. The first configuration that
 * loads is kept as template, and collectPipelines reads only that template, so it adds nothing
 * until a load has succeeded. Each load call constructs a separate instance, so loading one source
 * several times gives the pool distinct objects.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.core.DXPParameterDefinition;
import com.lorsatia.cores9api.DCPConfiguration;
import com.lorsatia.cores9api.DynamicPDFormatException;
import com.lorsatia.cores9api.PDAdvancedConfigException;
import com.lorsatia.cores9api.PDFilterConfigurationException;
import com.lorsatia.cores9api.StaticPDFormatException;
import com.lorsatia.cores9api.usage.IUsageListener;
import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.BooleanParameter;
import com.lorsatia.xmlcompare.rest.model.Parameter;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.StringParameter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.InputSource;

public class DCPConfigurationPool extends ConfigurationPool<DCPConfiguration> {
	/**
	 * Set by the first successful load and never replaced; collectPipelines reads parameters and
	 * ids from it.
	 */
	private DCPConfiguration template = null;
    
    DCPConfigurationPool(int capacity) {
        super(capacity);
    }

    public DCPConfigurationPool(int capacity, Boolean prepared) {
        super(capacity, prepared);
    }
    
    /** Releases the configuration into the pool so that it can be used by another thread,
     * after removing the progress listener from its comparator.
     */
    public void release(DCPConfiguration configuration, CancellableProgressListener progressListener, IUsageListener usageL){
        // A null configuration is ignored, so a caller may release the result of a failed load
        // without checking it.
        if (configuration!=null){
        	// Detaching before the configuration returns to the queue keeps a listener from
        	// reporting into, and checking the cancellation of, a previous job when the next
        	// borrower runs.
        	configuration.getDocumentComparator().removeProgressListener(progressListener);
        	configuration.getDocumentComparator().c_b(usageL);
            // The queue is bounded by capacity, and ArrayBlockingQueue.add throws
            // IllegalStateException when it is full.
            pool.add(configuration);
        }
    }

    @Override
    protected DCPConfiguration load(InputSource source, int i) {
        try{
        	DCPConfiguration config = new DCPConfiguration(source);
        	// The pool id is taken before generate, so it is set even if generate then fails.
        	setId(config.getId());
        	config.generate();
        	if (template == null ){
        		template = config;
        	}
            return config;
        }catch(StaticPDFormatException | PDFilterConfigurationException | DynamicPDFormatException | PDAdvancedConfigException ex){
        	// Only failures at index 0 are logged; the base pool's acquire also passes 0, so its
        	// failures are logged too.
        	if (i== 0){ //only log the first one
        		 RequestService.instance.getLogger().log(Level.WARNING, strings[1] + source.getSystemId() + strings[0], ex);
        	}
        }
        // null signals failure; the base pool stops loading at a null and does not count it.
        return null;
    }
    
    
    
    
    public void collectPipelines(Map<String, Pipeline> pipelineMap,
            List<Parameter> sharedParameters) {
    	// A nonzero singleLoad limits each loop below to a single parameter.
    	int loopCount = LoadSettings.singleLoad;
    	if (template !=null){
    		Iterator<?> iter = template.getBooleanParameterList().iterator();
    		
    		// With singleLoad zero, this loop adds every boolean definition and then switches iter
    		// to the string list for the next loop.
    		while (true){
    			if (!iter.hasNext()){
    				iter = template.getStringParameterList().iterator();
    				break;
    			}
    			DXPParameterDefinition def = (DXPParameterDefinition) iter.next();
    			sharedParameters.add(new BooleanParameter(def.getName(), def.getDescription(), (Boolean) def.getDefaultValue()));
    			if (loopCount!=0){
    				break;
    			}
    		}
    		while (iter.hasNext()){
    			DXPParameterDefinition def = (DXPParameterDefinition) iter.next();
    			sharedParameters.add(new StringParameter(def.getName(), def.getDescription(), (String) def.getDefaultValue()));
    			// A nonzero singleLoad returns here after one entry, so no pipeline is put into
    			// the map.
    			if (loopCount!=0){
    				return;
    			}
    		}
    		// The pipeline is keyed by the template id; DCP pipelines pass null for the file
    		// extension and take a processing instruction instead.
    		pipelineMap.put(template.getId(), new Pipeline(sharedParameters, template.getId(), template.getDescription(), template.getFullDescription(), null, template.getProcessingInstruction(strings[2])));
    	}
		
    }
    
    // Strings are stored masked and unmasked when the class is loaded.
    private static final String[] strings;

    static {
        // Fills strings once, when the class loads. Entries 0 and 1 wrap the system id in the load
        // warning, and entry 2 is the argument to getProcessingInstruction.
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = ':';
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

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xd3;
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every seven positions, then interns the result.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 218;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 203;
                    break;
                case 3:
                    key = 181;
                    break;
                case 4:
                    key = 222;
                    break;
                case 5:
                    key = 84;
                    break;
                default:
                    key = 211;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
