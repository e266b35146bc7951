/*
 * Tracks one asynchronous XML comparison job through a fixed lifecycle, from QUEUED through
 * submission, start, input loading, the filter chains, comparison, output filters and saving to
 * FINISHED, with FAILED and DELETED as side exits. Each lifecycle method first validates the move
 * with setStatus, which only checks it, and assigns the status itself afterwards, so a rejected
 * move throws before anything changes. A temp file created at submit holds the result. At finish
 * the result is either written to the caller's output, or kept and exposed through an HTTP output
 * so buildResponse can serve it. Most members are synchronized and call touch so last-access time
 * reflects every read.
 */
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

public class JobTracker {

	private final AsyncProcessing asyncProcessing;
	private final boolean outputNull;
	
	/**
	 * Null when the request gave no output; finish then replaces it with an HttpIO that points
	 * back at this service.
	 */
	private IO output;
	private final String jobId;
	private File tempFile;
	private final UriInfo uriInfo;
	private final Logger logger;

	private Job.status status;
	
	private Date startedDate;
	private ErrorMessage errorMessage;
	/**
	 * Milliseconds between submittedDate and startedDate, set in start.
	 */
	private long queueDuration;
	private Date submittedDate;
	private int totalSteps;
	private int completedSteps;
	/**
	 * Whole-number percentage stored as a double; finish forces it to 100.
	 */
	private double percentComplete;
	private String currentStep;
	private Date finishedDate;
	/**
	 * Refreshed by touch on nearly every call, from System.nanoTime, so only differences between
	 * readings are meaningful.
	 */
	private long lastAccessNanos;
	private String duration;

	private static final String[] messages;

	static {
		// Messages are stored XOR-encoded in two packed blocks; every entry after the first
		// of a block is prefixed by its length
		final String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 'u';
		int index = -1;
		// index starts at -1 so the first increment reaches 0; each later increment steps past the
		// length char that precedes the next entry.
		while (true) {
			index++;
			decoded[count++] = decode(toChars(packed.substring(index, index + entryLength)));
			index += entryLength;
			if (index >= packedLength)
				break;
			entryLength = packed.charAt(index);
		}
		// The second block keeps filling decoded from the current count, so its entries follow the
		// first block's in the table.
		packed = "";
		packedLength = packed.length();
		entryLength = '\u001d';
		index = -1;
		while (true) {
			index++;
			decoded[count++] = decode(toChars(packed.substring(index, index + entryLength)));
			index += entryLength;
			if (index >= packedLength)
				break;
			entryLength = packed.charAt(index);
		}
		messages = decoded;
	}

	public JobTracker(
			final String jobId, 
			final AsyncProcessing asyncProcessing, 
			final UriInfo uriInfo,
			final Logger logger) {
		status = QUEUED;
		errorMessage = null;
		finishedDate = null;
		this.asyncProcessing = asyncProcessing;
		this.output = this.asyncProcessing.getOutput();
		this.jobId = jobId;
		this.uriInfo = uriInfo;
		this.outputNull = (output == null);
		this.logger = logger;
		touch();
	}

	/** Returns a snapshot of the current progress. */
	public synchronized Job getJob() {
		touch();
		return switch (status) {
			case QUEUED -> new Job(startedDate, queueDuration, submittedDate, finishedDate, duration, jobId,
					totalSteps, completedSteps, percentComplete, currentStep, status, null, null);
			case FINISHED, DELETED -> new Job(startedDate, queueDuration, submittedDate, finishedDate, duration, jobId,
					totalSteps, completedSteps, percentComplete, currentStep, status, null, output);
			case FAILED -> new Job(startedDate, queueDuration, submittedDate, finishedDate, duration, jobId,
					totalSteps, completedSteps, percentComplete, currentStep, status, errorMessage, null);
			case SUBMITTED, STARTED, INPUTS_LOADING_A, INPUTS_LOADING_B, INPUT_FILTER_CHAIN_A, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, OUTPUT_FILTERS, SAVING ->
					new Job(startedDate, queueDuration, submittedDate, finishedDate, duration, jobId,
							totalSteps, completedSteps, percentComplete, currentStep, status, null, null);
			default -> throw new IllegalStateException(messages[4] + status);
		};
	}

