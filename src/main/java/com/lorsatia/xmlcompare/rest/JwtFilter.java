/*
 * Each request to a @Secured resource goes through filter, which takes the token from the
 * Authorization header and passes it to signedHs512. Any failure aborts with 401 before the
 * resource runs.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.c_a.c_a.KeyProvider;

import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * Lets a request through to the secured resources only with an HS512 JWT, signed with the key that
 * the authenticate resource signs with, in its "Authorization: Bearer" header; answers 401 otherwise.
 */
@Provider
@com.lorsatia.xmlcompare.c_a.Secured
@Priority(Priorities.AUTHENTICATION)
public class JwtFilter implements ContainerRequestFilter {
    /**
     * Includes the trailing space, and startsWith is case-sensitive, so "Bearer" alone or "bearer
     * x" fails the prefix test.
     */
    private static final String BEARER = "Bearer ";

    @Override
    public void filter(ContainerRequestContext requestContext) {
        String authorization = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
        // The short-circuit order keeps substring and parsing away from null or non-Bearer
        // headers; returning without abortWith lets the request continue.
        if (authorization == null || !authorization.startsWith(BEARER)
                || !signedHs512(authorization.substring(BEARER.length()).trim())) {
            requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }

    /**
     * A fresh KeyProvider key is built on each call. Bad signatures, expired or malformed tokens,
     * and empty tokens all throw and become false. A validly signed token whose header names
     * another algorithm still fails.
     */
    private static boolean signedHs512(String token) {
        try {
            Jws<Claims> jws = Jwts.parser().setSigningKey(new KeyProvider().createKey()).parseClaimsJws(token);
            return SignatureAlgorithm.HS512.getValue().equals(jws.getHeader().getAlgorithm());
        } catch (JwtException | IllegalArgumentException e) {
            return false;
        }
    }
}
