/*
 * Describes a blob in an Azure storage container as an IO source or sink, bound from JSON as
 * azure_blob or from XML. Each download or upload builds a fresh block-blob reference from a
 * connection string formatted with the account name and key. Storage, URI, key and I/O errors are
 * wrapped in ServerErrorException. downloadFile writes the blob into a new temporary file and
 * keeps it in tempFile, and cleanupTempFile deletes that file, so cleanup has to follow a download
 * on the same instance.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("azure_blob")
@JsonDeserialize(as = AzureBlobIO.class)
@JsonSerialize(as = AzureBlobIO.class)
public class AzureBlobIO extends IO {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String accountName;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String accountKey;
  private String blobName;
  private String container;
  /**
   * Set only by downloadFile and excluded from both serialised forms.
   */
  @XmlTransient
  @JsonIgnore
  private File tempFile;
  /**
   * Holds three strings made once at class load. Index 0 is the String.format pattern for the
   * connection string, filled with the account name and then the key; indexes 1 and 2 are the
   * prefix and suffix of the temporary file.
   */
  private static final String[] STRINGS;

  // Unpacks the encoded string table: each chunk is prefixed by its length
  static {
    String[] decoded = new String[3];
    int index = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '[';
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

  public AzureBlobIO() {}

  /**
   * The fileName argument is stored as blobName.
   */
  public AzureBlobIO(String accountName, String accountKey, String fileName, String container) {
    this.accountName = accountName;
    this.accountKey = accountKey;
    this.blobName = fileName;
    this.container = container;
  }

  /**
   * Creates a new temp file on every call and overwrites the tempFile reference. Only the file
   * from the latest download is removed by cleanupTempFile.
   */
  public File downloadFile() {
    try {
      tempFile = File.createTempFile(STRINGS[1], STRINGS[2]);
    } catch (IOException e) {
      throw new ServerErrorException(e.getMessage(), e);
    }

    assert tempFile.exists();

    CloudBlockBlob blob = createBlockBlob();
    // try-with-resources closes the output stream even when the download fails, and the failure is
    // rethrown as ServerErrorException.
    try (FileOutputStream out = new FileOutputStream(tempFile)) {
      blob.download(out);
    } catch (StorageException | IOException e) {
      throw new ServerErrorException(e.getMessage(), e);
    }

    return tempFile;
  }

  /**
   * Uploads the local file at filePath into the blob, replacing whatever the blob held.
   */
  public void uploadFile(String filePath) {
    CloudBlockBlob blob = createBlockBlob();
    try {
      blob.uploadFromFile(filePath);
    } catch (StorageException | IOException e) {
      throw new ServerErrorException(e.getMessage(), e);
    }
  }

  /**
   * Rebuilds the account, client and container reference on every call. getBlockBlobReference only
   * forms a reference and does not check that the blob exists, so a missing blob shows up later,
   * during download or upload.
   */
  private CloudBlockBlob createBlockBlob() {
    CloudStorageAccount storageAccount;
    try {
      storageAccount = CloudStorageAccount.parse(connectionString());
      CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
      CloudBlobContainer container = blobClient.getContainerReference(getContainer());
      return container.getBlockBlobReference(this.blobName);
    } catch (URISyntaxException | StorageException | InvalidKeyException e) {
      throw new ServerErrorException(e.getMessage(), e);
    }
  }

  /**
   * Needs an earlier downloadFile on this instance; before one, tempFile is null. The boolean
   * returned by delete is ignored.
   */
  public void cleanupTempFile() {
    if (tempFile.exists()) {
      tempFile.delete();
    }
  }

  private String connectionString() {
    return String.format(STRINGS[0], accountName, accountKey);
  }

  public String getAccountName() {
    return accountName;
  }

  public String getAccountKey() {
    return accountKey;
  }

  public String getBlobName() {
    return blobName;
  }

  public String getContainer() {
    return container;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public void setAccountKey(String accountKey) {
    this.accountKey = accountKey;
  }

  /**
   * Copies the string into a char array, and for a one-char chunk applies one extra XOR to that
   * char before decode applies its own key.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x92;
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
          key = 54;
          break;
        case 1:
          key = 213;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 45;
          break;
        case 4:
          key = 134;
          break;
        case 5:
          key = 247;
          break;
        default:
          key = 146;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
