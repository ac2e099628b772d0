package eu.weldavan.medusa.uima.consumer;

import bak.pcj.map.IntKeyMap;
import bak.pcj.map.IntKeyOpenHashMap;
import bak.pcj.map.ObjectKeyIntMap;
import bak.pcj.map.ObjectKeyIntMapIterator;
import bak.pcj.map.ObjectKeyIntOpenHashMap;
import bak.pcj.set.IntBitSet;
import bak.pcj.set.IntSortedSet;

import eu.weldavan.medusa.uima.Util;
import eu.weldavan.medusa.uima.annotator.Tokenizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Counts every token of the "tokenized-sofa" view across all CASes. The ranked word list is
 * written only when the component is destroyed.
 */
public class WncConsumer extends JCasAnnotator_ImplBase {

	// UIMA parameter settings
	public static String PARAM_OUTPUT_FILE_NAME = "outputFileName";
	public static final String PARAM_OUTPUT_ENCODING = "outputEncoding";

	// message file
	protected static final String RESOURCE_BUNDLE_NAME = "eu.weldavan.medusa.uima.consumer.messages";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_FILE = "WncConsumer.InvalidOutputFile";
	protected static final String MESSAGE_KEY_INVALID_OUTPUT_ENCODING = "WncConsumer.InvalidOutputEncoding";

	/**
	 * Maps token text to its number of occurrences.
	 */
	protected ObjectKeyIntMap counterMap = new ObjectKeyIntOpenHashMap();

	/**
	 * Total token count, duplicates included. It is the denominator of the written frequency.
	 */
	protected int sum;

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
			this.output = new PrintWriter(file, encoding);
		} catch (FileNotFoundException e) {
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_FILE,
					new Object[] { outFileName }, e);
		} catch (UnsupportedEncodingException e) {
			throw new ResourceInitializationException(RESOURCE_BUNDLE_NAME,
					MESSAGE_KEY_INVALID_OUTPUT_ENCODING,
					new Object[] { encoding }, e);
		}
		// Reset on every initialize, so counts never carry over from an earlier run.
		this.sum = 0;
		this.counterMap.clear();
	}

	protected void addOccurence(String token) {
		if (this.counterMap.containsKey(token)) {
			// lget() returns the value found by the containsKey call just before it. No other
			// access to the map may come between the two.
			this.counterMap.put(token, this.counterMap.lget() + 1);
		} else {
			this.counterMap.put(token, 1);
		}
		this.sum++;
	}

	/**
	 * Groups tokens by count and writes them highest count first, ranked 1, 2, 3 and so on. Tokens
	 * with equal counts come in HashSet order. counterMap is emptied while reading, so a second
	 * call writes nothing.
	 */
	protected void output() {
		IntKeyMap map = new IntKeyOpenHashMap();
		// A sorted int set, so last() yields the highest remaining count.
		IntSortedSet keySet = new IntBitSet();
		ObjectKeyIntMapIterator iter = counterMap.entries();
		while (iter.hasNext()) {
			// transfer data to map with counter as key, string-set as value and
			// a set of frequencies
			iter.next();
			int frequency = iter.getValue();
			String string = (String) iter.getKey();
			iter.remove();
			Set set = (Set) map.get(frequency);
			if (set == null) {
				set = new HashSet();
				map.put(frequency, set);
			}
			set.add(string);
			keySet.add(frequency);
		}
		int wordNumber = 1;
		while (!keySet.isEmpty()) {
			int frequency = keySet.last();
			keySet.remove(frequency);
			// The share of all tokens. For example, a count of 5 out of 200 tokens gives 0.025.
			// With no tokens the loop never runs, so sum is never 0 here.
			double relativeFrequency = (double) frequency / (double) this.sum;
			Set set = (Set) map.get(frequency);
			Iterator<String> stringIter = set.iterator();
			while (stringIter.hasNext()) {
				String text = stringIter.next();
				output.println(Integer.toString(wordNumber) + '\t' + text
						+ '\t' + relativeFrequency);
				wordNumber++;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.uima.analysis_component.JCasAnnotator_ImplBase#process(org
	 * .apache.uima.jcas.JCas)
	 */
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		JCas jView = Util.getView(jcas, Tokenizer.TOKENIZED_VIEW);
		Util.TokenHandler tokenHandler = new Util.TokenHandler() {
			public void processToken(JCas jcas, int begin, int end,
					String tokenText) {
				addOccurence(tokenText);
			}
		};
		Util.processTokens(jView, tokenHandler);
	}

	/**
	 * Writes the collected counts and closes the output file
	 */
	@Override
	public void destroy() {
		// The counts must be written before the writer is closed.
		output();
		this.output.close();
		super.destroy();
	}

}
