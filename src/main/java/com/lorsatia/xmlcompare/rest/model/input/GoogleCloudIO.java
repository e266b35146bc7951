/*
 * Describes an object in a Google Cloud Storage bucket as an IO source or sink, bound from JSON as
 * google_cloud or from XML. initStorage must run first; it builds the Storage client from default
 * application credentials, or from credentials read through credentialsFile after a readability
 * check. downloadFile saves the blob to a path given by the caller and returns a stream over that
 * file. uploadFile sends a whole local file in a single request. The credentials and the client
 * stay out of both serialised forms.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.lorsatia.xmlcompare.rest.ConfigurationUtils;
import com.lorsatia.xmlcompare.rest.exceptions.BadRequestException;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("google_cloud")
@JsonDeserialize(as = GoogleCloudIO.class)
@JsonSerialize(as = GoogleCloudIO.class)
public class GoogleCloudIO extends IO {

  /**
   * Itself an IO, so the credentials JSON can come from any supported source; it is checked and
   * read through ConfigurationUtils.
   */
  private IO credentialsFile;
  private String bucket;
  private String fileName;
  @XmlTransient
  @JsonIgnore
  private GoogleCredentials credentials;
  @XmlTransient
  @JsonIgnore
  private Storage storage;
  /**
   * Three strings made at class load. Index 0 goes to checkReadable along with the credentials
   * file, index 1 starts the error message, and index 2 joins the failing names within it.
   */
  private static final String[] STRINGS;

  // Unpacks the encoded string table: each chunk is prefixed by its length
  static {
    String[] decoded = new String[3];
    int index = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u001d';
    int pos = -1;
    while (true) {
      pos++;
      decoded[index++] = decode(toChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    STRINGS = decoded;
  }

  public GoogleCloudIO() {}

  /**
   * initStorage does not read the credentials given here. Without credentialsFile it uses the
   * default instance, and with one it replaces this field.
   */
  public GoogleCloudIO(GoogleCredentials credentials, String bucket, String fileName) {
    this.credentials = credentials;
    this.bucket = bucket;
    this.fileName = fileName;
  }

  public void initStorage() {
    // Returns at once if a client already exists, so changes to credentialsFile after the first
    // call are not applied.
    if (storage != null) { return; }

    // Without a credentials file the default application credentials are used
    if (credentialsFile == null) {
      storage = StorageOptions.getDefaultInstance().getService();
      return;
    }

    try {
      // Any non-null checkReadable result counts as a failure. With one check the list holds at
      // most one name, so a result r gives the message STRINGS[1] + r.
      List<String> errors = new ArrayList<>();
      errors.add(ConfigurationUtils.checkReadable(credentialsFile, STRINGS[0]));
      List<String> names = errors.stream().filter(Objects::nonNull).collect(Collectors.toList());
      if (names.size() > 0) {
        String fileNames = String.join(STRINGS[2], names);
        throw new BadRequestException(STRINGS[1] + fileNames);
      }
      // An IOException from reading or parsing the credentials JSON becomes a BadRequestException
      // carrying its message.
      InputStream inputStream = ConfigurationUtils.toInputSource(credentialsFile).getByteStream();
      credentials = GoogleCredentials.fromStream(inputStream);
    } catch (FileNotFoundException e) {
      throw new BadRequestException(e.getMessage(), e);
    } catch (IOException e) {
      throw new BadRequestException(e.getMessage(), e);
    }

    storage = StorageOptions.newBuilder().setCredentials(credentials).build().getService();
  }

  public Storage getStorage() {
    return storage;
  }

  public InputStream downloadFile(Path tempFilePath) {
    BlobId blobId = BlobId.of(bucket, fileName);
    Blob blob = storage.get(blobId);
    if (blob == null) throw new BadRequestException(blobId.toGsUtilUri());
    blob.downloadTo(tempFilePath);

    try {
      return new FileInputStream(tempFilePath.toFile());
    } catch (FileNotFoundException e) {
      throw new ServerErrorException(e.getMessage());
    }
  }

  /**
   * Reads the whole file into memory and creates or replaces the object in one call. A failure to
   * read the local file becomes a BadRequestException.
   */
  public void uploadFile(File contents) {
    try {
      BlobInfo blobInfo = BlobInfo.newBuilder(bucket, fileName).build();
      storage.create(blobInfo, Files.readAllBytes(contents.toPath()));
    } catch (IOException e) {
      throw new BadRequestException(e.getMessage(), e);
    }
  }

  public IO getCredentialsFile() {
    return credentialsFile;
  }

  public void setCredentialsFile(IO credentialsFile) {
    this.credentialsFile = credentialsFile;
  }

  public String getBucket() {
    return bucket;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Copies the string into a char array, and for a one-char chunk applies one extra XOR to that
   * char before decode applies its own key.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xd8;
    }
    return chars;
  }

  /**
   * XORs each char with a key chosen by its position modulo 7, so the key sequence repeats every
   * seven chars, then interns the result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 137;
          break;
        case 1:
          key = 152;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 149;
          break;
        case 4:
          key = 138;
          break;
        case 5:
          key = 17;
          break;
        default:
          key = 216;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
