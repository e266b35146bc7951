/*
 * Serves a GET endpoint that reads a Basic-style Authorization header, checks the decoded user
 * name and password against UserStore, and on success returns a signed JWT in a response header.
 * authenticate drives the flow: decodeCredentials splits and Base64-decodes the header, then
 * createToken signs a token with a key from keyProvider, using toDate for the expiry. Any failure,
 * including malformed input, ends in a 401 response. Header names, prefixes and messages come from
 * STRINGS, which the static initializer fills when the class loads.
 */
package com.lorsatia.xmlcompare.rest.c_c;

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

@Api( value = "authenticate", description = "Allows users to authenticate and receive a token" )
@Path("authenticate")
public class AuthenticateResource {
  /**
   * createToken calls createKey on this per-instance provider for every token it signs.
   */
  private com.lorsatia.xmlcompare.c_a.c_a.KeyProvider keyProvider = new com.lorsatia.xmlcompare.c_a.c_a.KeyProvider();
  public static boolean enabled;
  
  @GET
  @ApiOperation( value = "Authenticate to receive JWT", 
    authorizations = @Authorization(value = "basicAuth") )
  public Response authenticate( @HeaderParam( "Authorization" ) String authorization ) {
    // A missing header (NullPointerException) or one without a second part
    // (ArrayIndexOutOfBoundsException) lands in the catch below, so bad input gives 401 rather
    // than a server error.
    try {
      String[] credentials = decodeCredentials( authorization );
      // credentials needs at least two elements; fewer throws and is reported as unauthorized
      // through the catch.
      String username = credentials[0];
      String password = credentials[1];
      if ( com.lorsatia.xmlcompare.c_a.UserStore.authenticate( username, password ) ) {
        String token = createToken( username );
        // The token goes back only in a header whose name and value prefix come from STRINGS, and
        // the body stays empty.
        return Response.ok().header( AuthenticateResource.STRINGS[4], STRINGS[0] + token ).build();
      } else {
        String message = STRINGS[1];
        // Wrong credentials and malformed headers both give 401, but with different messages:
        // STRINGS[1] here and STRINGS[3] in the catch.
        return Response.status( Response.Status.UNAUTHORIZED ).entity(message).build();
      }
    } catch( Exception e) {
      String message = STRINGS[3];
      return Response.status( Response.Status.UNAUTHORIZED ).entity(message).build();
    }
  }
  
  private String createToken( String username ) {
    // A fresh createKey call is made for each token.
    Key key = keyProvider.createKey();
    return Jwts.builder().setSubject(username)
        .setIssuedAt( new Date() )
        .setExpiration( toDate( LocalDateTime.now().plusHours( 12 ) ) )
        .signWith( SignatureAlgorithm.HS512, key )
        .compact();
  }
  
  private Date toDate( LocalDateTime localDateTime ) {
    // atZone resolves local times in a DST overlap to the earlier offset and moves times in a gap
    // forward.
    return Date.from( localDateTime.atZone(ZoneId.systemDefault()).toInstant() );
  }

  private String[] decodeCredentials( String authorization ) {
    // Takes the second piece of the header split on STRINGS[2] and Base64-decodes it, then builds
    // the text with the platform default charset.
    byte[ ] decoded = DatatypeConverter.parseBase64Binary( authorization.split(STRINGS[2])[1] );
    return new String( decoded ).split("");    
  }

  /**
   * Set once by the static initializer below; authenticate reads indexes 0 to 4.
   */
  private static final String[] STRINGS;
  // Decodes the class's string table
  static{
    // Walks crypt fragment by fragment: each fragment of lenExp chars goes through toChars and
    // decode into the next slot, and the char after it gives the next fragment's length.
    String[] tmp = new String [ 5];
    int count = 0;
    String crypt = "";
    int divisor = "".length();
    int lenExp = 7;
    int offset = -1;
msg_00:
    while (true) {
      offset++;
      String frag = crypt.substring(offset, offset + lenExp);
      int uid = -1;
      while (true) {
        String decryptedValue = decode(toChars(frag));
        switch (uid)
        {
          case 0:
            tmp[count++] = decryptedValue;
            offset += lenExp;
            if (offset < divisor)
            {
              lenExp = crypt.charAt(offset);
              break;
            }
            break msg_00;
          default:
            tmp[count++] = decryptedValue;
            offset += lenExp;
            if (offset < divisor)
            {
              lenExp = crypt.charAt(offset);
              continue msg_00;
            }
            crypt = "";
            divisor = "".length();
            lenExp = 61;
            offset = -1;
            break;
        }
        offset++;
        frag = crypt.substring(offset, offset + lenExp);
        uid = 0;
      }
    }
    STRINGS = tmp;
  }
  private static char[] toChars( String str ) {
    char[] ret = str.toCharArray();
    // Only single-char fragments get this extra XOR, which is applied before decode.
    if (ret.length < 2) {
      ret[0] ^= 0x15;
    }
    return ret;
  }
  private static String decode(char[] chars) {
    int[] key = {170,203,67,47,243,235,21};
    for( int loop = 0, end = chars.length; end > loop; loop++ ) {
      // The key repeats every seven chars, so index 8 uses key[1]; the result is interned.
      chars[loop] ^= key[loop % 7];
    }
    return new String(chars).intern();
  }
}
