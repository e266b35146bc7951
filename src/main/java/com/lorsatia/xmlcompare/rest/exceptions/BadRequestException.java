/*
 * Unchecked exception that carries an HTTP status, defaulting to 400 Bad Request, and an error id
 * that ties a response to its log entry. Constructors without an errorId argument mint a random
 * UUID, while those that take one store it unchanged.
 */
package com.lorsatia.xmlcompare.rest.exceptions;

import java.util.UUID;

import javax.ws.rs.core.Response.Status;

public class BadRequestException extends RuntimeException {
  
  private Status status = Status.BAD_REQUEST;
  private String errorId;
  
  public BadRequestException(String message) {
    super(message);
    errorId = UUID.randomUUID().toString();
  }
  
  public BadRequestException(String message, Throwable cause) {
    super(message, cause);
    errorId = UUID.randomUUID().toString();
  }
  
  public BadRequestException(String message, Throwable cause, Status status) {
    super(message, cause);
    this.status = status;
    errorId = UUID.randomUUID().toString();
  }
  
  /**
   * The given id is stored as is, and the status stays at the 400 default.
   */
  public BadRequestException(String message, Throwable cause, String errorId) {
    super(message, cause);
    this.errorId = errorId;
  }
  
  public BadRequestException(String message, Throwable cause, Status status, String errorId) {
    super(message, cause);
    this.status = status;
    this.errorId = errorId;
  }
  
  public Status getStatus() {
    return status;
  }
  
  public String getErrorId() {
    return errorId;
  }
  
}
