package com.lorsatia.xmlcompare.rest.c_d;

import com.lorsatia.c_b.c_j;
import com.lorsatia.core.ComparatorInstantiationException;
import com.lorsatia.core.FeatureNotRecognizedException;
import com.lorsatia.core.FeatureSettingNotSupportedException;
import com.lorsatia.core.FilterClassIncompatibilityException;
import com.lorsatia.core.FilterClassInstantiationException;
import com.lorsatia.core.FilterConfigurationException;
import com.lorsatia.core.FilterParameterizationException;
import com.lorsatia.core.NonUniqueParameterNameException;
import com.lorsatia.core.ParameterValueConflict;
import com.lorsatia.core.ParserInstantiationException;
import com.lorsatia.core.PropertyNotRecognizedException;
import com.lorsatia.core.UnknownParameterException;
import com.lorsatia.cores9api.ComparisonException;
import com.lorsatia.cores9api.ConditionalFilterXPathException;
import com.lorsatia.cores9api.DCPConfiguration;
import com.lorsatia.cores9api.DXPConfigurationS9;
import com.lorsatia.cores9api.DocumentComparator;
import com.lorsatia.cores9api.DynamicPDFormatException;
import com.lorsatia.cores9api.FilterProcessingException;
import com.lorsatia.cores9api.LicenseException;
import com.lorsatia.cores9api.PDAdvancedConfigException;
import com.lorsatia.cores9api.PDFilterConfigurationException;
import com.lorsatia.cores9api.PipelineLoadingException;
import com.lorsatia.cores9api.PipelineSerializationException;
import com.lorsatia.cores9api.PipelinedComparatorS9;
import com.lorsatia.cores9api.usage.DatabaseWriter;
import com.lorsatia.xmlcompare.rest.c_e.JobState;
import com.lorsatia.xmlcompare.rest.c_e.SessionManager;
import com.lorsatia.xmlcompare.rest.ConfigurationUtils;
import com.lorsatia.xmlcompare.rest.CancellableProgressListener;
import com.lorsatia.xmlcompare.rest.PipelineRegistry;
import com.lorsatia.xmlcompare.rest.UsageRecorder;
import com.lorsatia.xmlcompare.rest.exceptions.BadRequestException;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.lorsatia.xmlcompare.rest.model.Parameter;
import com.lorsatia.xmlcompare.rest.model.Pipeline;
import com.lorsatia.xmlcompare.rest.model.input.AzureBlobIO;
import com.lorsatia.xmlcompare.rest.model.input.BooleanInputParameter;
import com.lorsatia.xmlcompare.rest.model.input.Comparison;
import com.lorsatia.xmlcompare.rest.model.input.FileIO;
import com.lorsatia.xmlcompare.rest.model.input.HttpIO;
import com.lorsatia.xmlcompare.rest.model.input.IO;
import com.lorsatia.xmlcompare.rest.model.input.InputParameter;
import com.lorsatia.xmlcompare.rest.model.input.StringInputParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.xml.sax.InputSource;

public class ComparisonService {
	
	private static final String[] STRINGS;

	// decodes the masked string table
	static {
		String[] decoded = new String[20];
		int count = unpack("", '\u0007', decoded, 0);
		unpack("", '\u0014', decoded, count);
		STRINGS = decoded;
	}

	private boolean usageEnabled = false;
	private Set<String> excludedNames;
	{
	  excludedNames = new HashSet<>();
	  excludedNames.add(STRINGS[9]);
	  excludedNames.add(STRINGS[18]);
	  excludedNames.add(STRINGS[12]);
	  excludedNames.add(STRINGS[7]);
	}

	private static long[] emptyLongs = new long[0];
	private UsageRecorder usageRecorder = null;
	
	public synchronized Pipeline findPipeline(final String pipelineId) {

		Pipeline pipeline = SessionManager.getPipelines().get(pipelineId);
		if (pipeline != null && pipeline.getLinks() != null) {
			pipeline.getLinks().clear();
		}
		return pipeline;
	}
	
