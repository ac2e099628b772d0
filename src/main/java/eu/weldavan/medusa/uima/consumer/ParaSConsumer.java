/*
 * Writes one tab-separated line per processed CAS with the sentence number, the hash, the
 * signature from the default view and the signature from the tokenized view, followed by three
 * literal NULL columns. The writer is opened in initialize, appended to by process and closed in
 * destroy. process therefore needs initialize to have run, and lines written after destroy are
 * lost.
 */
package eu.weldavan.medusa.uima.consumer;

import eu.weldavan.medusa.uima.Util;
import eu.weldavan.medusa.uima.annotator.Tokenizer;
import eu.weldavan.medusa.uima.types.SentenceHash;
import eu.weldavan.medusa.uima.types.SentenceSignature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

public class ParaSConsumer extends JCasAnnotator_ImplBase {

	// UIMA parameter settings
	public static String PARAM_OUTPUT_FILE_NAME = "outputFileName";
	public static final String PARAM_OUTPUT_ENCODING = "outputEncoding";

	// message file
	protected static final String RESOURCE_BUNDLE_NAME = "eu.weldavan.medusa.uima.consumer.messages";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_FILE = "ParaSConsumer.InvalidOutputFile";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_ENCODING = "ParaSConsumer.InvalidOutputEncoding";

	/**
	 * Shared by every process call. It is buffered and never flushed in process, so the lines only
	 * reach the file when destroy closes it.
	 */
	protected PrintWriter output;

	/**
	 * Initializes the component, reading the parameters and creating the output
	 * file.
	 * 
	 * @param ctx
	 *            the annotator context
	 * @throws ResourceInitializationException
	 *             if a parameter setting or the output is invalid
	 */
	public void initialize(final UimaContext ctx)
			throws ResourceInitializationException {
		super.initialize(ctx);
		String outFileName = (String) ctx
				.getConfigParameterValue(PARAM_OUTPUT_FILE_NAME);
		String encoding = (String) ctx
				.getConfigParameterValue(PARAM_OUTPUT_ENCODING);
		File file = new File(outFileName);
		try {
			// This constructor creates or truncates the file. An unknown charset name raises
			// UnsupportedEncodingException, and a path that cannot be opened raises
			// FileNotFoundException.
			this.output = new PrintWriter(file, encoding);
		} catch (FileNotFoundException e) {
			// The file name is passed as the message argument so the reported error shows which
			// path failed.
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_FILE,
					new Object[] { outFileName }, e);
		} catch (UnsupportedEncodingException e) {
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_ENCODING,
					new Object[] { encoding }, e);
		}
	}

	/**
	 * Closes the output file
	 */
	@Override
	public void destroy() {
		// Closing flushes the buffered lines. super.destroy runs after it so the file is complete
		// before the component is torn down.
		this.output.close();
		super.destroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.uima.analysis_component.JCasAnnotator_ImplBase#process(org
	 * .apache.uima.jcas.JCas)
	 */
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// Sentence number, signature and hash all come from the default view. Only the first
		// annotation of each type is used.
		JCas iView = Util.getView(jcas, CAS.NAME_DEFAULT_SOFA);
		long sentenceId = Util.getSentenceNr(iView);
		SentenceSignature sigOrig = (SentenceSignature) Util
				.getFirstAnnotation(iView, SentenceSignature.class);
		String signature = sigOrig.getSignature();
		int inhash = ((SentenceHash) Util.getFirstAnnotation(iView,
				SentenceHash.class)).getHash();

		String tokenizedSignature;
		// The tokenized view is reached through the default view and carries its own
		// SentenceSignature, which fills the fourth column.
		JCas jView = Util.getView(iView, Tokenizer.TOKENIZED_VIEW);
		SentenceSignature sigRepl = (SentenceSignature) Util
				.getFirstAnnotation(jView, SentenceSignature.class);
		tokenizedSignature = sigRepl.getSignature();

		// sentence number, hash, signature, tokenized signature, three NULL columns
		output.println(sentenceId + "\t" + inhash + "\t" + signature + "\t"
				+ tokenizedSignature + "\t" + "NULL" + "\t" + "NULL" + "\t" + "NULL");

	}

}
