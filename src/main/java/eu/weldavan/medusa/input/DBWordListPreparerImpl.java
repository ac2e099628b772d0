package eu.weldavan.medusa.input;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.uima.annotator.Tokenizer;
import eu.weldavan.medusa.uima.consumer.WncConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.uima.UIMAException;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;

/**
 * Writes the complete word list ("rank\tword\tshare") with WncConsumer, created from its
 * descriptor: each line of the tokenized sentence file becomes a CAS whose view "tokenized-sofa"
 * holds the tokens.
 */
public class DBWordListPreparerImpl {

	public static final String CONSUMER_DESCRIPTOR = "/eu/weldavan/medusa/uima/consumer/WncConsumer.xml";

	protected AnalysisEngine objConsumer = null;

	public void init() throws ConfigurationException {
		objConsumer = SentencePreparer.produceAnalysisEngine(CONSUMER_DESCRIPTOR, WncConsumer.PARAM_OUTPUT_FILE_NAME,
				ConfigurationContainer.getWordNumbersCompleteName());
	}

	/**
	 * Counts the tokens; the word list is written when the consumer is destroyed at the end.
	 */
	public void prepare() throws IOException {
		try (BufferedReader objReader = Files.newBufferedReader(Paths.get(ConfigurationContainer
				.getTokenizedSentenceFileName()))) {
			CAS objCAS = objConsumer.newCAS();
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				objCAS.reset();
				String[] aryFields = strLine.split("\t", 2);
				objCAS.createView(Tokenizer.TOKENIZED_VIEW).setDocumentText(aryFields.length > 1 ? aryFields[1] : "");
				objConsumer.process(objCAS);
			}
		} catch (UIMAException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		} finally {
			objConsumer.destroy();
		}
	}
}