	public synchronized List<Pipeline> getPipelines()  {
		
		Map<String, Pipeline> pipelinesMap = SessionManager.getPipelines();
		
		for (Map.Entry<String, Pipeline> entry : pipelinesMap.entrySet()) {
		  if (entry.getValue().getLinks() != null) {
			  entry.getValue().getLinks().clear();
		  }
		}
		return new ArrayList<Pipeline>(pipelinesMap.values());
	}
	
	public void validateInputs(final Comparison comparison) {
		List<String> errors = new ArrayList<String>();
		
	    errors.add(ConfigurationUtils.checkReadable(comparison.getInputA(), STRINGS[0]));
	    errors.add(ConfigurationUtils.checkReadable(comparison.getInputB(), STRINGS[19]));
	    
	    if (comparison.getCatalog() != null) {
	    	errors.add(ConfigurationUtils.checkReadable(comparison.getCatalog(), STRINGS[13]));
	    }

	    List<String> validationErrors = errors
	    		  .stream()
	    		  .filter(Objects::nonNull)
	    		  .collect(Collectors.toList());
	    		  
	    if (validationErrors.size() > 0) {
	    	String errMsg = String.join(STRINGS[4], validationErrors);
	    	throw new BadRequestException(STRINGS[5] + errMsg);
	      }
	    }
	
	public synchronized void runInBackground(final String pipelineId,
											  final Comparison comparison, 
											  final UriInfo uri, 
											  final JobState reporter) {
		
		Callable<Void> task = () -> {
			compareToFile(pipelineId, comparison, reporter, uri);
			return null;
	    };
	    Future<Void> future = com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.submitVoid(task);
	    SessionManager.registerFuture(reporter.getId(), future);
	}
	
	public String compare(final String pipelineId, final Comparison comparison, final UriInfo uri) {
		Callable<String> task = () -> {
			return compareToString(pipelineId, comparison, uri); 
		};
    
	    Future<String> future = com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.submitString(task);
	    try {
	      return future.get();
	    } catch (InterruptedException ex) {
	      throw new ServerErrorException(ex.getMessage(), ex);
	    } catch (ExecutionException ex) {
	      Throwable cause = ex.getCause();
	      if (cause instanceof BadRequestException) {
	        throw (BadRequestException) cause;
	      } else {
	        throw new BadRequestException(cause.getMessage(), cause);
	      }
	    }
	}

	private String compareToString(final String pipelineId, final Comparison comparison, final UriInfo uri) {
		StringWriter output = new StringWriter();
		
		doCompare(pipelineId, comparison, output, null, uri);
	    return output.toString();
	}

	private void compareToFile(final String pipelineId, final Comparison comparison,
								final JobState reporter, final UriInfo uri) {
		try {
			reporter.submit();
			try (Writer output = new FileWriter(reporter.getOutputFile())) {
				doCompare(pipelineId, comparison, output, reporter, uri);
			}
		} catch (IOException ex) {
			reporter.fail(STRINGS[2], ex);
			throw new ServerErrorException(ex.getMessage(), ex);
		}
	}

