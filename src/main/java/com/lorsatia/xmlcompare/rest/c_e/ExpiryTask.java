/*
 * Finds and ends idle sessions when run, for example by a scheduler. It snapshots each session's
 * last access time into a TimedJob, sorts with AgeComparator, and walks the list until it reaches
 * an entry that has not been idle longer than maxIdleNanos. Each candidate is checked again
 * against its live access time before SessionManager.terminateSession is called. Progress and
 * errors are logged through the RequestService logger, with messages taken from STRINGS.
 */
package com.lorsatia.xmlcompare.rest.c_e;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class ExpiryTask implements Runnable {
  
  /**
   * 3,600,000,000,000 ns; both the default and the maximum timeout equal this one hour.
   */
  public static final long HOUR_NANOS = TimeUnit.HOURS.toNanos( 1);
  public static final long DEFAULT_TIMEOUT_NANOS = HOUR_NANOS;
  public static final long MAX_TIMEOUT_NANOS = HOUR_NANOS;
  public static final long NO_TIMEOUT_NANOS = -1L;

  /**
   * Compared with System.nanoTime differences, so it is in nanoseconds on the monotonic clock.
   */
  private final long maxIdleNanos;
  
  public ExpiryTask( long maxIdleNanos ) {
    super();
    this.maxIdleNanos = maxIdleNanos;
  }

  @Override
  public void run() {
    // stopFlag is read once, and the loop checks test this copy, so a change made during the scan
    // is not seen until the next run.
    int flag = JobState.stopFlag;
    com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getLogger().fine( STRINGS[1] + Thread.currentThread().getName() + "" + Thread.currentThread().getId() + STRINGS[4] );      
    try {
      // Snapshotting the timestamps keeps the sort keys fixed while sorting, even if sessions are
      // accessed concurrently.
      List<TimedJob> entries = SessionManager
          .getSessions()
          .stream()
          .map( e -> new TimedJob( e.getLastAccessNanos(), e ))
          .collect( Collectors.toList() );
      entries.sort( new AgeComparator( this ));
      for ( TimedJob entry : entries ) {
        if ( flag != 0 ) {
          return;
        }
        // stop at the first entry that has not been idle long enough
        if ( System.nanoTime() - entry.timestamp > maxIdleNanos ) {
          // With a 1h limit, an entry whose snapshot is 2h old but which was accessed 5 minutes
          // ago is spared here.
          if ( isExpired( entry ) ) {
            com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getLogger().fine( STRINGS[5] + entry.job.getId() + STRINGS[2] + entry.timestamp );
            SessionManager.terminateSession( entry.job.getId() );
          }
        } else {
          // This break relies on the comparator placing the longest-idle entries first.
          break;
        }
        if ( flag != 0 ) {
          break;
        }
      }
      com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getLogger().fine( STRINGS[1] + Thread.currentThread().getName() + "" + Thread.currentThread().getId() + STRINGS[0] );
    } catch ( RuntimeException e ) {
      // Catching the exception here lets run return normally; under a ScheduledExecutorService a
      // thrown exception would cancel later runs.
      com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getLogger().log( Level.SEVERE, STRINGS[3], e );
    }
  }
  private boolean isExpired ( TimedJob entry ) {
    return System.nanoTime() - entry.job.getLastAccessNanos() > maxIdleNanos;
  }
  private static final String[] STRINGS;
  // Decodes the class's string table
  static{
    // Six slots, filled from crypt the same way as the other string table, with each fragment's
    // following char giving the next length.
    String[] tmp = new String [ 6];
    int count = 0;
    String crypt = "";
    int divisor = "".length();
    int lenExp = 10;
    int offset = -1;
msg_00:
    while (true) {
      offset++;
      String frag = crypt.substring(offset, offset + lenExp);
      int uid = -1;
      while (true) {
        String decryptedValue = decode(toChars(frag));
        switch (uid)
        {
          case 0:
            tmp[count++] = decryptedValue;
            offset += lenExp;
            if (offset < divisor)
            {
              lenExp = crypt.charAt(offset);
              break;
            }
            break msg_00;
          default:
            tmp[count++] = decryptedValue;
            offset += lenExp;
            if (offset < divisor)
            {
              lenExp = crypt.charAt(offset);
              continue msg_00;
            }
            crypt = "";
            divisor = "".length();
            lenExp = 9;
            offset = -1;
            break;
        }
        offset++;
        frag = crypt.substring(offset, offset + lenExp);
        uid = 0;
      }
    }
    STRINGS = tmp;
  }
  private static char[] toChars( String str ) {
    char[] ret = str.toCharArray();
    if (ret.length < 2) {
      // The single-char XOR happens before decode.
      ret[0] ^= 0xD6;
    }
    return ret;
  }
  private static String decode(char[] chars) {
    int[] key = {23,208,103,156,158,71,214};
    for( int loop = 0, end = chars.length; end > loop; loop++ ) {
      // The seven-entry key cycles by position, so index 7 uses key[0] again.
      chars[loop] ^= key[loop % 7];
    }
    return new String(chars).intern();
  }
}
