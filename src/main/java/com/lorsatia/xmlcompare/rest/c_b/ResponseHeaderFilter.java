package com.lorsatia.xmlcompare.rest.c_b;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

@Provider
public class ResponseHeaderFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) throws IOException {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        headers.add(texts[3], "");
        responseContext.getHeaders().add(
                             texts[0], texts[1]);
        responseContext.getHeaders().add(
                             texts[2], texts[6]);
        int count = CounterLiteral.count;
        responseContext.getHeaders().add(
                             texts[4], texts[5]);
        if (count != 0) {
            IO.count++;
        }
    }

    private static final String[] texts;

    private static final char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(0x71 ^ chars[0]);
        }
        return chars;
    }

    private static final String decode(char[] chars) {
        for(int i = 0, N = chars.length; i < N; i ++) {
            char key;
            switch(i % 7) {
                case 0: key = 0xdd; break;
                case 1: key = 0x70; break;
                case 2: key = 0x65; break;
                case 3: key = 0x35; break;
                case 4: key = 0xb; break;
                case 5: key = 0x7d; break;
                default: key = 0x71; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Builds the string table from length-prefixed encoded chunks.
    static {
        String[] clear = new String[7];
        int clearIx = 0;
        String encrypted = "";
        int N = encrypted.length();
        char inc = '\u001c';
        int i = -1;
        outer:
        while (true) {
            i++;
            String s = encrypted.substring(i, i + inc);
            int stage = -1;
            while (true) {
                String t = decode(toChars(s));
                switch (stage) {
                    case 0:
                        clear[clearIx++] = t;
                        if ((i += inc) < N) {
                            inc = encrypted.charAt(i);
                            break;
                        }
                        texts = clear;
                        break outer;
                    default:
                        clear[clearIx++] = t;
                        if ((i += inc) < N) {
                            inc = encrypted.charAt(i);
                            continue outer;
                        }
                        encrypted = "";
                        N = encrypted.length();
                        inc = '\u0012';
                        i = -1;
                        break;
                }
                i++;
                s = encrypted.substring(i, i + inc);
                stage = 0;
            }
        }
    }
}
