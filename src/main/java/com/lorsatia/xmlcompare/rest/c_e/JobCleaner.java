/*
 * Removes jobs older than maxAgeNanos. Each run snapshots JobManager.listJobs into TimedJob pairs
 * keyed by creation nanos and sorts them oldest first. It then walks the list, removing expired
 * jobs by id, and stops at the first job still under the age limit. JobHandle.stopFlag, read once
 * at the start, cuts the run short when nonzero. A RuntimeException ends the run and is logged at
 * SEVERE level, so any remaining jobs wait for the next run.
 */
package com.lorsatia.xmlcompare.rest.c_e;

import com.lorsatia.xmlcompare.rest.c_a.c_a.AppLog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class JobCleaner implements Runnable {
  public static final long HOUR_NANOS = TimeUnit.HOURS.toNanos(1);
  public static final long DEFAULT_EXPIRY_NANOS = HOUR_NANOS;
  public static final long MAX_EXPIRY_NANOS = HOUR_NANOS;
  public static final long NO_EXPIRY = -1L;

  private final long maxAgeNanos;

  public JobCleaner(long expiryNanos) {
    this.maxAgeNanos = expiryNanos;
  }

  @Override
  public void run() {
    // Because the flag is copied once, a change to stopFlag during this run is not seen.
    int flag = JobHandle.stopFlag;
    AppLog.logger().fine(MESSAGES[4]+ (Thread.currentThread().getName()+"")+Thread.currentThread().getId()+MESSAGES[5]);
    try {
      List<TimedJob> jobs = 
          JobManager.listJobs().stream().map(h -> new TimedJob(h.getCreatedNanos(), h)).collect(Collectors.toList());

      // Sorting oldest first is what makes the break below correct.
      jobs.sort(new AgeComparator(this));
      for (TimedJob tj : jobs) {
        try {
          if (flag != 0)
return;
          // With maxAgeNanos equal to HOUR_NANOS (3,600,000,000,000), a job created two hours ago
          // passes this test, while one created 30 minutes ago ends the loop.
          if (System.nanoTime() - tj.timestamp > maxAgeNanos) {
            // Rechecks the age using a fresh nanoTime and the job's own getCreatedNanos.
            final boolean isExpired = isExpired(tj);
            if (isExpired) {
              AppLog.logger().fine(MESSAGES[3] + tj.job.getId() + MESSAGES[2] + tj.timestamp);
              JobManager.removeJob(tj.job.getId());
            }
          } else {
            // jobs are sorted oldest first, so all remaining ones are younger
            break;
          }
        } catch (RuntimeException e) {
          // Rethrowing hands the exception to the outer catch, which logs it and abandons the rest
          // of the list.
          throw e;
        }
        if (flag != 0)
break;
      }
      AppLog.logger().fine(MESSAGES[4]+ (Thread.currentThread().getName()+"")+Thread.currentThread().getId()+MESSAGES[0]);
    } catch (RuntimeException e) {
      AppLog.logger().log(Level.SEVERE, MESSAGES[1], e);
    }
  }
  private boolean isExpired(TimedJob tj) {
    return System.nanoTime() - tj.job.getCreatedNanos() > this.maxAgeNanos;
  }
  /**
   * Filled from two packed segments. When the first segment runs out, the loop switches to the
   * second and stops after it.
   */
  private static final String[] MESSAGES;
  static {
    String[] messages = new String[6];
    int count = 0;
    String packed = "";
    int length = "".length();
    char chunkLength = '\n';
    int offset = -1;
    boolean lastSegment = false;
    while (true) {
      offset++;
      messages[count++] = fromXorChars(toXorChars(packed.substring(offset, offset + chunkLength)));
      if ((offset += chunkLength) < length) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastSegment) {
        break;
      }
      // continue with the second packed segment
      packed = "";
      length = "".length();
      chunkLength = '\u0016';
      offset = -1;
      lastSegment = true;
    }
    MESSAGES = messages;
  }
  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length < 2) {
      charArray[0] ^= 22;
    }
    return charArray;
  }

  static private String fromXorChars(char[] charArray) {
    int i = 0;
    for (int l = charArray.length; i < l; i++) {
      charArray[i] ^= (new int[] { 184, 47, 219, 33, 222, 74, 22 })[(i % 7)];
    }
    return new String(charArray).intern();
  }
}
