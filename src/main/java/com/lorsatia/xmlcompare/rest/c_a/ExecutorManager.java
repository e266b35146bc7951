/*
 * Runs submitted tasks on a fixed thread pool and runs a periodic ExpiryTask on a two-thread
 * daemon scheduler. create builds the instance, stores it in the public static instance field and
 * returns it. The constructor builds a c_k client from a c_l and reads a c_j from it. From the c_j
 * it takes a level, a thread count, a label, a tag and a mode with a default, and records them in
 * the settings map; the thread count sizes the pool. shutdown closes the client and then stops
 * both pools. The static counter scheduled and IO.count are shared with DaemonThreadFactory.
 */
package com.lorsatia.xmlcompare.rest.c_a;

import com.lorsatia.c_b.c_b;
import com.lorsatia.c_b.c_c;
import com.lorsatia.c_b.c_d;
import com.lorsatia.c_b.c_e;
import com.lorsatia.c_b.c_f;
import com.lorsatia.c_b.c_g;
import com.lorsatia.c_b.c_h;
import com.lorsatia.c_b.c_j;
import com.lorsatia.c_b.c_k;
import com.lorsatia.c_b.c_l;
import com.lorsatia.xmlcompare.rest.model.input.IO;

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

public class ExecutorManager {

  /**
   * Set only inside the constructor's try; the getters cast it to ThreadPoolExecutor, which
   * matches what Executors.newFixedThreadPool returns.
   */
  private ExecutorService executor;
  private final Map<String,Object> settings;
  private final String threadCount, label, tag, mode;
  private final int level;
  private final Logger logger;
  private final ScheduledThreadPoolExecutor scheduler; 
  private final c_k client;

  /**
   * Creates the shared instance, backed by a two-thread daemon scheduler.
   * 
   * @param initialDelay
   * @param period
   * @param unit
   */
  public static ExecutorManager create(
      final long initialDelay, final long period, final TimeUnit unit) {
    int previous = scheduled;
    // Cleared first, so if the constructor throws, instance stays null and the exception reaches
    // the caller unchanged.
    instance = null;  
    int counter = previous;
    final ScheduledThreadPoolExecutor scheduler 
        = new ScheduledThreadPoolExecutor(2, new DaemonThreadFactory());
    try{   
    instance = new ExecutorManager(scheduler,initialDelay,period,unit);
    ExecutorManager created = instance;
    int next;
    // Bumps the shared counter only while IO.count is set
    if(IO.count != 0){
       next =++counter;
      scheduled = next;
    }
    return created;
    } catch(RuntimeException ex){
      throw ex;
    }
  }
  
  /**
   * Shared counter, read by DaemonThreadFactory whenever it makes a thread.
   */
  public static int scheduled;
  
  private ExecutorManager(final ScheduledThreadPoolExecutor scheduler,
      final long initialDelay, final long period, final TimeUnit unit) {
    this.logger = Logger.getLogger(strings[5]);
    this.scheduler = scheduler;
    final c_l p = new c_l(strings[4], strings[1],strings[1], 1, 0,"");
    client = new c_k(p);
    
    settings = new HashMap<>();
    try {
      
      final c_j cs = this.client.c_b();
      
      // The level, thread count, label and tag are final, so all are assigned here or construction
      // ends with the Error below.
      level = cs.c_f();
      threadCount = (String) cs.c_n().get(strings[10]);
      label = (String) cs.c_n().get(strings[2]);
      tag = (String) cs.c_n().get(strings[8]);
      // Falls back to a table default when the key is absent; the other three lookups may yield
      // null.
      mode = (String) cs.c_n().getOrDefault(strings[7], strings[12]);
      this.settings.put(strings[13], this.client);
      this.settings.put(strings[9], level);
      // A null or non-numeric thread count throws NumberFormatException, which is not caught here
      // and propagates out of create.
      executor = Executors.newFixedThreadPool(Integer.valueOf(threadCount));
      this.settings.put(strings[10], this.threadCount);
      this.settings.put(strings[2], this.label);
      this.settings.put(strings[8], tag);
      this.settings.put(strings[0], cs);
    } catch (c_h | c_g | c_f | c_e | c_d | c_c| c_b ex) {
      throw new Error(strings[11] + ex.getMessage() + strings[6], ex);
    }
    // initialDelay goes to the task itself; the scheduler waits period before the first run and
    // period between the end of one run and the start of the next.
    final Runnable aRunnable = new com.lorsatia.xmlcompare.rest.c_e.ExpiryTask(initialDelay);
    schedule(aRunnable, period, period, unit);
  }

  public void shutdown() {
    try {
      // The finally block stops both pools even when closing the client fails with c_e and is
      // rethrown as an Error; shutdownNow also interrupts running tasks.
      client.c_c();
    } catch (c_e ex) {
      throw new Error(strings[3]);
    } finally {
      executor.shutdownNow();
      scheduler.shutdownNow();
    }
  }

  private void schedule(
      final Runnable r, final long delay, final long period, final TimeUnit unit) {
    scheduler.scheduleWithFixedDelay(r, delay, period, unit);
  }

  public Logger getLogger() {
    return logger;
  }

  public int getActiveCount() {
    // Threads currently running tasks in the fixed pool, not in the scheduler.
    return ((ThreadPoolExecutor) executor).getActiveCount();
  }

  public int getQueueSize() {
    // Tasks waiting because all pool threads are busy.
    return ((ThreadPoolExecutor) executor).getQueue().size();
  }

  public int getMaximumPoolSize() {
    return ((ThreadPoolExecutor) executor).getMaximumPoolSize();
  }

  public Future<String> submitString(final Callable<String> task) {
    // The pool size is fixed, so tasks beyond the thread count wait in the queue.
    return executor.submit(task);
  }

  /**
   * Returns the live map, so callers' changes are seen by every other holder.
   */
  public Map<String, Object> getSettings() {
    return settings;
  }

  public String getThreadCount() {
    return threadCount;
  }

  public int getLevel() {
    return level;
  }

  public String getMode() {
    return mode;
  }

  public String getLabel() {
    return label;
  }

  public String getTag() {
    return tag;
  }

  public Future<Void> submitVoid(Callable<Void> c) {
    final Future<Void> future = executor.submit(c);
    return future;
  }

  private static char[] toChars(final String text) {
    final char[] chars = text.toCharArray();
    // Only a one-char input gets this extra XOR with 0x7f.
    if (chars.length < 2) {
      chars[0] ^= 0x7f;
    }
    return chars;
  }

  private static String unmask(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 7) {
        case 0:
          key = 154;
          break;
        case 1:
          key = 131;
          break;
        case 2:
          key = 4;
          break;
        case 3:
          key = 4;
          break;
        case 4:
          key = 104;
          break;
        case 5:
          key = 188;
          break;
        default:
          key = 127;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static ExecutorManager instance;
  private static final String[] strings;

    // Decodes the string table: two parts of length-prefixed chunks.
    static {
        // Holds 14 entries, matching the highest index used in this class.
        final String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 14;
        int index = -1;
        boolean secondPart = false;
        while (true) {
            index++;
            final String chunk = data.substring(index, index + chunkLength);
            decoded[count++] = unmask(toChars(chunk));
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 4;
            index = -1;
        }
        strings = decoded;
    }
}
