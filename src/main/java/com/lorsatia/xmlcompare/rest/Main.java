package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.rest.c_a.RequestService;
import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonJaxbXMLProvider;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.ssl.SSLContextConfigurator;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.linking.DeclarativeLinkingFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Main class.
 */
public class Main {
    // Base URI the Grizzly HTTP server will listen on
    private static String serverUrl;
    
    static RequestService settings = null;

    /**
     * Starts Grizzly HTTP server exposing JAX-RS resources defined in this application.
     * @return Grizzly HTTP server.
     */
    public static HttpServer createServer() {
        settings = RequestService.create(com.lorsatia.xmlcompare.rest.c_e.ExpiryTask.DEFAULT_TIMEOUT_NANOS, com.lorsatia.xmlcompare.rest.c_e.ExpiryTask.DEFAULT_TIMEOUT_NANOS,
                TimeUnit.NANOSECONDS);
        // create a resource config that scans for JAX-RS resources and providers
        final ResourceConfig rc = new ResourceConfig()
        // Scan packages for jersey resources
        .packages(STRINGS[0])
        // Add custom properties    
        .addProperties(settings.getProperties())
        .register(new com.lorsatia.xmlcompare.rest.c_b.ResponseHeaderFilter())
        // Support for JSON
        .register(JacksonFeature.class)
        // Support for XML / JAXB annotations
        .register(JacksonJaxbXMLProvider.class)
        // Support for JSON / JAXB annotations
        .register(JacksonJaxbJsonProvider.class)
        // Link support
        .register(DeclarativeLinkingFeature.class)
        // Multipart support
        .register(MultiPartFeature.class)
        .register(new JwtFilter());

        // create and start a new instance of grizzly http server
        // exposing the Jersey application at serverUrl (with SSL if a key store is configured)
        System.out.println(STRINGS[1]);
        
        
        final int t = LoadSettings.singleLoad;
        PipelineRegistry.loadPipelines();
        if (System.getProperty(STRINGS[7]) != null && System.getProperty(STRINGS[5]) != null) {
	        serverUrl = String.format(STRINGS[3], settings.getMode());
	        
	        SSLContextConfigurator sslcc = new SSLContextConfigurator();
	        sslcc.setKeyStoreFile(System.getProperty(STRINGS[7]));
	        sslcc.setKeyStorePass(System.getProperty(STRINGS[5]));
	        		        
	        return GrizzlyHttpServerFactory.createHttpServer(URI.create(serverUrl), rc, true, new SSLEngineConfigurator(sslcc, false, false, false));
        }
        
        serverUrl = String.format(STRINGS[6], settings.getMode());
        final HttpServer httpServer = GrizzlyHttpServerFactory.createHttpServer(URI.create(serverUrl), rc);
        if (t == 0) {
            return httpServer;
        }
        IO.count = IO.count + 1;
        return httpServer;
    }

    /**
     * Main method.
     * @param args
     */
    public static void main(String[] args) {
        final HttpServer server = createServer();
        System.out.println(String.format(STRINGS[4], serverUrl));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.println();
            server.shutdown();
        }, STRINGS[2]));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    private final static String[] STRINGS;

    static {
        String[] decoded = new String[8];
        int count = unpack("", '\f', decoded, 0);
        unpack("", '%', decoded, count);
        STRINGS = decoded;
    }

    // The packed text holds consecutive segments; the first has the given length,
    // every later one is preceded by a char holding its length
    private static int unpack(final String packed, int length, String[] out, int index) {
        int pos = 0;
        while (true) {
            out[index++] = decode(unmask(packed.substring(pos, pos + length)));
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
	
    private static char[] unmask(final String enc) {
        char[] arr = enc.toCharArray();
        // strings shorter than two chars carry an extra mask on the first char
        if (arr.length < 2) {
            arr[0] ^= 6;
        }
        return arr;
    }
    
    private static String decode(final char[] val) {
        for (int i = 0; i < val.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 106; break;
                case 1: mask = 234; break;
                case 2: mask = 216; break;
                case 3: mask = 183; break;
                case 4: mask = 209; break;
                case 5: mask = 162; break;
                default: mask = 6; break;
            }
            val[i] = (char) (val[i] ^ mask);
        }
        return new String(val).intern();
    }
}
