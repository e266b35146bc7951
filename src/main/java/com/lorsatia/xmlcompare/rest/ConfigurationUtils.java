/*
 * Converts between a comparison's request data and what is read and written. toIO parses a
 * multipart form field into an IO, and checkReadable validates it before use. toInputSource opens
 * an IO for reading by dispatching on its concrete type, and writeOutput sends a finished result
 * file to the destination another IO describes. toParameters turns the remaining, non-reserved
 * form fields into typed configuration parameters. All methods are static and share no state.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.rest.exceptions.BadRequestException;
import com.lorsatia.xmlcompare.rest.model.input.AwsS3IO;
import com.lorsatia.xmlcompare.rest.model.input.AzureBlobIO;
import com.lorsatia.xmlcompare.rest.model.input.BooleanInputParameter;
import com.lorsatia.xmlcompare.rest.model.input.FileIO;
import com.lorsatia.xmlcompare.rest.model.input.GoogleCloudIO;
import com.lorsatia.xmlcompare.rest.model.input.HttpIO;
import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.lorsatia.xmlcompare.rest.model.input.InputParameter;
import com.lorsatia.xmlcompare.rest.model.input.StringIO;
import com.lorsatia.xmlcompare.rest.model.input.StringInputParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.HttpHeaders;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.xml.sax.InputSource;

/**
 * Turns the inputs and outputs of a comparison into what is read and written.
 */
public class ConfigurationUtils {

  /**
   * A form field as an IO: an http(s) URI, a file URI or path, or XML text.
   *
   * @return the IO, or null for a missing or empty field
   */
  public static IO toIO(FormDataBodyPart field) {
    // A missing field, a null value and a whitespace-only value all count as not supplied and give
    // null, which checkReadable then reports as missing.
    if (field == null || field.getValue() == null || field.getValue().trim().isEmpty()) {
      return null;
    }
    String value = field.getValue().trim();
    // After trimming, a leading '<' marks inline XML, so "<a xmlns:x='u'/>" becomes a StringIO
    // even though it contains a colon.
    if (value.startsWith("<")) {
      return new StringIO(value);
    }
    String scheme = value.contains(":") ? value.substring(0, value.indexOf(':')).toLowerCase() : "";
    if (scheme.equals("http") || scheme.equals("https")) {
      return new HttpIO(URI.create(value), null, null);
    }
    if (scheme.equals("file")) {
      // URI.create throws IllegalArgumentException for a malformed value, and Paths.get turns a
      // valid file URI into a platform path.
      return new FileIO(Paths.get(URI.create(value)).toString());
    }
    // Any other value is kept as a path, including "C:\a.xml", whose scheme comes out as "c".
    return new FileIO(value);
  }

  /**
   * Checks that an IO can be read.
   *
   * @return null where it can, else a message that names it by its label
   */
  public static String checkReadable(IO io, String label) {
    if (io == null) {
      return label + " is missing";
    }
    if (io instanceof FileIO) {
      File file = new File(((FileIO) io).getPath());
      // The path must exist, be a regular file rather than a directory, and be readable.
      return file.isFile() && file.canRead() ? null : label + " can't be read: " + file.getPath();
    }
    if (io instanceof HttpIO && ((HttpIO) io).getInputUri() == null) {
      return label + " has no uri";
    }
    if (io instanceof StringIO && ((StringIO) io).getValue() == null) {
      return label + " has no value";
    }
    // Other IO types, and HttpIO or StringIO with their field set, pass unchecked, so their
    // failures appear only when they are opened.
    return null;
  }

