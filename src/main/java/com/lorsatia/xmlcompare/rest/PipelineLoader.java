package com.lorsatia.xmlcompare.rest;

import com.lorsatia.xmlcompare.rest.c_d.c_a;
import com.lorsatia.xmlcompare.rest.c_e.c_f;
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

	public static Map<String,String> resources;

	
	static synchronized void load() {
		int flag = c_r.c_a;
		
		File pipelineDirOrExtension;
		
		try {
			URL thisJarLoc = c_a.class.getProtectionDomain().getCodeSource().getLocation() ;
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
			
			Map<String, Pipeline> types = c_f.c_a();
			URL url;
			c_l pipelineLoader;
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
			if(pipelineDirOrExtension.getPath().endsWith(strings[0])) {
				pipelineDirOrExtension = pipelineDirOrExtension.getParentFile();
			}
			// load the pipeline files found next to the code source
			File[] files = pipelineDirOrExtension.listFiles(new PipelineFileFilter());
			assert files != null;
			for (File pipeline : files) {
				url = pipeline.toURI().toURL();
				 pipelineLoader = createLoader(pipeline.getPath(), url, types);				
				resources.put(pipelineLoader.c_b(), pipeline.getAbsolutePath());
			}
			// check if we have no implementations
			if(types.size() == 0)
				throw new ServerErrorException(strings[2]);
		}
		catch (IOException e) {
			throw new ServerErrorException(e.getMessage(), e);
		}
		if (IO.c_a != 0) c_r.c_a = flag + 1;
	}
	
	private static c_l createLoader(String module, URL url,
			Map<String, Pipeline> types) throws IOException {
		
		final List<Class<?>> moduleTypes = new ArrayList<Class<?>>();
		final c_l pipelineLoader;
		if(module.endsWith(strings[3])) {
			pipelineLoader = new c_n(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.c_a.c_k.c_g()));
		} 
		else if(module.endsWith(strings[1])) {
			pipelineLoader = new c_m(Integer.parseInt(com.lorsatia.xmlcompare.rest.c_a.c_a.c_k.c_g()));	
		} else {
			throw new ServerErrorException(strings[4]);
		}
		pipelineLoader.c_a(url);
		pipelineLoader.c_a(types, moduleTypes);
		String id = pipelineLoader.c_b();
		if (id != null) {
					c_f.c_c.put(id, pipelineLoader);
		}
		return pipelineLoader;
	}

	private static final String[] strings = new String[7];
	static {
		int count = unpack("", 4, 0);
		unpack("", 23, count);
		resources = new c_t();
	}

	// each packed chunk is followed by the length of the next one
	private static int unpack(String packed, int length, int count) {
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
