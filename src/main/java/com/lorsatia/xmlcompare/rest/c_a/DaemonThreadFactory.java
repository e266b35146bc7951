/*
 * Makes daemon threads for the scheduler, so they never keep the JVM alive, each named with a
 * fixed prefix plus a per-factory sequence number starting at 1. When ExecutorManager.scheduled is
 * nonzero, each new thread also increments IO.count, linking the two shared static counters. The
 * prefix is decoded once with the same positional XOR scheme used elsewhere.
 */
package com.lorsatia.xmlcompare.rest.c_a;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DaemonThreadFactory implements ThreadFactory {

  /**
   * Per-factory counter; incrementAndGet gives each thread a distinct suffix even under concurrent
   * calls.
   */
  private final AtomicInteger counter = new AtomicInteger(0);

  @Override
  public Thread newThread(final Runnable r) {
    final Thread thread = new Thread(r);
    // The shared value is read once, before the thread is configured, and that snapshot decides
    // the bump below.
    int temp = ExecutorManager.scheduled;
    
    thread.setDaemon(true);
    
    thread.setName(prefix + counter.incrementAndGet());
    
    // Bumps IO.count only while the shared counter is set
    if (temp != 0) {
      int value = IO.count;
      value++;
      IO.count = value;
    }
    
    return thread;
  }

  /**
   * Decoded once at class initialization, so every thread name shares one interned prefix.
   */
  private static final String prefix = unmask(toChars(""));

  private static char[] toChars(final String text) {
    final char[] chars = text.toCharArray();
    // Only a one-char input gets this extra XOR with 0x77.
    if (chars.length < 2) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  private static String unmask(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 7) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 223;
          break;
        case 4:
          key = 243;
          break;
        case 5:
          key = 245;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
