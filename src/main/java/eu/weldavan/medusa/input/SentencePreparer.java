package eu.weldavan.medusa.input;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.uima.Util;
import eu.weldavan.medusa.uima.consumer.TokenizedTextConsumer;
import eu.weldavan.medusa.uima.reader.SentenceReader;
import eu.weldavan.medusa.uima.types.SentenceInformation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.uima.UIMAException;
import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;

/**
 * Tokenizes the sentence file in UIMA: SentenceReader, Tokenizer and TokenizedTextConsumer, each
 * created from its descriptor, write the tokenized sentence file; the sources of the sentences
 * ("nr\tsource") go to the source file.
 */
public class SentencePreparer {

	public static final String READER_DESCRIPTOR = "/eu/weldavan/medusa/uima/reader/SentenceReader.xml";
	public static final String TOKENIZER_DESCRIPTOR = "/eu/weldavan/medusa/uima/annotator/Tokenizer.xml";
	public static final String CONSUMER_DESCRIPTOR = "/eu/weldavan/medusa/uima/consumer/TokenizedTextConsumer.xml";

	protected CollectionReader objReader = null;
	protected AnalysisEngine objTokenizer = null;
	protected AnalysisEngine objConsumer = null;

	/**
	 * Creates the components; a missing sentence file is an InputException with the reader's
	 * message.
	 */
	public void init() throws ConfigurationException, InputException {
		String strSentenceFileName = ConfigurationContainer.getSentenceFileName();
		try {
			objReader = UIMAFramework.produceCollectionReader(loadDescriptor(READER_DESCRIPTOR,
					SentenceReader.PARAM_INPUT_FILE, strSentenceFileName));
		} catch (ResourceInitializationException e) {
			if (e.hasMessageKey(SentenceReader.MESSAGE_KEY_INPUTFILE_NOT_FOUND)) {
				throw new InputException(e.getLocalizedMessage() + ": " + strSentenceFileName, e);
			}
			throw new ConfigurationException(e.getLocalizedMessage(), e);
		}
		objTokenizer = produceAnalysisEngine(TOKENIZER_DESCRIPTOR, null, null);
		objConsumer = produceAnalysisEngine(CONSUMER_DESCRIPTOR, TokenizedTextConsumer.PARAM_OUTPUT_FILE_NAME,
				ConfigurationContainer.getTokenizedSentenceFileName());
	}

	/**
	 * Runs every sentence through the components; a line that the reader rejects ends the run with
	 * an IOException that carries the reader's message and leaves no tokenized file.
	 */
	public void prepare() throws IOException {
		PrintWriter objSourceWriter = new PrintWriter(ConfigurationContainer.getSourceFileName(), "UTF-8");
		boolean boolComplete = false;
		try {
			CAS objCAS = objTokenizer.newCAS();
			while (objReader.hasNext()) {
				objCAS.reset();
				objReader.getNext(objCAS);
				SentenceInformation objInfo = (SentenceInformation) Util.getFirstAnnotation(objCAS.getJCas(),
						SentenceInformation.class);
				objSourceWriter.println(objInfo.getNr() + "\t" + objInfo.getSource());
				objTokenizer.process(objCAS);
				objConsumer.process(objCAS);
			}
			boolComplete = true;
		} catch (UIMAException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		} finally {
			objSourceWriter.close();
			objReader.destroy();
			objTokenizer.destroy();
			objConsumer.destroy();
			if (!boolComplete) {
				// a partial tokenized file would pass for a finished one on the next run
				new File(ConfigurationContainer.getTokenizedSentenceFileName()).delete();
			}
		}
	}

	/**
	 * Creates an analysis engine from its descriptor (a class path resource), with one parameter
	 * set when strParameter is not null.
	 */
	static AnalysisEngine produceAnalysisEngine(String strDescriptor, String strParameter, String strValue)
			throws ConfigurationException {
		try {
			return UIMAFramework.produceAnalysisEngine(loadDescriptor(strDescriptor, strParameter, strValue));
		} catch (ResourceInitializationException e) {
			throw new ConfigurationException(e.getLocalizedMessage(), e);
		}
	}

	static ResourceCreationSpecifier loadDescriptor(String strDescriptor, String strParameter, String strValue)
			throws ConfigurationException {
		try {
			ResourceCreationSpecifier objSpecifier = (ResourceCreationSpecifier) UIMAFramework.getXMLParser()
					.parseResourceSpecifier(new XMLInputSource(SentencePreparer.class.getResource(strDescriptor)));
			if (strParameter != null) {
				objSpecifier.getMetaData().getConfigurationParameterSettings().setParameterValue(strParameter, strValue);
			}
			return objSpecifier;
		} catch (InvalidXMLException | IOException e) {
			throw new ConfigurationException("UIMA descriptor " + strDescriptor + " cannot be read: "
					+ e.getLocalizedMessage(), e);
		}
	}
}
