/*
 * Describes an object in an Amazon S3 bucket as an IO source or sink, and moves its content
 * through an AWS SDK client. The fields come from JSON under the type name aws_s3 or from XML, and
 * give the credentials, region, bucket and object key. initClient must run before downloadFile or
 * uploadFile, because both call the client and it stays null until initClient builds it. The
 * client is kept out of both serialised forms, and the two credential fields are left out of JSON
 * when null.
 */
package com.lorsatia.xmlcompare.rest.model.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.File;
import java.io.InputStream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeName("aws_s3")
@JsonDeserialize(as = AwsS3IO.class)
@JsonSerialize(as = AwsS3IO.class)
public class AwsS3IO extends IO {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String accessKeyId;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String secretAccessKey;
  private String bucket;
  private String region;
  private String fileName;
  /**
   * Built by initClient and excluded from JAXB and Jackson, so it is never read from or written to
   * a request body.
   */
  @XmlTransient
  @JsonIgnore
  private S3Client s3Client;

  public AwsS3IO() {}

  public AwsS3IO(String accessKeyId, String secretAccessKey, String bucket,
      String region, String fileName) {
    this.accessKeyId = accessKeyId;
    this.secretAccessKey = secretAccessKey;
    this.bucket = bucket;
    this.region = region;
    this.fileName = fileName;
  }

  /**
   * Builds the client only once, from static basic credentials and Region.of(region). Later calls
   * keep the existing client, so changing the keys through the setters after the first call does
   * not affect it.
   */
  public void initClient() {
    if (s3Client == null) {
      AwsBasicCredentials creds = AwsBasicCredentials.create(accessKeyId, secretAccessKey);
      s3Client = S3Client.builder()
          .region(Region.of(region))
          .credentialsProvider(StaticCredentialsProvider.create(creds)).build();
    }
  }

  /**
   * Fetches the object named by fileName from bucket and returns its body as a stream from
   * ResponseTransformer.toInputStream. The caller must close the stream to release the underlying
   * connection.
   */
  public InputStream downloadFile() {
    final GetObjectRequest getRequest = GetObjectRequest.builder()
        .bucket(bucket)
        .key(fileName)
        .build();

    return s3Client.getObject(getRequest, ResponseTransformer.toInputStream());
  }

  /**
   * Sends the whole file under the same key that downloadFile reads, so an existing object with
   * that key is replaced.
   */
  public void uploadFile(File contents) {
    final PutObjectRequest putRequest = PutObjectRequest.builder()
        .bucket(bucket)
        .key(fileName)
        .build();

    s3Client.putObject(putRequest, RequestBody.fromFile(contents));
  }

  public S3Client getS3Client() {
    return s3Client;
  }

  public String getRegion() {
    return region;
  }

  public String getFileName() {
    return fileName;
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getSecretAccessKey() {
    return secretAccessKey;
  }

  public String getBucket() {
    return bucket;
  }

  public void setAccessKeyId(String accessKeyId) {
    this.accessKeyId = accessKeyId;
  }

  public void setSecretAccessKey(String secretAccessKey) {
    this.secretAccessKey = secretAccessKey;
  }
}
