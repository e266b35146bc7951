package com.lorsatia.xmlcompare.rest.c_e;

final class TimedJob {
  final long timestamp;

  final JobHandle job;

  TimedJob(long timestamp, JobHandle job) {
    this.timestamp = timestamp;
    this.job = job;
  }
}
