package eu.weldavan.medusa.uima.annotator;

import eu.weldavan.medusa.uima.Util;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.jcas.JCas;

/**
 * Tokenizes the text of the default view into the view "tokenized-sofa": tokens are split at
 * white space, the punctuation marks .,;:!?"() are tokens of their own, and the tokens are joined
 * by one space.
 */
public class Tokenizer extends JCasAnnotator_ImplBase {

	public static final String TOKENIZED_VIEW = "tokenized-sofa";

	public void process(JCas jcas) throws AnalysisEngineProcessException {
		String strText = Util.getView(jcas, CAS.NAME_DEFAULT_SOFA).getDocumentText();
		String[] aryTokens = (strText == null ? "" : strText).replaceAll("([.,;:!?\"()])", " $1 ").trim().split("\\s+");
		Util.getView(jcas, TOKENIZED_VIEW).setDocumentText(String.join(" ", aryTokens));
	}
}