	/**
	 * If createTempFile throws, it has already recorded errorMessage and set FAILED, so the
	 * SUBMITTED assignment and submittedDate are skipped.
	 */
	public synchronized void submit() throws IOException {
		setStatus(SUBMITTED);
		touch();	
		createTempFile();
		status = SUBMITTED;
		this.submittedDate = new Date();
	}

	public synchronized void start() {
		setStatus(STARTED);
		touch();
		this.startedDate = new Date();
		// Requires submit to have run first, since submittedDate must be set; for example,
		// submitted at 1000 ms and started at 1250 ms gives 250.
		this.queueDuration = startedDate.getTime() - submittedDate.getTime();
		status = STARTED;
    }

	public synchronized void updateProgress(PipelineLocationEntry plocentry) {
		touch();
		if(plocentry.toString().contains(messages[5])) { 
			setStatus(INPUT_FILTER_CHAIN_A);
			status = INPUT_FILTER_CHAIN_A;
		} else if(plocentry.toString().contains(messages[17])) {
			setStatus(INPUT_FILTER_CHAIN_B);
			status = INPUT_FILTER_CHAIN_B;
		}
		completedSteps++;
		// Integer arithmetic truncates before the value is widened to double: 1 of 3 steps gives
		// 33, not 33.33. totalSteps must be set to a non-zero value first, or the division throws
		// ArithmeticException.
		percentComplete = completedSteps * 100 / totalSteps;
		currentStep = plocentry.getName();
    }

	public synchronized void updateLoadingStatus(PipelineLocationEntry plocentry) {
		touch();
		// Names matching neither marker leave the status unchanged; the call only refreshes access
		// time.
		if(plocentry.getName().equals(messages[9])) {
			setStatus(INPUTS_LOADING_A);
			status = INPUTS_LOADING_A;
		} else if(plocentry.getName().equals(messages[6])) {
			setStatus(INPUTS_LOADING_B);
			status = INPUTS_LOADING_B;
		}
	}

	public synchronized void comparisonRunning() {
		setStatus(COMPARISON_RUNNING);
		touch();
		status = COMPARISON_RUNNING;
	}

	public synchronized void outputFilters() {
		setStatus(OUTPUT_FILTERS);
		touch();
		status = OUTPUT_FILTERS;
	}

	/**
	 * Counts the step without recomputing percentComplete, which only updateProgress and finish
	 * change.
	 */
	public synchronized void updateStep(String positionName) {
		touch();
		completedSteps++;
		this.currentStep = positionName;
	}

	public synchronized void saving() {
		setStatus(SAVING);
		touch();
		status = SAVING;
	}

	public synchronized void fail(final String message, final Throwable throwable) {
		touch();
		// A repeat failure or a failure after deletion only retries the temp file removal and
		// keeps the first recorded error.
		if (status == FAILED || status == DELETED) {
			deleteTempFile(false);
			return;
		}
		// Throws IllegalStateException if the job already FINISHED, since FINISHED may only move
		// to DELETED.
		this.setStatus(FAILED);
		final String correlationId = UUID.randomUUID().toString();
		errorMessage = ExceptionUtils.getErrorMessage(throwable, correlationId, ExceptionUtils.returnStatusCode(throwable));
		deleteTempFile(false);
		status = FAILED;
	}

