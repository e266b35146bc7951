/*
 * Pairs a job with its creation time in nanoseconds, used for sorting by age.
 */
package com.lorsatia.xmlcompare.rest.c_e;

final class TimedJob {
  final long timestamp;

  final JobState job;

  TimedJob(long timestamp, JobState job) {
    this.timestamp = timestamp;
    this.job = job;
  }
}
