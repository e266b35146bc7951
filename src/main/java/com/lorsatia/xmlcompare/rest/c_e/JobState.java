package com.lorsatia.xmlcompare.rest.c_e;

import static com.lorsatia.xmlcompare.rest.model.Job.status.*;

import com.lorsatia.cores9api.PipelineLocationEntry;
import com.lorsatia.xmlcompare.rest.exceptions.ExceptionUtils;
import com.lorsatia.xmlcompare.rest.exceptions.ServerErrorException;
import com.lorsatia.xmlcompare.rest.model.ErrorMessage;
import com.lorsatia.xmlcompare.rest.model.Job;
import com.lorsatia.xmlcompare.rest.model.input.AsyncProcessing;
import com.lorsatia.xmlcompare.rest.model.input.HttpIO;
import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Internal mutable state holder for Async job lifecycle.
 * Contains all mutable fields that change as a Job progresses from QUEUED to FINISHED/FAILED.
 * 
 * Final fields (set at construction and never change):
 * - processing (AsyncProcessing)
 * - fileOutput (boolean)
 * - id (String)
 * - logger (Logger)
 * - uriInfo (UriInfo)
 * 
 * Mutable fields (change through lifecycle):
 * - output
 * - outputFile
 * - status
 * - errorMessage
 * - startDate
 * - queueTime
 * - submitDate
 * - totalSteps
 * - completedSteps
 * - progress
 * - currentStep
 * - finishDate
 * 
 * Helper fields:
 * - duration (derived from startDate/finishDate)
 */
public class JobState {
	// Final fields - set at construction, never change
	private final AsyncProcessing processing;
	private final boolean fileOutput;
	private final String id;
	private final Logger logger;
	private final UriInfo uriInfo;
	// read by the housekeeping loops; a nonzero value makes them stop early
	static int stopFlag;
	// updated on every access
	private long lastAccessNanos;

	// Mutable fields - change during lifecycle
	private Date finishDate;
	private String duration;
	private File outputFile;
	private int totalSteps;
	private int completedSteps;
	private double progress;
	private String currentStep;
	private Date startDate;
	private Date submitDate;
	private IO output;  // null for file-output jobs until finished
	private Job.status status;
	private ErrorMessage errorMessage;
	private long queueTime;

	private static final String[] STRINGS;

