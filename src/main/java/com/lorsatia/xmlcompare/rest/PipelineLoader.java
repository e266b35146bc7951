/*
 * Registers comparison pipelines by turning each pipeline source into a configuration pool, which
 * adds its pipelines to the shared map from SessionManager and is stored in
 * SessionManager.handlers under its id. Sources are classpath resources listed in resources,
 * unless a system property switches them off, followed by files found next to the code source of
 * ComparisonService. File-based pipelines are written back into resources. A load that leaves the
 * pipeline map empty fails with ServerErrorException.
 */
package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.rest.c_d.ComparisonService;
import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PipelineLoader {

	/**
	 * Public, static and shared: read by load for classpath resources, then extended with
	 * id-to-absolute-path entries for file pipelines.
	 */
	public static Map<String,String> resources;

	
	/**
	 * Synchronized on the class so concurrent loads do not interleave registration; the counter
	 * value is captured here and used at the end.
	 */
	static synchronized void load() {
		int flag = LoadSettings.singleLoad;
		
		File pipelineDirOrExtension;
		
		try {
			// getLocation may return null, and the NullPointerException caught below then leaves
			// the location null.
			URL thisJarLoc = ComparisonService.class.getProtectionDomain().getCodeSource().getLocation() ;
			URI thisJar = new URI(thisJarLoc.getPath());		
			pipelineDirOrExtension = new File(thisJar.getPath());
		} catch (SecurityException se) {
			pipelineDirOrExtension = null;
		} catch (URISyntaxException e) {
			pipelineDirOrExtension = null;	
		} catch (NullPointerException npe) {
			pipelineDirOrExtension = null;
		}
		
		try {
			
			Map<String, Pipeline> types = SessionManager.getPipelines();
			URL url;
			ConfigurationPool pipelineLoader;
			// Internal resources are skipped only when the property, or its default when unset,
			// parses as true; Boolean.parseBoolean ignores case.
			if(!Boolean.parseBoolean(System.getProperty(strings[5], strings[6]))) {
				// load internal resources
				for (String pipeline : resources.values()) {
					url = Main.class.getResource(pipeline);
					if(url == null) {
						continue;
					}
					createLoader(pipeline, url, types);
				}
			}
			assert pipelineDirOrExtension != null;
			// When the location ends with the strings[0] suffix, its parent directory is scanned,
			// so a single-file code source still yields a directory to list.
			if(pipelineDirOrExtension.getPath().endsWith(strings[0])) {
				pipelineDirOrExtension = pipelineDirOrExtension.getParentFile();
			}
			// load the pipeline files found next to the code source
			File[] files = pipelineDirOrExtension.listFiles(new PipelineFileFilter());
			// listFiles returns null when the path is not a directory or cannot be read; assert
			// checks only when assertions are enabled.
			assert files != null;
			for (File pipeline : files) {
				url = pipeline.toURI().toURL();
				 pipelineLoader = createLoader(pipeline.getPath(), url, types);				
				resources.put(pipelineLoader.getId(), pipeline.getAbsolutePath());
			}
			// check if we have no implementations
			if(types.size() == 0)
				throw new ServerErrorException(strings[2]);
		}
		catch (IOException e) {
			// IOException from URL conversion or pool loading is rethrown with its cause kept.
			throw new ServerErrorException(e.getMessage(), e);
		}
		// The counter is set from the value read at entry, not re-read, so a flag of 2 becomes 3;
		// it stays unchanged when IO.count is 0.
		if (IO.count != 0) LoadSettings.singleLoad = flag + 1;
	}
	
	private static ConfigurationPool createLoader(String module, URL url,
			Map<String, Pipeline> types) throws IOException {
		
		final List<Class<?>> moduleTypes = new ArrayList<Class<?>>();
		final ConfigurationPool pipelineLoader;
		if(module.endsWith(strings[3])) {
			// Pool type follows the module suffix; the pool size is parsed with Integer.parseInt,
			// so a non-numeric size throws NumberFormatException.
			pipelineLoader = new DXPConfigurationPool(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getPoolSize()));
		} 
		else if(module.endsWith(strings[1])) {
			pipelineLoader = new DCPConfigurationPool(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getPoolSize()));	
		} else {
			throw new ServerErrorException(strings[4]);
		}
		pipelineLoader.load(url);
		// moduleTypes is local and dropped on return; only additions to types persist.
		pipelineLoader.collectPipelines(types, moduleTypes);
		String id = pipelineLoader.getId();
		// A pool with a null id is not registered in handlers but is still returned.
		if (id != null) {
					SessionManager.handlers.put(id, pipelineLoader);
		}
		return pipelineLoader;
	}

	private static final String[] strings = new String[7];
	static {
		int count = unpack("", 4, 0);
		unpack("", 23, count);
		// Runs after the message table is filled.
		resources = new LookupTable();
	}

	// each packed chunk is followed by the length of the next one
	private static int unpack(String packed, int length, int count) {
		// Same chunk layout as ClassLoaderHelper.unpack: a chunk, then one char giving the next
		// chunk's length.
		int pos = 0;
		while (true) {
			strings[count++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos++);
		}
	}

	/**
	 * Same scheme as ClassLoaderHelper.decode, with a different seven-key cycle and a different
	 * extra key for one-char chunks.
	 */
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xbe;
		}
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0: key = 172; break;
				case 1: key = 24; break;
				case 2: key = 170; break;
				case 3: key = 250; break;
				case 4: key = 77; break;
				case 5: key = 218; break;
				default: key = 190; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