  /**
   * What to read for an IO.
   */
  public static InputSource toInputSource(IO io) throws IOException {
    InputSource source;
    if (io instanceof FileIO) {
      source = fileSource(new File(((FileIO) io).getPath()));
    } else if (io instanceof HttpIO) {
      HttpIO http = (HttpIO) io;
      // The request is sent when getInputStream is called, so the authorization header must be set
      // before that.
      URLConnection connection = http.getInputUri().toURL().openConnection();
      if (http.getAuthorizationHeader() != null) {
        connection.setRequestProperty(HttpHeaders.AUTHORIZATION, http.getAuthorizationHeader());
      }
      source = new InputSource(connection.getInputStream());
      // A system id lets relative references inside the document resolve against the source URI.
      source.setSystemId(http.getInputUri().toString());
    } else if (io instanceof StringIO) {
      // Inline XML gets no system id, so it has no base for relative references.
      source = new InputSource(new StringReader(((StringIO) io).getValue()));
    } else if (io instanceof AwsS3IO) {
      ((AwsS3IO) io).initClient();
      source = new InputSource(((AwsS3IO) io).downloadFile());
    } else if (io instanceof AzureBlobIO) {
      source = fileSource(((AzureBlobIO) io).downloadFile());
    } else if (io instanceof GoogleCloudIO) {
      // deleteOnExit removes the temporary file only when the JVM exits, not when the comparison
      // ends.
      Path file = Files.createTempFile("gcs", ".xml");
      file.toFile().deleteOnExit();
      ((GoogleCloudIO) io).initStorage();
      source = new InputSource(((GoogleCloudIO) io).downloadFile(file));
    } else {
      throw new BadRequestException("Input of unknown type: " + io);
    }
    return source;
  }

  /**
   * Opens the file and sets its URI as the system id; the returned source holds the open stream.
   */
  private static InputSource fileSource(File file) throws IOException {
    InputSource source = new InputSource(new FileInputStream(file));
    source.setSystemId(file.toURI().toString());
    return source;
  }

  /**
   * Writes an asynchronous comparison's result to its output.
   */
  public static void writeOutput(IO output, File result) throws IOException {
    if (output instanceof FileIO) {
      Files.copy(result.toPath(), Paths.get(((FileIO) output).getPath()), StandardCopyOption.REPLACE_EXISTING);
    } else if (output instanceof HttpIO) {
      HttpIO http = (HttpIO) output;
      // The result is sent as the body of a PUT with an XML content type.
      HttpURLConnection connection = (HttpURLConnection) http.getInputUri().toURL().openConnection();
      connection.setRequestMethod("PUT");
      connection.setDoOutput(true);
      connection.setRequestProperty(HttpHeaders.CONTENT_TYPE, "application/xml");
      if (http.getAuthorizationHeader() != null) {
        connection.setRequestProperty(HttpHeaders.AUTHORIZATION, http.getAuthorizationHeader());
      }
      // The body stream is closed before getResponseCode, so the request is complete when the
      // status is read.
      try (OutputStream body = connection.getOutputStream()) {
        Files.copy(result.toPath(), body);
      }
      int status = connection.getResponseCode();
      connection.disconnect();
      // Any status of 300 or above, redirects included, is a failure and raises an IOException
      // after the connection is released.
      if (status >= 300) {
        throw new IOException("Output " + http.getInputUri() + " answered " + status);
      }
    } else if (output instanceof AwsS3IO) {
      ((AwsS3IO) output).initClient();
      ((AwsS3IO) output).uploadFile(result);
    } else if (output instanceof AzureBlobIO) {
      ((AzureBlobIO) output).uploadFile(result.getPath());
    } else if (output instanceof GoogleCloudIO) {
      ((GoogleCloudIO) output).initStorage();
      ((GoogleCloudIO) output).uploadFile(result);
    } else {
      // StringIO and unknown types can't be written, so they fail with an IOException.
      throw new IOException("Output of a type that can't be written: " + output);
    }
  }

  /**
   * The form fields that are not reserved, as configuration parameters: boolean for "true" and
   * "false", string for any other value.
   */
  public static List<InputParameter> toParameters(List<String> reserved, FormDataMultiPart form) {
    // Every field under every name is visited, so a repeated name gives one parameter per
    // occurrence.
    List<InputParameter> parameters = new ArrayList<>();
    for (List<FormDataBodyPart> fields : form.getFields().values()) {
      for (FormDataBodyPart field : fields) {
        String name = field.getName();
        String value = field.getValue();
        if (reserved.contains(name)) {
          continue;
        }
        // The match is exact and case-sensitive: "True" or " false" becomes a
        // StringInputParameter.
        if (value.equals("true") || value.equals("false")) {
          parameters.add(new BooleanInputParameter(name, Boolean.parseBoolean(value)));
        } else {
          parameters.add(new StringInputParameter(name, value));
        }
      }
    }
    return parameters;
  }

}
