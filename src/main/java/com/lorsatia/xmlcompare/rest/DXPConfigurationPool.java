/*
 * Pools DXPConfigurationS9 objects for the base pool. load constructs and generates a
 * configuration, remembering the first success as the template. release puts a configuration back
 * unchanged. collectPipelines reports the template's boolean and string parameters and its file
 * extension as a Pipeline.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.core.ComparatorInstantiationException;
import com.lorsatia.core.DXPParameterDefinition;
import com.lorsatia.core.FeatureNotRecognizedException;
import com.lorsatia.core.FeatureSettingNotSupportedException;
import com.lorsatia.core.FilterClassIncompatibilityException;
import com.lorsatia.core.FilterClassInstantiationException;
import com.lorsatia.core.FilterConfigurationException;
import com.lorsatia.core.FilterParameterizationException;
import com.lorsatia.core.InvalidPipelineException;
import com.lorsatia.core.NonUniqueParameterNameException;
import com.lorsatia.core.ParameterValueConflict;
import com.lorsatia.core.ParserInstantiationException;
import com.lorsatia.core.PropertyNotRecognizedException;
import com.lorsatia.core.UnknownParameterException;
import com.lorsatia.cores9api.ConditionalFilterXPathException;
import com.lorsatia.cores9api.DXPConfigurationS9;
import com.lorsatia.cores9api.usage.IUsageListener;
import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.BooleanParameter;
import com.lorsatia.xmlcompare.rest.model.Parameter;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.StringParameter;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.sf.saxon.s9api.SaxonApiException;

import org.xml.sax.InputSource;

public class DXPConfigurationPool extends ConfigurationPool<DXPConfigurationS9> {
    /**
     * Set by the first successful load and never replaced; collectPipelines reads only this
     * instance.
     */
    private DXPConfigurationS9 template = null;
    
    DXPConfigurationPool(int capacity) {
        super(capacity);
    }

    public DXPConfigurationPool(int capacity, Boolean prepared) {
        super(capacity, prepared);
    }
    
    /** Releases the configuration into the pool so that it can be used by another thread.
     */
    public void release(DXPConfigurationS9 configuration, CancellableProgressListener progressListener, IUsageListener usageL){
        // Unlike the DCP pool, the listener arguments are unused: the configuration goes back
        // exactly as it was.
        if (configuration!=null){
            pool.add(configuration);
    }
    }

    @Override
    protected DXPConfigurationS9 load(InputSource source, int i) {
        try{
            DXPConfigurationS9 config = new DXPConfigurationS9(source);
            // The id is recorded before generate, so the pool id is set even when generation
            // fails.
            setId(config.getId());
            config.generate();
            if (template == null ){
                template = config;
            }
            return config;
        }catch(FilterParameterizationException | FilterConfigurationException | FeatureNotRecognizedException | MalformedURLException | SaxonApiException | ParserInstantiationException | ClassNotFoundException | ComparatorInstantiationException | ParameterValueConflict | NonUniqueParameterNameException | InvalidPipelineException | FilterClassIncompatibilityException | UnknownParameterException | ConditionalFilterXPathException | FilterClassInstantiationException | FeatureSettingNotSupportedException | PropertyNotRecognizedException  ex){
            if (i== 0){ //only log the first one
                // The warning's message is just the system id; only index 0 is logged, so a bad
                // source gives one warning rather than one per copy.
                RequestService.instance.getLogger().log(Level.WARNING, source.getSystemId(), ex);
            }
        }
        return null;
    }
    
    
    
    
    public void collectPipelines(Map<String, Pipeline> pipelineMap,
            List<Parameter> sharedParameters) {
        // A nonzero singleLoad stops the boolean loop after one entry and returns after the first
        // string entry, before any pipeline is put.
        int loopCount = LoadSettings.singleLoad;
        if (template !=null){
            Iterator<?> iter = template.getBooleanParameterList().iterator();
            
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
                if (loopCount!=0){
                    return;
                }
            }
            // DXP pipelines carry the file extension and pass null where the DCP pool passes a
            // processing instruction.
            pipelineMap.put(template.getId(), new Pipeline(sharedParameters, template.getId(), template.getDescription(), template.getFullDescription(), template.getFileExtension(), null));
        }
        
    }
    
}