	  private void doCompare(final String pipelineId, final Comparison comparison,
			  				final Writer output, final JobState reporter, final UriInfo uri) {

		if (com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getName() != null) {
			usageRecorder = new UsageRecorder(new DatabaseWriter());
			usageEnabled = true;
		}
		    
		boolean showProgress = comparison.getProcessing() != null;
		
		try {
						
			CatalogManager catalogManager = null;
			IO catalog = comparison.getCatalog();
			List<InputParameter> properties = comparison.getConfigurationParameters();
			
			if (catalog != null) {
				catalogManager = new CatalogManager();
				
				catalogManager.setUseStaticCatalog(false);
		        	  
				if (catalog instanceof HttpIO) {
		        	  catalogManager.setCatalogFiles(((HttpIO) catalog).getInputUri().toString());

				} else if (catalog instanceof FileIO) {
		        	  catalogManager.setCatalogFiles(((FileIO) catalog).getPath());
		    	} else {
		        	  catalogManager.setCatalogFiles(catalog.toString());
		        }
		          // do not complain about a missing CatalogManager properties file
		             catalogManager.setIgnoreMissingProperties(true);
			}
			
			Pipeline pipeline = findPipeline(pipelineId);
			String pipelineFileName = PipelineRegistry.registry.get(pipeline.getId());
			
			if (properties != null) {
				Map<String, Parameter> map = new HashMap<String, Parameter>();

				for (Parameter p : pipeline.getConfigurationParameter()) {
					map.put(p.getName(), p);
				}
				
				for (InputParameter p : properties) {
					if (map.get(p.getName()) == null) {
						final String msg = STRINGS[8] + p.getName() + STRINGS[6] + pipelineId;
						final Exception ex1 = new Exception(msg);
						throw new BadRequestException(ex1.getMessage(), ex1);
					}
				}
			}

			URL resource = getClass().getResource(pipelineFileName);
			
			if (resource == null) {
				  resource = new File(pipelineFileName).toURI().toURL();
			}
		      
			InputStream in1 = resource.openStream();
			InputSource dxpConfigInSrc = new InputSource(in1);
		      
			dxpConfigInSrc.setSystemId(resource.toString().replace(STRINGS[16], STRINGS[3]));
			in1.close();
			
			
			Map<String, Boolean> booleanParams = new HashMap<String, Boolean>();
			  Map<String, String> stringParams = new HashMap<String, String>();
			  
			  if (properties != null) {
			      for (InputParameter property : properties) {
			        if (property.getClass().equals(BooleanInputParameter.class)) {
			            booleanParams.put(property.getName(), ((BooleanInputParameter)property).getValue());
			        } else if (property.getClass().equals(StringInputParameter.class)) {
			            stringParams.put(property.getName(), ((StringInputParameter)property).getValue());
			        } else {
			        	Exception ex = new Exception(STRINGS[14]);
			            throw new BadRequestException(ex.getMessage(), ex);
			        }
			      }
			  }

			  InputSource inputA = ConfigurationUtils.toInputSource(comparison.getInputA());
			  InputSource inputB = ConfigurationUtils.toInputSource(comparison.getInputB());
			  
			  if (pipelineFileName.endsWith(STRINGS[15])) {
				  DXPConfigurationS9 conf = null;
				  PipelinedComparatorS9 pipelineComparator = null;
				  CancellableProgressListener progressListener = null;
				  
				  try {
					  conf = (DXPConfigurationS9) SessionManager.handlers.get(pipelineId).acquire();
					  pipelineComparator = conf.generate(booleanParams, stringParams);
					 
					  if (showProgress) {
						  reporter.start();  
						  progressListener = new CancellableProgressListener(reporter);
					      pipelineComparator.addProgressListener(progressListener);
					    }
					    if (catalogManager != null) {
					      CatalogResolver eR = new CatalogResolver(catalogManager);
					      pipelineComparator.setEntityResolver(eR);
					    }
					    // setup the usage logging
					    if (usageEnabled) {
					    	pipelineComparator.c_a(usageRecorder);
					    	usageRecorder.putBooleanOption(showProgress);
					    	if (reporter != null) {
					    		usageRecorder.putLongOption(reporter.getQueueTime()); 
					    	}
					    }
					    
					    pipelineComparator.c_a(emptyLongs, 
					                                           (c_j) com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getProperties().get(STRINGS[1]),
					                                           excludedNames);
						pipelineComparator.compare(inputA, inputB, new StreamResult(output));
						pipelineComparator.setEntityResolver(null);

						} finally {
							assert pipelineComparator != null;
							if (progressListener != null) {
								pipelineComparator.removeProgressListener(progressListener);
							}
							SessionManager.handlers.get(pipelineId).release(conf,progressListener,usageRecorder);
							
							cleanupTempFiles(comparison);
						}
				  
			  } else if (pipelineFileName.endsWith(STRINGS[10])) {
				  DCPConfiguration conf = null;
				  CancellableProgressListener progressListener = null;

				  try {
					  conf = (DCPConfiguration) SessionManager.handlers.get(pipelineId).acquire();
					  conf.setParams(booleanParams, stringParams);

					  DocumentComparator pipelineComparator = conf.getDocumentComparator();
					  if (showProgress) {
						  reporter.start();  
						  progressListener = new CancellableProgressListener(reporter);
						  pipelineComparator.addProgressListener(progressListener);
					    }

					    if (catalogManager != null) {
					      CatalogResolver entityResolver = new CatalogResolver(catalogManager);
					      pipelineComparator.setEntityResolver(entityResolver);
					    }
					    
					    // setup the usage logging
					    if (usageEnabled) {
					    	pipelineComparator.c_a(usageRecorder);
					    	usageRecorder.putBooleanOption(showProgress);
					    	if (reporter != null) {
					    	usageRecorder.putLongOption(reporter.getQueueTime()); 
					    	}
					    }
					
					    pipelineComparator.c_a(emptyLongs, 
					                                           (c_j) com.lorsatia.xmlcompare.rest.c_a.RequestService.instance.getProperties().get(STRINGS[1]),
					                                           excludedNames);

					    pipelineComparator.compare(inputA, inputB, new StreamResult(output));
					    pipelineComparator.setEntityResolver(null);
					    
					  } finally {
						  
						  SessionManager.handlers.get(pipelineId).release(conf, progressListener, usageRecorder);
						  
						  cleanupTempFiles(comparison);
					  }
				  
			  } 
			  		  
		  } catch (ParserInstantiationException | FeatureSettingNotSupportedException | IOException | 
		  ConditionalFilterXPathException | NonUniqueParameterNameException | ClassNotFoundException | 
		  UnknownParameterException | FilterParameterizationException | ComparatorInstantiationException | 
		  FilterConfigurationException | FilterClassInstantiationException | FeatureNotRecognizedException |
		  FilterClassIncompatibilityException | PipelineSerializationException | DynamicPDFormatException |
		  FilterProcessingException | LicenseException | ParameterValueConflict | 
		  PropertyNotRecognizedException | PDAdvancedConfigException | PDFilterConfigurationException | InterruptedException ex) {
			  String errID = UUID.randomUUID().toString();
			  if (showProgress) {
				  reporter.fail(STRINGS[17], ex);
			  }
			  throw new ServerErrorException(ex.getMessage(), ex, errID);
		  } catch (ComparisonException |PipelineLoadingException | BadRequestException ex) {
			Response.Status s;
			String errID = UUID.randomUUID().toString();
				
			if (ex.getMessage().contains(STRINGS[11])) {
				s = Response.Status.UNAUTHORIZED;
			} else {
        		s = Response.Status.BAD_REQUEST;
			}
			if (showProgress) {
				reporter.fail(STRINGS[17], ex);
			}
			throw new BadRequestException(ex.getMessage(), ex , s, errID);
		  }

		  if (showProgress) {
			  // failures while finishing the progress report are ignored
			  try {
				output.flush();
				reporter.finish();
			} catch (URISyntaxException e) {
			} catch (IOException e) {
			}
		  }
		  
	}

