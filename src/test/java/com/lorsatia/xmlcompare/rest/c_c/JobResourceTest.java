/*
 * Runs JobResource in an in-process Grizzly server on a free loopback port, once bare and once
 * with JwtFilter registered, and checks only status codes. Without the filter, an unknown job
 * gives 404 for both GET and DELETE. With the filter, a missing or Basic Authorization header gets
 * 401 before the resource looks the job up.
 */
package com.lorsatia.xmlcompare.rest.c_c;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorsatia.xmlcompare.rest.JwtFilter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

class JobResourceTest {

  /**
   * Reads the port the server actually bound from its first listener, sends a bodyless request
   * with the given method and optional Authorization header, and discards the response body.
   */
  private static int status(HttpServer server, String method, String path, String authorization) throws Exception {
    int port = server.getListeners().iterator().next().getPort();
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
        .method(method, HttpRequest.BodyPublishers.noBody());
    if (authorization != null) {
      request.header("Authorization", authorization);
    }
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
  }

  private static HttpServer start(ResourceConfig config) {
    // Port 0 in the base URI picks a free port, and the factory starts the server before it
    // returns.
    return GrizzlyHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"), config);
  }

  @Test
  void unknownJobIsNotFound() throws Exception {
    HttpServer server = start(new ResourceConfig(JobResource.class));
    try {
      assertEquals(404, status(server, "GET", "/jobs/no-such-job", null));
      assertEquals(404, status(server, "DELETE", "/jobs/no-such-job", null));
    } finally {
      // Calling shutdownNow in finally frees the port even when an assertion fails.
      server.shutdownNow();
    }
  }

  @Test
  void securedResourcesNeedABearerToken() throws Exception {
    HttpServer server = start(new ResourceConfig(JobResource.class).register(new JwtFilter()));
    try {
      assertEquals(401, status(server, "GET", "/jobs/no-such-job", null));
      assertEquals(401, status(server, "DELETE", "/jobs/no-such-job", "Basic dTpw"));
    } finally {
      server.shutdownNow();
    }
  }
}
