package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Filter that counts, for every word and every MWU, the number of sentences that hold it (its
 * bag-of-words frequency), whether selected or not. It runs before the memory allocator, so it
 * keeps the counts itself; store() writes them to the BOW word frequencies file as
 * "wordnumber\tcount" lines.
 */
public class IDXDistinctWordFrequencyCounterFilterImpl extends AbstractIDXFilter {
	/**
	 * Sentences holding each word number.
	 */
	protected int[] intSentenceFrequency=new int[1024];
	/**
	 * The last sentence (counted from 1) in which each word number was counted.
	 */
	protected int[] intLastSentence=new int[1024];
	protected int intSentences=0;
	@Override
	public void init() throws ConfigurationException {
		config();
		initWindow();
	}
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
		N++;
		intSentences++;
		for (long i = intSentenceStart; i <= intSentenceEnd; i+=4) {
			N2++;
			count(getInt(aryWindow, getNewPosition(i)));
		}
		for (int h=0;h<intCountOfMWU;h++) {
			count(aryMWU[h][2]);
		}
	}
	/**
	 * Counts the word number once per sentence.
	 */
	private void count(int intWordNumber) {
		if (intWordNumber>=intSentenceFrequency.length) {
			int intLength=Math.max(2*intSentenceFrequency.length, intWordNumber+1);
			intSentenceFrequency=Arrays.copyOf(intSentenceFrequency, intLength);
			intLastSentence=Arrays.copyOf(intLastSentence, intLength);
		}
		if (intLastSentence[intWordNumber]!=intSentences) {
			intLastSentence[intWordNumber]=intSentences;
			intSentenceFrequency[intWordNumber]++;
		}
	}
	/**
	 * Writes the BOW word frequencies file.
	 */
	@Override
	public void store() throws HashException, IOException {
		BufferedWriter objWriter=new BufferedWriter(new FileWriter(ConfigurationContainer.getBOWWordFrequenciesFileName()));
		for (int i = 1; i < intSentenceFrequency.length; i++) {
			if (intSentenceFrequency[i]>0) {
				objWriter.write(i+"\t"+intSentenceFrequency[i]+"\n");
			}
		}
		objWriter.close();
	}
}