	private void cleanupTempFiles(final Comparison comparison) {
		// CLEANUP TEMP FILE
		  if (comparison.getInputA() instanceof AzureBlobIO) {
			  ((AzureBlobIO) comparison.getInputA()).cleanupTempFile();
		  }
		  
		  if (comparison.getInputB() instanceof AzureBlobIO) {
			  ((AzureBlobIO) comparison.getInputB()).cleanupTempFile();
		  }
	}

    /**
     * Checks if the specified pipeline can be found.
     *
     * @param pipelineId the id of the pipeline.
     * @return true if the pipeline can be found.
     */
	public boolean hasPipeline(final String pipelineId)  {
		
		return SessionManager.getPipelines().containsKey(pipelineId);
	}

	// reads a run of length-prefixed chunks from the packed text into out, starting at count
	private static int unpack(final String packed, char chunkLength, final String[] out, int count) {
		int packedLength = packed.length();
		int pos = -1;
		do {
			pos++;
			out[count++] = xorDecode(unmaskShort(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			}
		} while (pos < packedLength);
		return count;
	}

	private static char[] unmaskShort(final String chunk) {
		char[] chars = chunk.toCharArray();
		// single-character chunks carry an extra mask
		if (chars.length < 2) {
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	private static String xorDecode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 215;
					break;
				case 1:
					key = 240;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 169;
					break;
				case 4:
					key = 128;
					break;
				case 5:
					key = 144;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