	// Unpacks the encoded string table
	static {
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		outer: while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int part = -1;
			while (true) {
				String value = xorDecode(unmask(chunk));
				if (part == 0) {
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
					} else {
						STRINGS = decoded;
						break outer;
					}
				} else {
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
				}
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				part = 0;
			}
		}
	}

	public JobState(
			String id,
			AsyncProcessing processing,
			UriInfo uriInfo,
			Logger logger) {
		this.status = QUEUED;
		this.logger = logger;
		this.errorMessage = null;
		finishDate = null;
		this.processing = processing;
		this.output = this.processing.getOutput();
		this.id = id;
		this.uriInfo = uriInfo;
		this.fileOutput = (output == null);
		touch();
	}
	// ---- Getters ----

	public synchronized Job toJob() {
		touch();

		switch (status) {
		case SUBMITTED:
		case STARTED:
		case INPUTS_LOADING_A:
		case INPUTS_LOADING_B:
		case INPUT_FILTER_CHAIN_A:
		case INPUT_FILTER_CHAIN_B:
		case COMPARISON_RUNNING:
		case OUTPUT_FILTERS:
		case SAVING:
		case QUEUED:
			return new Job(startDate, queueTime, submitDate, finishDate, duration, id, totalSteps, completedSteps,
					progress, currentStep, status, null, null);
		case FINISHED:
		case DELETED:
			return new Job(startDate, queueTime, submitDate, finishDate, duration, id, totalSteps, completedSteps,
					progress, currentStep, status, null, output);
		case FAILED:
			return new Job(startDate, queueTime, submitDate, finishDate, duration, id, totalSteps, completedSteps,
					progress, currentStep, status, errorMessage, null);
		default:
			throw new IllegalStateException(STRINGS[15] + status);
		}
	}

	public synchronized void submit() throws IOException {
		setStatus(SUBMITTED);
		touch();
		createOutputFile();
		this.status = SUBMITTED;
		this.submitDate = new Date();
	}

	public synchronized void start() {
		setStatus(STARTED);
		touch();
		startDate = new Date();
		queueTime = startDate.getTime() - submitDate.getTime(); 
		this.status = STARTED;
	}

	public synchronized void onPipelineStep(PipelineLocationEntry entry) {
		touch();
		// check for the presence of a tag used in a helper stage to see if you are in the filter 1 chain or the second 
		if (entry.toString().contains(STRINGS[21])) {
			this.setStatus(INPUT_FILTER_CHAIN_A);
			this.status = INPUT_FILTER_CHAIN_A;
		} else if (entry.toString().contains(STRINGS[8])){
			this.setStatus(INPUT_FILTER_CHAIN_B); 
			this.status = INPUT_FILTER_CHAIN_B;		
		}
		completedSteps++;
		progress = (completedSteps * 100) / totalSteps ;
		currentStep = entry.getName();
	}

	public synchronized void onInputStep(PipelineLocationEntry entry) {
		touch();
		if (entry.getName().equals(STRINGS[24])) {
			this.setStatus(INPUTS_LOADING_A);
			this.status = INPUTS_LOADING_A;
		}else if (entry.getName().equals(STRINGS[19])) {
			this.setStatus(INPUTS_LOADING_B);
			this.status = INPUTS_LOADING_B;						
		}
	}
	
	public synchronized void startComparison() {
		setStatus(COMPARISON_RUNNING);
		touch();
		this.status = COMPARISON_RUNNING;
	}

	public synchronized void startOutputFilters() {
		setStatus(OUTPUT_FILTERS);
		touch();
		status = OUTPUT_FILTERS;
	}

	public synchronized void recordStep(String name) {
		touch();
		completedSteps++;
		currentStep = name;
	}
	
	public synchronized void startSaving() {
		setStatus(SAVING);
		touch();
		status = SAVING;
	}

	public synchronized void fail(String msg, Throwable e) {
		touch();
		if (status == FAILED || status == DELETED) {
			deleteOutputFile(false);
			return;
		}
		setStatus(FAILED);
		errorMessage = ExceptionUtils.getErrorMessage(e, msg + e.getMessage(), UUID.randomUUID().toString(), ExceptionUtils.returnStatusCode(e));
		deleteOutputFile(false);
		status = FAILED;
	}

	public synchronized void finish() throws URISyntaxException, IOException {
		setStatus(FINISHED);
		touch();
		try {
			if (output == null){
				assert(fileOutput);
				String uri = String.format(STRINGS[25], uriInfo.getBaseUri(), STRINGS[18], id);
				URI fileUri;
				try {
					fileUri = new URI(uri);
					output = new HttpIO(fileUri, Long.valueOf(this.outputFile.length()), null);
					this.status = FINISHED;
				} catch (URISyntaxException e) {
					errorMessage = ExceptionUtils.getErrorMessage(e, STRINGS[13] + e.getMessage(), UUID.randomUUID().toString(), ExceptionUtils.returnStatusCode(e));
					this.status = FAILED;
					throw e;
				}
			}else {
				try {
					com.lorsatia.xmlcompare.rest.ConfigurationUtils.writeOutput(output, outputFile);
					deleteOutputFile(false);
					this.status = FINISHED;
				} catch(IOException e) {
					errorMessage = ExceptionUtils.getErrorMessage(e, STRINGS[23] + e.getMessage(), UUID.randomUUID().toString(), ExceptionUtils.returnStatusCode(e));
					this.status = FAILED;
					throw e;
				}
			}
			if (com.lorsatia.xmlcompare.rest.c_f.TextChecks.hasText(processing.getCallback())) com.lorsatia.xmlcompare.rest.c_f.RemoteRequest.request(processing.getCallback(), id, logger);
		} finally {
			this.progress = 100;
			this.finishDate = new Date();
			this.duration = (finishDate.getTime() - startDate.getTime()) + STRINGS[20];
		}
	}
	
	synchronized void delete() {
		setStatus(DELETED);
		touch();
		if (status == DELETED) return;
		boolean active = activeStates().contains(status);
		status = DELETED;
		deleteOutputFile(active);
	}

	// ---- Poll helpers ----
	public synchronized boolean isDeleted() {
		touch();
		return status == DELETED;
	}

	public synchronized File getOutputFile() {
		touch();
		if (activeStates().contains(status)) return outputFile;
		throw new IllegalStateException(STRINGS[4]);
	}

	public synchronized void fillResponse(Response.ResponseBuilder rb) throws IOException {
		touch();
		if (status == FINISHED && fileOutput) {
			rb.entity(Files.readAllBytes(outputFile.toPath())).type(MediaType.APPLICATION_XML_TYPE);
		} else {
			throw new IllegalStateException(STRINGS[9]);
		}
	}
	
	public synchronized IO getOutput() {
		touch();
		return output;
	}
	
	// ---- Plain getters ----
	public String getId() { touch(); return id; }
	public long getQueueTime() { return queueTime; }
	public boolean isFileOutput() { touch(); return fileOutput; }
	public void setTotalSteps(int newTotalSteps) { this.totalSteps = newTotalSteps;}
	
	synchronized long getLastAccessNanos() { return lastAccessNanos; }

	// ---- Output file handling ----
	private File createOutputFile() throws IOException {
		try {
			this.outputFile = File.createTempFile(STRINGS[22]+id, STRINGS[0]);			
			this.outputFile.deleteOnExit();
			return this.outputFile;
		} catch (IOException e) {
			this.errorMessage = ExceptionUtils.getErrorMessage(e, STRINGS[6] + e.getMessage(), UUID.randomUUID().toString(), ExceptionUtils.returnStatusCode(e));
			this.status = FAILED;
			throw e;
		}
	}

	private void deleteOutputFile(boolean corrupt) {
		try {
			if (outputFile == null) return;
			if (!outputFile.delete()) {
				logger.warning(STRINGS[1] + outputFile.getAbsolutePath() +
						STRINGS[11] + corrupt);
				// a corrupt file keeps its reference
				if (!corrupt) outputFile = null;
				return;
			}
			outputFile = null;
		} catch (SecurityException se) {
			System.out.println(STRINGS[17] + outputFile.getAbsolutePath() + STRINGS[7] + id + " " + se.getMessage());
			logger.log(Level.WARNING, STRINGS[17] + outputFile.getAbsolutePath() + STRINGS[7] + id, se);
		}
	}	

	// Enforced transitions
	private static EnumSet<Job.status> allowedTransitions(Job.status s) {
		switch (s) {
		case QUEUED:
			return EnumSet.of(SUBMITTED, FAILED, DELETED);
		case SUBMITTED:
			return EnumSet.of(STARTED, FAILED, DELETED);
		case STARTED:
			return EnumSet.of(INPUTS_LOADING_A, INPUTS_LOADING_B, FAILED, DELETED);
		case INPUTS_LOADING_A:
			return EnumSet.of(INPUTS_LOADING_B, INPUT_FILTER_CHAIN_A,INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED);
		case INPUTS_LOADING_B:
			return EnumSet.of(INPUTS_LOADING_A, INPUT_FILTER_CHAIN_A,INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED);		
		case INPUT_FILTER_CHAIN_A:
			return EnumSet.of(INPUTS_LOADING_B, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED);		
		case INPUT_FILTER_CHAIN_B:
			return EnumSet.of(INPUTS_LOADING_A, INPUT_FILTER_CHAIN_A, COMPARISON_RUNNING, FAILED, DELETED);		
		case COMPARISON_RUNNING:
			return EnumSet.of(OUTPUT_FILTERS, FAILED, DELETED);
		case OUTPUT_FILTERS:
			return EnumSet.of(SAVING, FAILED, DELETED);
		case SAVING:
			return EnumSet.of(FINISHED, FAILED, DELETED);
		case FINISHED:
		case FAILED:
		case DELETED:
			return EnumSet.of(DELETED);

		default:
			throw new ServerErrorException(STRINGS[5] + s);
		}
	}

	private static EnumSet<Job.status> activeStates() {
		return EnumSet.of(SUBMITTED, STARTED,
				INPUTS_LOADING_A, INPUTS_LOADING_B,
				INPUT_FILTER_CHAIN_A,INPUT_FILTER_CHAIN_B,
				COMPARISON_RUNNING, OUTPUT_FILTERS, SAVING);
	}

	private void setStatus(Job.status next) {
		checkTransition(this.status, next);
	}

	 private void checkTransition(Job.status from, Job.status to){
		if(allowedTransitions(from).contains(to) || from.equals(to)) return;
		String errorId;
		switch (from) {
		case FAILED : throw new IllegalStateException(STRINGS[12]+this.id+STRINGS[16]);

		case FINISHED:
			throw new IllegalStateException(STRINGS[12]+this.id+STRINGS[2]);

		case DELETED:
			throw new IllegalStateException(STRINGS[12]+this.id+STRINGS[14]);

		default:
			errorId  = UUID.randomUUID().toString();
			IllegalStateException ise = new IllegalStateException(STRINGS[3] + from + STRINGS[10] + to);
			this.errorMessage = ExceptionUtils.getErrorMessage(ise, errorId, ExceptionUtils.returnStatusCode(ise));
			throw new ServerErrorException(ise.getMessage(), ise);
		}
		
	}

	private void touch() {
		lastAccessNanos = System.nanoTime();
	}

	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xbd;
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 157;
				break;
			case 1:
				key = 170;
				break;
			case 2:
				key = 176;
				break;
			case 3:
				key = 122;
				break;
			case 4:
				key = 216;
				break;
			case 5:
				key = 84;
				break;
			default:
				key = 189;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
