/*
 * Keeps process-wide registries of async jobs in static concurrent maps keyed by a session id.
 * createSession mints the id and stores a JobState, and the caller then hands the job's Future to
 * registerFuture under that same id. terminateSession undoes both: it deletes the state, removes
 * it from the map, then interrupts and forgets the Future. getRunningIds reads only the Future
 * map, so a job counts as running from registration until its task finishes or is cancelled.
 */
package com.lorsatia.xmlcompare.rest.c_e;

import com.lorsatia.xmlcompare.rest.ConfigurationPool;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.input.AsyncProcessing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.ws.rs.core.UriInfo;

public class SessionManager {
  
  private static Map<String, JobState> sessions = new ConcurrentHashMap<>();
  
  private static Map<String, Pipeline> pipelines = new ConcurrentHashMap<>();
  
  public static Map<String, Pipeline> getPipelines() {
    return pipelines;
  }
  
  public static Map<String, ConfigurationPool> handlers = new ConcurrentHashMap<>();
  
  private static Map<String, Future<Void>> futures = new ConcurrentHashMap<>();
  
  private SessionManager () {
  }
  
  public static JobState getSession (String id) {
    return sessions.get(id);
  }
  
  /**
   * Copies the values so callers can iterate while sessions are being added or removed
   * concurrently.
   */
  static List<JobState> getSessions () {
    return new ArrayList<>(sessions.values());
  }
  
  public static JobState createSession (AsyncProcessing ap, UriInfo info) {
    String id = UUID.randomUUID().toString();
    JobState session = new JobState(id, ap, info, com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getLogger());
    sessions.put(id, session);
    return session;
  }
  
  public static JobState terminateSession (String id) {
    JobState session = sessions.get(id);
  
    if(session == null) {
      return null;
    }
  
    session.delete();
    sessions.remove(id);
    // Future should cancel correctly on the threads. There may be an issue on threads that do not
    // check for interrupts however.
    getFuture(id).cancel(true);
    futures.remove(id);
    return session;
  }
  
  public static void registerFuture (String id, Future<Void> future) {
    futures.put(id, future);
  }
  
  private static Future<Void> getFuture (String id) {
    return futures.get(id);
  }
  
  public static String[] getRunningIds () {
    // The stop flag is read once, and any nonzero value ends the scan after the first map entry,
    // so at most one id comes back.
    int flag = JobState.stopFlag;
    Set<String> ids = new HashSet<>();
    for(String s : futures.keySet()) {
      Future<Void> f = futures.get(s);
      if(!f.isDone() && !f.isCancelled()) {
        ids.add(s);
      }
      if(flag != 0) {
        break;
      }
    }
    return ids.toArray(new String[0]);
  }
  
}
