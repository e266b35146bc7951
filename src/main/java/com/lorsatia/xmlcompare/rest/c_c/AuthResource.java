package com.lorsatia.xmlcompare.rest.c_c;

import com.lorsatia.xmlcompare.c_a.UserStore;
import com.lorsatia.xmlcompare.c_a.c_a.KeyStore;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.security.Key;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.xml.bind.DatatypeConverter;

@Api(value = "authenticate", description = "Allows users to authenticate and receive a token")
@Path("authenticate")
public class AuthResource {
  public static boolean enabled;

  private KeyStore keyStore = new KeyStore();

  @GET
  @ApiOperation(value = "Authenticate to receive JWT", authorizations = { @Authorization("basicAuth") })
  public Response authenticate(@HeaderParam("Authorization") String authHeader) {
    try {
      String[] userCredentials = parseBasicAuth(authHeader);
      String username = userCredentials[0];
      String password = userCredentials[1];
      if (UserStore.authenticate(username, password)) {
        String jwt = createToken(username);
        Response.ResponseBuilder builder = Response.ok();
        return builder.header(MESSAGES[3],MESSAGES[4]+jwt).build();
      } 
      return Response.status(Response.Status.UNAUTHORIZED).entity(MESSAGES[1]).build();
    } catch (Exception e) {}
    return Response.status(Response.Status.UNAUTHORIZED).entity(MESSAGES[2]).build();
  }

  private String createToken(String username) {
    Key signingKey = this.keyStore.signingKey();
    return Jwts.builder().setSubject(username).setIssuedAt(new Date()).setExpiration(toDate(LocalDateTime.now().plusHours(12L))).signWith(SignatureAlgorithm.HS512, signingKey).compact();
  }

  private Date toDate(LocalDateTime localDateTime) {
    return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
  }

  private String[] parseBasicAuth(String authHeader) {
    byte[] decodedBytes = DatatypeConverter.parseBase64Binary(authHeader.split(MESSAGES[0])[1]);
    return new String(decodedBytes).split("");
  }
  private static final String[] MESSAGES;
  static {
    String[] messages = new String[5];
    int count = 0;
    String packed = "";
    int length = "".length();
    char chunkLength = '\u0003';
    int offset = -1;
    boolean lastSegment = false;
    while (true) {
      offset++;
      messages[count++] = fromXorChars(toXorChars(packed.substring(offset, offset + chunkLength)));
      if ((offset += chunkLength) < length) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastSegment) {
        break;
      }
      // continue with the second packed segment
      packed = "";
      length = "".length();
      chunkLength = '\r';
      offset = -1;
      lastSegment = true;
    }
    MESSAGES = messages;
  }
  static private char[] toXorChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length < 2) {
      charArray[0] ^= 53;
    }
    return charArray;
  }

  static private String fromXorChars(char[] charArray) {
    int i = 0;
    for (int l = charArray.length; i < l; i++) {
      charArray[i] ^= (new int[] { 27, 118, 167, 93, 51, 119, 53 })[(i % 7)];
    }
    return new String(charArray).intern();
  }
}
