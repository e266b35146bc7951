/*
 * Orders TimedJob entries by timestamp, smallest first, so a sorted list starts with the oldest
 * job; equal timestamps compare as 0.
 */
package com.lorsatia.xmlcompare.rest.c_e;

import java.util.Comparator;

class AgeComparator implements Comparator<TimedJob> {
  final ExpiryTask cleaner;

  AgeComparator(ExpiryTask cleaner) {
    this.cleaner = cleaner;
  }

  public int compare(TimedJob tj1, TimedJob tj2) {
    if (tj1.timestamp < tj2.timestamp)
      return -1;
    else return tj1.timestamp > tj2.timestamp ? 1 : 0;
  }
}
