package com.lorsatia.xmlcompare.rest.c_a;

import com.lorsatia.c_b.c_c;
import com.lorsatia.c_b.c_d;
import com.lorsatia.c_b.c_e;
import com.lorsatia.c_b.c_f;
import com.lorsatia.c_b.c_g;
import com.lorsatia.c_b.c_h;
import com.lorsatia.c_b.c_j;
import com.lorsatia.c_b.c_k;
import com.lorsatia.c_b.c_l;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Entry point for the API service. Holds the runtime client, submits requests, and contains
 * a pool with system thread housekeeping.
 * 
 */
public class RequestService {

    public static RequestService instance;

    // strings are stored encoded and decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] strings = new String[14];
        int count = 0;
        String[] encoded = { "", "" };
        int[] firstLengths = { 7, 25 };
        for (int part = 0; part < encoded.length; part++) {
            String source = encoded[part];
            int end = source.length();
            int chunkLength = firstLengths[part];
            int index = 0;
            while (true) {
                strings[count++] = decode(toChars(source.substring(index, index + chunkLength)));
                index += chunkLength;
                if (index >= end) {
                    break;
                }
                // each following chunk is prefixed by its length
                chunkLength = source.charAt(index);
                index++;
            }
        }
        STRINGS = strings;
    }

    private final Logger logger;
    private final Map<String, Object> properties;
    private final c_k client;
    private final ScheduledThreadPoolExecutor scheduler;
    private ExecutorService pool;

    private final String poolSize;
    private final int limit;
    private final String mode;
    private final String endpoint;
    private final String name;

    /**
     * Constructor using a scheduler and time parameters
     * 
     * @param runtime
     * @param delay
     * @param period
     * @param unit
     */
    private RequestService(ScheduledThreadPoolExecutor runtime, long delay, long period, TimeUnit unit) {

        // utility logger
        logger = Logger.getLogger(STRINGS[1]);

        this.scheduler = runtime;
        client = new c_k(new c_l(STRINGS[8], STRINGS[12], STRINGS[12], 1, 0, ""));

        properties = new HashMap<String, Object>();

        try {

            c_j providerConfig = client.c_b();
            limit = providerConfig.c_f();

            poolSize = (String) providerConfig.c_n().get(STRINGS[0]);
            endpoint = (String) providerConfig.c_n().get(STRINGS[11]);
            name = (String) providerConfig.c_n().get(STRINGS[5]);

            mode = (String) providerConfig.c_n().getOrDefault(STRINGS[6], STRINGS[3]);

            properties.put(STRINGS[10], client);
            properties.put(STRINGS[9], limit);

            pool = Executors.newFixedThreadPool(Integer.valueOf(poolSize));

            properties.put(STRINGS[0], poolSize);
            properties.put(STRINGS[11], endpoint);
            properties.put(STRINGS[5], name);
            properties.put(STRINGS[2], providerConfig);

        } catch (c_f | c_g | c_h | c_e | c_d | c_c | com.lorsatia.c_b.c_b e) {
            throw new Error(STRINGS[13] + e.getMessage() + STRINGS[4], e);
        }

        schedule(new com.lorsatia.xmlcompare.rest.c_e.ExpiryTask(delay), period, period, unit);

    }

    /**
     * Shuts down the client and the thread pools
     */
    public void shutdown() {

        try {
            // clean up the client
            client.c_c();
        } catch (c_e e) {
            throw new Error(STRINGS[7]);
        } finally {
            // clean up the service
            pool.shutdownNow();
            scheduler.shutdownNow();
        }

    }

    /**
     * Start a thread to run housekeeping periodically
     * 
     * @param command
     * @param delay
     * @param period
     * @param unit
     */
    private void schedule(Runnable command, long delay, long period, TimeUnit unit) {

        scheduler.scheduleWithFixedDelay(command, delay, period, unit);

    }

    public Logger getLogger() {
        return logger;
    }

    public int getActiveCount() {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) pool;
        return threadPool.getActiveCount();
    }

    public int getQueueSize() {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) pool;
        return threadPool.getQueue().size();
    }

    public int getMaxPoolSize() {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) pool;
        return threadPool.getMaximumPoolSize();
    }

    public Future<String> submitString(Callable<String> task) {
        return pool.submit(task);
    }

    public Future<Void> submitVoid(Callable<Void> task) {
        return pool.submit(task);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getPoolSize() {
        return poolSize;
    }

    public int getLimit() {
        return limit;
    }

    public String getMode() {
        return mode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getName() {
        return name;
    }

    /**
     * Gets the instance of the RequestService with specified housekeeping parameters.
     *
     * @param delay Passed to the housekeeping task.
     * @param period The initial delay and the delay between housekeeping runs. Time unit is specified in parameter unit.
     * @param unit The unit of the parameter period.
     * 
     * @return The running instance of the service.
     */
    public static RequestService create(long delay, long period, TimeUnit unit) {

        instance = null;

        ScheduledThreadPoolExecutor extern_runtime = new ScheduledThreadPoolExecutor(2, new NamedThreadFactory());

        // set an instance with housekeeper
        instance = new RequestService(extern_runtime, delay, period, unit);

        return instance;

    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 136;
                    break;
                case 2:
                    key = 195;
                    break;
                case 3:
                    key = 42;
                    break;
                case 4:
                    key = 8;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
