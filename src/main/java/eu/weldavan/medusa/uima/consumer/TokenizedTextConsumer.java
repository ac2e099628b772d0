/*
 * Writes each sentence's tokenized text to a file, one line per CAS, prefixed by the sentence
 * number and a tab. initialize opens the writer, process writes and flushes each line, and destroy
 * closes it, so process must not run before initialize.
 */
package eu.weldavan.medusa.uima.consumer;

import eu.weldavan.medusa.uima.Util;
import eu.weldavan.medusa.uima.annotator.Tokenizer;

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

public class TokenizedTextConsumer extends JCasAnnotator_ImplBase {

	// UIMA parameter settings
	public static String PARAM_OUTPUT_FILE_NAME = "outputFileName";
	public static final String PARAM_OUTPUT_ENCODING = "outputEncoding";

	// message file
	protected static final String RESOURCE_BUNDLE_NAME = "eu.weldavan.medusa.uima.consumer.messages";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_FILE = "TokenizedTextConsumer.InvalidOutputFile";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_ENCODING = "TokenizedTextConsumer.InvalidOutputEncoding";
	
	/**
	 * Opened in initialize and reused by every process call until destroy closes it.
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
			// Creates or truncates the output file. A bad path or unknown charset name is turned
			// into a ResourceInitializationException below.
			output = new PrintWriter(file, encoding);
		} catch (FileNotFoundException e) {
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_FILE,
					new Object[] { outFileName }, e);
		} catch (UnsupportedEncodingException e) {
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_ENCODING, new Object[] { encoding }, e);
		}
	}

	/**
	 * Closes the output file
	 */
	@Override
	public void destroy() {
		output.close();
		super.destroy();
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.JCasAnnotator_ImplBase#process(org.apache.uima.jcas.JCas)
	 */
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// The parameter is reassigned. The number is read from the default view before switching
		// to the tokenized view, which provides the text.
		jcas = Util.getView(jcas, CAS.NAME_DEFAULT_SOFA);
		long sentenceNr = Util.getSentenceNr(jcas);

		jcas = Util.getView(jcas, Tokenizer.TOKENIZED_VIEW);
		// For example, sentence 7 with tokenized text "a b ." gives the line "7\ta b .".
		String text = sentenceNr + "\t" + jcas.getDocumentText();
		
		output.println(text);
		// Flushing after every line makes each sentence visible in the file as soon as it is
		// processed, not only when destroy closes the writer.
		output.flush();

	}

}