	/**
	 * Allowed only from SAVING, or as a no-op from FINISHED. The finally block stamps
	 * finishedDate, percentComplete and duration even when writing fails, so startedDate must
	 * already be set.
	 */
	public synchronized void finish() throws URISyntaxException, IOException {
		setStatus(FINISHED);
		touch();
		try {
			// With no caller output the temp file is not deleted, because buildResponse later
			// reads the result from it.
			if (output == null) {
				assert outputNull;
				final String jobId = messages[1];
				// The URI is built from the format pattern at messages[1], filled with the
				// request's base URI, messages[23] and this job's id.
				final String f = String.format(jobId, uriInfo.getBaseUri(), messages[23], this.jobId);
				try {
					final URI uri = new URI(f);
					final Long outputLength = tempFile.length();
					this.output = new HttpIO(uri, outputLength, null);
					status = FINISHED;
				} catch (URISyntaxException ex) {
					final String correlationId = UUID.randomUUID().toString();
					errorMessage = ExceptionUtils.getErrorMessage(ex, messages[13] + ex.getMessage(), correlationId, ExceptionUtils.returnStatusCode(ex));
					status = FAILED;
					throw ex;
				}
			} else {
				try {
					com.lorsatia.xmlcompare.rest.ConfigurationUtils.writeOutput(output, tempFile);
					deleteTempFile(false);
					status = FINISHED;
				} catch (IOException ex) {
					final String correlationId = UUID.randomUUID().toString();
					errorMessage = ExceptionUtils.getErrorMessage(ex, messages[20] + ex.getMessage(), correlationId, ExceptionUtils.returnStatusCode(ex));
					status = FAILED;
					throw ex;
				}
			}
	
			// Notify callback if exists
			if(com.lorsatia.xmlcompare.rest.c_f.TextChecks.hasText(asyncProcessing.getCallback())) {
				com.lorsatia.xmlcompare.rest.c_f.RemoteRequest.request(asyncProcessing.getCallback(), jobId, logger); 
			}
		} finally {
			percentComplete = 100;
			finishedDate = new Date();
			final Long delta = finishedDate.getTime() - startedDate.getTime();
			final String suffix = messages[21];
			duration = delta + suffix;
		}
	}

	/**
	 * Deletion is accepted from every status, so setStatus never rejects it here.
	 */
	synchronized void delete() {
		setStatus(DELETED);
		touch();
		if (status == DELETED)
			return;
		// Must be read before status is overwritten. It tells deleteTempFile whether a file was
		// expected, which decides whether a reference survives a failed delete.
		final boolean hadFile = statusesWithFile().contains(status);
		status = DELETED;
		deleteTempFile(hadFile);
	}

	public synchronized boolean isDeleted() {
		touch();
		return status == DELETED;
	}

	public synchronized File getTempFile() {
		touch();
		// The file reference is handed out only while the job is in progress; queued and terminal
		// jobs throw IllegalStateException.
		if (!statusesWithFile().contains(status)) {
			throw new IllegalStateException(messages[0]);
		}
		return tempFile;
	}

	public synchronized void buildResponse(final Response.ResponseBuilder resOk) throws IOException {
		touch();
		if(!(status == FINISHED && outputNull)) {
			throw new IllegalStateException(messages[3]);
		}
		// Reads the whole result file into memory and sends it as application/xml.
		resOk.entity(Files.readAllBytes(tempFile.toPath())).type(MediaType.APPLICATION_XML_TYPE);
	}

	public synchronized IO getOutput() {
		touch();
		return output;
	}

	public String getJobId() {
		touch();
		return jobId;
	}

	public long getQueueDuration() {
		return queueDuration;
	}

