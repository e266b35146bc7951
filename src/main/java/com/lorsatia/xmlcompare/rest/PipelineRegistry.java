package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.rest.c_d.ComparisonService;
import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.lorsatia.xmlcompare.rest.model.Pipeline;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class PipelineRegistry {

  
  /**
   * Maps user facing names of pipelines to filesystem filenames of those pipelines.
   * The filesystem names are either filesystem paths or classpath resource paths.
   */
  public static Map<String, String> registry;

  
/**
 * Loads the registered classpath pipelines and the pipelines found in the directory
 * the code runs from into the pipelines registry.
 */
  static synchronized void loadPipelines() {
      
      File here = null;
      try {
          //work out where the code is running from
          URL location = ComparisonService.class.getProtectionDomain().getCodeSource().getLocation();
          URI uri = new URI(location.getPath());
          here = new File(uri.getPath());
          
        } catch (SecurityException | URISyntaxException | NullPointerException  e) {
          // the location stays unknown
        }
      
      try {
          final Map<String, Pipeline> pipelines = SessionManager.getPipelines();
          
          
          // unless the system property is true, load the registered classpath pipelines first
          if ( !Boolean.parseBoolean(System.getProperty(strings[2], strings[3])) ) {
                for (String pipeName : registry.values()) {
                   URL resource = Main.class.getResource(pipeName);
                    if ( resource != null ) {
                      createPipeline( pipeName, resource, pipelines);
                    }
                
                }
          }
          assert  here != null;
          
          final File dir = here.getPath().endsWith(strings[1]) ? here.getParentFile() : here;
            
          final File[] files = dir.listFiles(new PipelineFileFilter());
          assert files != null;

          for (File f : files) {
            URL url = f.toURI().toURL();
            ConfigurationPool pipeline = createPipeline(f.getPath(), url, pipelines);
              
            registry.put(pipeline.getId(), f.getAbsolutePath()); 
          }
          if (pipelines.size() == 0) {
            throw new ServerErrorException(strings[4]);
          }
        } catch (IOException e) {
          throw new ServerErrorException(e.getMessage(), e);
        }
    }

  private static ConfigurationPool createPipeline(final String pipeName, final URL resource ,final Map<String, Pipeline> pipelines)
      throws IOException {
    ConfigurationPool pipeline;
    final ArrayList included = new ArrayList<>();
    if (pipeName.endsWith(strings[6])) {
      pipeline = new DXPConfigurationPool(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getPoolSize()));
    } else if (pipeName.endsWith(strings[0])) {
      pipeline = new DCPConfigurationPool(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getPoolSize()));
    } else {
      throw new ServerErrorException(strings[5]);
    }

    pipeline.load(resource);
    pipeline.collectPipelines(pipelines, included);

    final String name = pipeline.getId();
    if (name != null) {
      SessionManager.handlers.put(name, pipeline);
    }
    return pipeline;
  }

  private static final String[] strings;
  static {
    // Decodes the string table: each packed literal holds length-prefixed chunks,
    // the length of the first chunk is given separately.
    String[] decoded = new String[7];
    int count = 0;
    String[] packed = { "", "" };
    char[] firstLengths = { '\u0004', '\u0016' };
    for (int part = 0; part < packed.length; part++) {
      String s = packed[part];
      char chunkLength = firstLengths[part];
      int index = 0;
      while (true) {
        decoded[count++] = decode(toChars(s.substring(index, index + chunkLength)));
        index += chunkLength;
        if (index >= s.length()) {
          break;
        }
        chunkLength = s.charAt(index);
        index++;
      }
    }
    strings = decoded;

    registry = new LookupTable();
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xa4;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
      case 0:
         key = 178;
         break;
      case 1:
         key = 255;
         break;
      case 2:
         key = 147;
         break;
      case 3:
         key = 88;
         break;
      case 4:
         key = 202;
         break;
      case 5:
         key = 162;
         break;
      default:
         key = 164;
         break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
