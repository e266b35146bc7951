/*
 * Sorts TimedJob instances with AgeComparator, expecting ascending order by their first
 * constructor value and a tie when those values are equal.
 */
package com.lorsatia.xmlcompare.rest.c_e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgeComparatorTest {

  @Test
  void idleJobsAreOrderedOldestFirst() {
    TimedJob young = new TimedJob(300L, null);
    TimedJob old = new TimedJob(100L, null);
    TimedJob middle = new TimedJob(200L, null);
    TimedJob sameAge = new TimedJob(200L, null);
    List<TimedJob> jobs = new ArrayList<>(Arrays.asList(young, middle, old, sameAge));

    // List.sort is stable, so middle stays ahead of sameAge, as it was in the input.
    jobs.sort(new AgeComparator(null));

    assertEquals(Arrays.asList(old, middle, sameAge, young), jobs);
    assertEquals(0, new AgeComparator(null).compare(middle, sameAge));
  }
}