	public boolean isOutputNull() {
		touch();
		return outputNull;
	}

	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}

	synchronized long getLastAccessNanos() {
		return lastAccessNanos;
	}

	// ---------- helpers ----------

	private File createTempFile() throws IOException {
		try {
			tempFile = File.createTempFile(messages[7] + jobId, messages[18]);
			tempFile.deleteOnExit();
		} catch (IOException ex) {
    		final String correlationId = UUID.randomUUID().toString();
    		errorMessage = ExceptionUtils.getErrorMessage(ex, messages[16] + ex.getMessage(), correlationId, 
    				ExceptionUtils.returnStatusCode(ex));
    		status = Job.status.FAILED;
    		throw ex;
		}
		return tempFile;
	}
	
	/**
	 * On a failed delete the reference is kept only when the file was expected to exist. After a
	 * SecurityException the reference is always left as it was.
	 */
	private void deleteTempFile(final boolean shouldExist) {
		try {
			if (tempFile == null)
				return;
			if (!tempFile.delete()) {
				logger.warning(messages[22] + tempFile.getAbsolutePath() + messages[19] + shouldExist);
				// keep the reference when the file was expected to exist
				if (!shouldExist)
					tempFile = null;
				return;
			}
			tempFile = null;
		} catch (SecurityException ex) {
			System.out.println(messages[11] + tempFile.getAbsolutePath() + messages[14] + jobId + " " + ex.getMessage());
			logger.log(Level.WARNING, messages[11] + tempFile.getAbsolutePath() + messages[14] + jobId, ex);
		}
	}
	
	private void checkTransition(Job.status from, Job.status to) {
		// Moving to the same status is tolerated as a no-op, so repeated lifecycle calls do not
		// throw.
		if (allowedFrom(from).contains(to))
			return;
		if (from.equals(to)) {
			// no-op; allow no-op rather than throw
			return;
		}
		switch (from) {
		case FAILED -> throw new IllegalStateException(messages[2] + jobId + messages[15]);
		case FINISHED -> throw new IllegalStateException(messages[2] + jobId + messages[12]);
		case DELETED -> throw new IllegalStateException(messages[2] + jobId + messages[8]);
		// Out-of-order moves between non-terminal statuses record errorMessage but leave status
		// unchanged, then throw ServerErrorException. For example, COMPARISON_RUNNING to SAVING is
		// rejected because it skips OUTPUT_FILTERS.
		default -> {
			final String correlationId = UUID.randomUUID().toString();
			final String msg = messages[10] + from + messages[25] + to;
			final IllegalStateException ex = new IllegalStateException(msg);
			errorMessage = ExceptionUtils.getErrorMessage(ex, correlationId, ExceptionUtils.returnStatusCode(ex));
			throw new ServerErrorException(ex.getMessage(), ex);
		}
		}
	}

	private static EnumSet<Job.status> allowedFrom(Job.status status) {
		return switch (status) {
			case QUEUED -> EnumSet.of(SUBMITTED, FAILED, DELETED);
			case SUBMITTED -> EnumSet.of(STARTED, FAILED, DELETED);
			// Filter chains are not reachable straight from STARTED, only after a loading status.
			case STARTED -> EnumSet.of(INPUTS_LOADING_A, INPUTS_LOADING_B, FAILED, DELETED);
			case INPUTS_LOADING_A -> EnumSet.of(INPUTS_LOADING_B, INPUT_FILTER_CHAIN_A, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED); 
			case INPUTS_LOADING_B -> EnumSet.of(INPUTS_LOADING_A, INPUT_FILTER_CHAIN_A, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED); 
			case INPUT_FILTER_CHAIN_A -> EnumSet.of(INPUTS_LOADING_B, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, FAILED, DELETED);
			case INPUT_FILTER_CHAIN_B -> EnumSet.of(INPUT_FILTER_CHAIN_A, COMPARISON_RUNNING, FAILED, DELETED);
			case COMPARISON_RUNNING -> EnumSet.of(OUTPUT_FILTERS, FAILED, DELETED);
			case OUTPUT_FILTERS -> EnumSet.of(SAVING, FAILED, DELETED);
			case SAVING -> EnumSet.of(FINISHED, FAILED, DELETED);
			case FINISHED, FAILED, DELETED -> EnumSet.of(DELETED); // terminal-only moves
			default -> throw new ServerErrorException(messages[24] + status);
		};
	}
	
	/**
	 * Excludes QUEUED, because no file exists before submit, and excludes the terminal statuses.
	 */
	private static EnumSet<Job.status> statusesWithFile() {
		return EnumSet.of(SUBMITTED, STARTED, INPUTS_LOADING_A, INPUTS_LOADING_B, INPUT_FILTER_CHAIN_A, INPUT_FILTER_CHAIN_B, COMPARISON_RUNNING, OUTPUT_FILTERS, SAVING);
	}

	private void setStatus(final Job.status status) {
		checkTransition(this.status, status);
	}

	private void touch() {
		lastAccessNanos = System.nanoTime();
	}

	/**
	 * A one-char array gets an extra XOR with a fixed value before decode; longer arrays are
	 * returned unchanged.
	 */
	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of seven fixed keys chosen by its index modulo 7; the result is
	 * interned.
	 */
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key = switch (i % 7) {
				case 0 -> 186;
				case 1 -> 124;
				case 2 -> 232;
				case 3 -> 94;
				case 4 -> 169;
				case 5 -> 25;
				default -> 29;
			};
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
