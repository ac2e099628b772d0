package eu.weldavan.medusa.uima;

import eu.weldavan.medusa.uima.types.SentenceInformation;

import org.apache.uima.cas.CASException;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Helpers of the UIMA components: views, sentence numbers, annotations and tokens.
 */
public class Util {

	/**
	 * Receives the tokens of a view, one call per token.
	 */
	public interface TokenHandler {
		public void processToken(JCas jcas, int begin, int end, String token);
	}

	/**
	 * The view of that name; a missing view is created, so the tokenizer fills "tokenized-sofa"
	 * through this method.
	 */
	public static JCas getView(JCas jcas, String strViewName) {
		try {
			try {
				return jcas.getView(strViewName);
			} catch (CASRuntimeException e) {
				return jcas.createView(strViewName);
			}
		} catch (CASException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The number of the view's sentence (its first SentenceInformation).
	 */
	public static long getSentenceNr(JCas jcas) {
		return ((SentenceInformation) getFirstAnnotation(jcas, SentenceInformation.class)).getNr();
	}

	/**
	 * The first annotation of the view that is an instance of the class, or null.
	 */
	public static Annotation getFirstAnnotation(JCas jcas, Class<? extends Annotation> objClass) {
		FSIterator<Annotation> objIterator = jcas.getAnnotationIndex().iterator();
		while (objIterator.hasNext()) {
			Annotation objAnnotation = objIterator.next();
			if (objClass.isInstance(objAnnotation)) {
				return objAnnotation;
			}
		}
		return null;
	}

	/**
	 * Calls the handler for each space separated token of the view's text, with its offsets.
	 */
	public static void processTokens(JCas jcas, TokenHandler objHandler) {
		String strText = jcas.getDocumentText();
		if (strText == null) {
			return;
		}
		int intBegin = 0;
		while (intBegin <= strText.length()) {
			int intEnd = strText.indexOf(' ', intBegin);
			if (intEnd < 0) {
				intEnd = strText.length();
			}
			if (intEnd > intBegin) {
				objHandler.processToken(jcas, intBegin, intEnd, strText.substring(intBegin, intEnd));
			}
			intBegin = intEnd + 1;
		}
	}
}
