/*
 * Exercises ConfigurationUtils against a temp directory and a loopback HTTP server started fresh
 * for each test. The server records the last request's Authorization header and body in the two
 * AtomicReferences, and answers "<b/>" with 403 for /refused and 200 otherwise. This lets tests
 * assert both what a read fetched and what a write sent. read turns an InputSource into text
 * whichever stream it carries.
 */
package com.lorsatia.xmlcompare.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsatia.xmlcompare.rest.model.input.BooleanInputParameter;
import com.lorsatia.xmlcompare.rest.model.input.FileIO;
import com.lorsatia.xmlcompare.rest.model.input.HttpIO;
import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.lorsatia.xmlcompare.rest.model.input.InputParameter;
import com.lorsatia.xmlcompare.rest.model.input.StringIO;
import com.lorsatia.xmlcompare.rest.model.input.StringInputParameter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class ConfigurationUtilsTest {

  /**
   * JUnit creates a new empty directory for each test, so missing.xml is absent unless a test
   * writes it.
   */
  @TempDir
  Path dir;

  private HttpServer server;
  /**
   * AtomicReference is used because the handler runs on the server's dispatcher thread while the
   * asserts run on the test thread.
   */
  private final AtomicReference<String> received = new AtomicReference<>();
  private final AtomicReference<String> authorization = new AtomicReference<>();

  @BeforeEach
  void startServer() throws IOException {
    // Port 0 lets the system pick a free port and backlog 0 takes the default; local reads the
    // chosen port back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
      received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] body = "<b/>".getBytes(StandardCharsets.UTF_8);
      // Only the exact path /refused gets 403, which lets a test force a failed upload.
      int status = exchange.getRequestURI().getPath().equals("/refused") ? 403 : 200;
      // Passing the body length sends a fixed Content-Length before the body is written; close
      // ends the exchange.
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  @AfterEach
  void stopServer() {
    // Delay 0 stops the server at once, so the next test's server starts clean.
    server.stop(0);
  }

  private URI local(String path) {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
  }

  /**
   * Prefers the character stream when it is set and otherwise reads the byte stream as UTF-8;
   * either stream is closed after reading.
   */
  private static String read(InputSource source) throws IOException {
    if (source.getCharacterStream() != null) {
      try (Reader reader = source.getCharacterStream()) {
        StringBuilder text = new StringBuilder();
        for (int c; (c = reader.read()) >= 0;) {
          text.append((char) c);
        }
        return text.toString();
      }
    }
    try (InputStream in = source.getByteStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void formFieldsBecomeInputsAndParameters() {
    // toIO picks a kind from the field text: an https URI gives HttpIO, and a file URI or a bare
    // absolute path gives FileIO with the same path. "  <a/>" gives a StringIO with the leading
    // spaces trimmed.
    IO http = ConfigurationUtils.toIO(new FormDataBodyPart("A", "https://example.test/a.xml"));
    IO fileUri = ConfigurationUtils.toIO(new FormDataBodyPart("B", "file:///tmp/b.xml"));
    IO path = ConfigurationUtils.toIO(new FormDataBodyPart("B", "/tmp/b.xml"));
    IO text = ConfigurationUtils.toIO(new FormDataBodyPart("A", "  <a/>"));

    assertEquals(URI.create("https://example.test/a.xml"), ((HttpIO) http).getInputUri());
    assertEquals("/tmp/b.xml", ((FileIO) fileUri).getPath());
    assertEquals("/tmp/b.xml", ((FileIO) path).getPath());
    assertEquals("<a/>", ((StringIO) text).getValue());
    // Blank text and a null part both give null rather than an input.
    assertNull(ConfigurationUtils.toIO(new FormDataBodyPart("catalog", " ")));
    assertNull(ConfigurationUtils.toIO((FormDataBodyPart) null));

    // A and async are excluded by name, so of the four fields two become parameters: "true"
    // becomes a BooleanInputParameter and "strict" a StringInputParameter.
    FormDataMultiPart form = new FormDataMultiPart().field("A", "<a/>").field("async", "true")
        .field("ignore-whitespace", "true").field("mode", "strict");
    List<InputParameter> parameters = ConfigurationUtils.toParameters(Arrays.asList("A", "async"), form);

    assertEquals(2, parameters.size());
    // Sorting by name removes any dependence on the order toParameters returns, and
    // ignore-whitespace sorts before mode.
    parameters.sort(Comparator.comparing(InputParameter::getName));
    BooleanInputParameter flag = assertInstanceOf(BooleanInputParameter.class, parameters.get(0));
    assertEquals("ignore-whitespace", flag.getName());
    assertTrue(flag.getValue());
    StringInputParameter mode = assertInstanceOf(StringInputParameter.class, parameters.get(1));
    assertEquals("strict", mode.getValue());
  }

  @Test
  void readableInputsGiveTheirContent() throws IOException {
    File file = Files.writeString(dir.resolve("a.xml"), "<a/>").toFile();

    // A readable file gives null, meaning no complaint.
    assertNull(ConfigurationUtils.checkReadable(new FileIO(file.getPath()), "Input A"));
    assertEquals("<a/>", read(ConfigurationUtils.toInputSource(new FileIO(file.getPath()))));
    assertEquals("<s/>", read(ConfigurationUtils.toInputSource(new StringIO("<s/>"))));
    // The third constructor argument goes out as the Authorization header of the fetch, which the
    // server records.
    assertEquals("<b/>", read(ConfigurationUtils.toInputSource(new HttpIO(local("/b.xml"), null, "Basic dTpw"))));
    assertEquals("Basic dTpw", authorization.get());
  }

  @Test
  void unreadableInputsAreNamed() {
    String missing = dir.resolve("missing.xml").toString();

    // The message starts with the given label: an unreadable file appends its path after "can't be
    // read: ", and a null input reads "is missing".
    assertEquals("Input B can't be read: " + missing, ConfigurationUtils.checkReadable(new FileIO(missing), "Input B"));
    assertEquals("Input A is missing", ConfigurationUtils.checkReadable(null, "Input A"));
    // A missing file makes toInputSource throw IOException instead of returning an empty source.
    assertThrows(IOException.class, () -> ConfigurationUtils.toInputSource(new FileIO(missing)));
  }

  @Test
  void asyncResultReachesItsOutput() throws IOException {
    File result = Files.writeString(dir.resolve("result.xml"), "<delta/>").toFile();
    Path target = dir.resolve("out.xml");

    // writeOutput copies the result file to a FileIO path, or sends it as an HTTP request body
    // with the given Authorization value.
    ConfigurationUtils.writeOutput(new FileIO(target.toString()), result);
    ConfigurationUtils.writeOutput(new HttpIO(local("/out.xml"), null, "Bearer t"), result);

    assertEquals("<delta/>", Files.readString(target));
    assertEquals("<delta/>", received.get());
    assertEquals("Bearer t", authorization.get());
    // A 403 answer and a StringIO target both throw IOException.
    assertThrows(IOException.class, () -> ConfigurationUtils.writeOutput(new HttpIO(local("/refused"), null, null), result));
    assertThrows(IOException.class, () -> ConfigurationUtils.writeOutput(new StringIO("<a/>"), result));
  }
}
