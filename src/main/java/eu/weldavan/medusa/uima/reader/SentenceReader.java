/*
 * Reads a tab-separated input file line by line and turns each valid line into one CAS. The CAS
 * document text is the second field, and a SentenceInformation annotation spanning it carries the
 * first field as number and "source(date)" as source. hasNext parses one line ahead into nextLine,
 * and getNext consumes that cached line or reads one itself. A line that cannot be parsed raises
 * InvalidLineException from whichever of the two read it. The completed counter feeds getProgress.
 */
package eu.weldavan.medusa.uima.reader;

import eu.weldavan.medusa.uima.types.SentenceInformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.apache.uima.UIMA_IllegalStateException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;

public class SentenceReader extends CollectionReader_ImplBase {

	public static final String PARAM_ENCODING = "Encoding";

	public static final String PARAM_INPUT_FILE = "InputFile";

	// message file

	public static final String RESOURCE_BUNDLE_NAME = "eu.weldavan.medusa.uima.reader.messages";
	public static final String MESSAGE_KEY_NO_MORE_ELEMENTS = "SentenceReader.NoMoreElements";
	public static final String MESSAGE_KEY_INPUTFILE_NOT_FOUND = "SentenceReader.InputfileNotFound";
	public static final String MESSAGE_KEY_INVALID_INPUT = "SentenceReader.InvalidInput";

	/**
	 * Opened in initialize and closed in close. Every read goes through getNextLine.
	 */
	private Scanner scanner;
	/**
	 * One-line lookahead, where null means nothing is buffered. hasNext fills it and getNext
	 * clears it after use.
	 */
	private LineInfo nextLine;
	/**
	 * Number of CASes filled so far.
	 */
	private int completed;

	/**
	 * information about a single line
	 */
	protected static class LineInfo {
		/**
		 * The year-month-day pattern is used both to parse and to reformat, so single-digit months
		 * or days are written back zero-padded.
		 */
		private static SimpleDateFormat objFormatter = new SimpleDateFormat("yyyy-MM-dd");
		final int number;
		final String line;
		final String date;
		final String source;

		public LineInfo(int number, String line, String date, String source) {
			super();
			this.number = number;
			this.line = line;
			this.date = date;
			this.source = source;
		}

		/**
		 * parses a line of text
		 * 
		 * @param line
		 *            the line to parse
		 * @return a LineInfo object
		 * @throws InvalidLineException
		 *             if the line is no valid data line
		 */
		public static LineInfo parseLine(String line)
				throws InvalidLineException {
			// keep trailing empty fields so that an empty date or source is handled below
			String[] strSplit = line.split("\t", -1);
			// The line needs at least four fields.
			if (strSplit.length < 4) {
				// For example, a line with only three tab-separated fields ends up here. Fields
				// beyond the fourth are ignored.
				throw new InvalidLineException(line, null);
			}
			Date objDate = null;
			// A blank source or any casing of "null" becomes the literal "NULL".
			if (strSplit[3] == null || strSplit[3].trim().equals("")
					|| strSplit[3].trim().toUpperCase().equals("NULL")) {
				strSplit[3] = "NULL";
			}
			// This test uses length without trimming, so a date made only of spaces goes to parse
			// and fails as an invalid line.
			if (strSplit[2] == null || strSplit[2].length() == 0
					|| strSplit[2].trim().toUpperCase().equals("NULL")) {
				strSplit[2] = "NULL";
			} else {
				try {
					objDate = objFormatter.parse(strSplit[2].trim());
					strSplit[2] = objFormatter.format(objDate);

				} catch (ParseException e) {
					throw new InvalidLineException(line, e);
				}
			}

			int sentenceId;
			try {
				// The first field must be a decimal int with no surrounding spaces. Values outside
				// the int range also end up in the catch.
				sentenceId = Integer.parseInt(strSplit[0]);
			} catch (NumberFormatException e) {
				throw new InvalidLineException(line, e);
			}
			// The text field is stored untrimmed, and the date is stored in its reformatted form.
			return new LineInfo(sentenceId, strSplit[1], strSplit[2],
					strSplit[3]);
		}

		public String toString() {
			// Rebuilds the four-field line from the normalized values.
			return number + "\t" + line + "\t" + date + "\t" + source;
		}

		/**
		 * Keeps the offending line so callers can report it. The message key gets that line as its
		 * argument.
		 */
		public static class InvalidLineException extends CollectionException {
			private static final long serialVersionUID = -1526112143655418784L;
			private final String line;

			public InvalidLineException(String badLine, Throwable cause) {
				super(RESOURCE_BUNDLE_NAME, MESSAGE_KEY_INVALID_INPUT,
						new Object[] { badLine }, cause);
				this.line = badLine;
			}

			public String getLine() {
				return line;
			}
		}
	}

	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		File inputfile = new File((String) getConfigParameterValue(PARAM_INPUT_FILE));
		String encoding = (String) getConfigParameterValue(PARAM_ENCODING);
		try {
			scanner = new Scanner(inputfile, encoding);
		} catch (FileNotFoundException e) {
			// This message is built without arguments, so it does not name the missing file.
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INPUTFILE_NOT_FOUND, null, e);
		}
		// Reset so that calling initialize again starts without a stale lookahead or count.
		nextLine = null;
		completed = 0;
	}

	@Override
	public synchronized void getNext(CAS aCAS) throws IOException,
			CollectionException {
		// Covers callers that invoke getNext without a preceding hasNext.
		if (nextLine == null) {
			if (scanner.hasNextLine()) {
				nextLine = getNextLine();
			}
			// Reached only when the input is exhausted and nothing was read.
			if (nextLine == null && !scanner.hasNextLine()) {
				throw new UIMA_IllegalStateException(RESOURCE_BUNDLE_NAME,
						MESSAGE_KEY_NO_MORE_ELEMENTS, null);
			}
		}
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}
		// The annotation spans the whole document text, from 0 to the line length.
		jcas.setDocumentText(nextLine.line);
		SentenceInformation info = new SentenceInformation(jcas, 0,
				nextLine.line.length());
		info.setNr(nextLine.number);
		// For example, source "web" with an empty date gives "web(NULL)".
		info.setSource(nextLine.source + "(" + nextLine.date + ")");
		info.addToIndexes();
		// Clearing the lookahead makes the next hasNext read a fresh line instead of returning the
		// same one.
		nextLine = null;
		completed++;
	}

	@Override
	public void close() throws IOException {
		scanner.close();
	}

	@Override
	public synchronized Progress[] getProgress() {
		// Once the input is exhausted the total equals completed. Before that, -1 reports an
		// unknown total.
		if (!scanner.hasNextLine()) {
			return new Progress[] { new ProgressImpl(completed, completed,
					Progress.ENTITIES) };
		} else {
			return new Progress[] { new ProgressImpl(completed, -1,
					Progress.ENTITIES) };
		}
	}

	@Override
	public synchronized boolean hasNext() throws IOException,
			CollectionException {
		if (nextLine != null) {
			return true;
		}
		if (nextLine == null && !scanner.hasNextLine()) {
			return false;
		}
		// The scanner has already consumed the line when parsing fails, so after an
		// InvalidLineException the next call moves on to the following line.
		nextLine = getNextLine();
		return nextLine != null;
	}

	/**
	 * Returns null only at end of input. Malformed lines throw instead.
	 */
	private synchronized LineInfo getNextLine() throws LineInfo.InvalidLineException {
		if (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			return LineInfo.parseLine(line);
		}
		return null;
	}
}
