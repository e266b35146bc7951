package com.lorsatia.xmlcompare.rest;

import com.lorsatia.cores9api.usage.IUsageListener;
import com.lorsatia.xmlcompare.rest.model.Parameter;
import com.lorsatia.xmlcompare.rest.model.Pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.InputSource;

/**
 * Configuration Pool is a base class for configuration pooling services. The class provides the overall operation of 
 * a pool and leverages the subclasses DXPConfigurationPool and DCPConfigurationPool to implement specific operations.
 * DXP and DCP configurations each have specific options for setup and use.
 * <P>
 * A configuration is acquired from the pool using the acquire() method. This will block until a configuration is available.
 * While the pool is unlocked, a thread that takes the lock loads a new configuration with the load() method and
 * the count of loaded configurations is increased. Once the count reaches the capacity the lock stays held and
 * further requests wait on the pool.
 * <p>
 * Once a configuration has been used, the release() method should be called with the configuration so that
 * it is ready for use by another thread.
 */
public abstract class ConfigurationPool<AbstractDPConfigurationS9>{
    final BlockingQueue<AbstractDPConfigurationS9> pool;
    private final ReentrantLock lock;
    private int count;
    private int capacity;
    private InputSource source;
    private String id;

    // Strings are stored masked and unmasked when the class is loaded.
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0004';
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
    
    ConfigurationPool(final int capacity){
       this(capacity, Boolean.FALSE);
    }
    
    ConfigurationPool(final int capacity, Boolean prepared){
        lock = new ReentrantLock();
        count = 0;
        pool = new ArrayBlockingQueue<>(capacity, true);
        this.capacity = capacity;
        
        if (!prepared){
            lock.lock();
        }
    }

    /**Acquires a DPConfigurationS9 from the pool. This method will block until a configuration is available,
     * unless the pool is still in its loading stage, in which case a single thread at a time loads a new configuration.
     * 
     * @return DPConfigurationS9 used to do the processing. Should be returned to the pool by releasing configuration
     * @throws InterruptedException if waiting thread is interrupted
     */
    public AbstractDPConfigurationS9 acquire() throws InterruptedException{
        if(lock.isLocked()){
            return pool.take();
        }else{
            if(lock.tryLock()){
                try{
                    AbstractDPConfigurationS9 config = load(new InputSource(source.getSystemId()), 0);
                    if (config != null) count++;
                    return config;
                }finally{
                    if(count < capacity) lock.unlock();
                }
            }
        }
        return pool.take();
    }
    
    /** Releases the {@link AbstractDPConfigurationS9} into the pool so that it can be used by another thread.
     */
    public abstract void release(AbstractDPConfigurationS9 configuration, CancellableProgressListener progressListener, IUsageListener usageL);


    /**
     * Loads a given configuration into the pool. Loading stops at the first configuration that fails to load.
     * 
     * @param configUrl location of the config to be pooled
     */
    void load(URL configUrl) throws IOException{
        int loopCount = LoadSettings.singleLoad;
        int capacityAdjusted = this.lock.isLocked() ? capacity : 1;
        for (int x=0; x < capacityAdjusted;x++){
            InputStream is = configUrl.openStream();
            source = new InputSource(is);
            source.setSystemId(configUrl.toString().replace(strings[1], strings[0]));
            AbstractDPConfigurationS9 config = load(source,x); 
            if (config !=null){ //if null then error occurred when loading configuration
                pool.add(config);
                count++;
            } else {
                break;
            }
            if (loopCount!=0){
                x = capacityAdjusted;
            }
        }
    }
    
    /**
     * Subclasses will implement. The specific type of configuration will be loaded into here. If an {@link Exception} occurred
     * then null wil be returned.
     */
    protected abstract AbstractDPConfigurationS9 load(InputSource source, int i);
    
    /**
     * @return id of the pooled configuration
     */
    String getId() {
        return id;
    }

    /**
     * Sets the id of the pool
     */
    void setId(String id) {
        this.id = id;
    }
    
    /**
     * Gets list of pipelines from configuration. Subclasses implement.
     */
    public abstract void collectPipelines(Map<String, Pipeline> pipelineMap,  List<Parameter> sharedParameters);

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 186;
                    break;
                case 3:
                    key = 219;
                    break;
                case 4:
                    key = 83;
                    break;
                case 5:
                    key = 180;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
