package eu.weldavan.medusa.export;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.format.FormatException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Exports the n-grams of a hash whose keys are word1 ... wordN (N = intNumberOfWords, as the
 * NGramMemoryAllocatorImpl lays them out): one line per n-gram that passes the filter's
 * thresholds, its words joined by strFlatFileSeperator, then, when boolExportFrequency, the
 * separator and the frequency. The significance measures take the frequency of the n-gram and
 * those of its first two words. Words are text when boolReplaceWordNumbers, else their external
 * word numbers. Sorting as in FullFlatFileExporterImpl.
 * </p>
 */
public class NGramFlatFileExporterImpl extends FullFlatFileExporterImpl {

	/**
	 * The number of words of an n-gram.
	 */
	protected int intNumberOfWords = 0;

	@Override
	protected void exportFlatFile(OutputStream strmOut) throws IOException, EmptyExportException, FormatException {
		boolean isEmpty = true;
		byte[] aryData;
		byte[] aryValues = new byte[intSizeOfDiscHashValue];
		int[] intWords = new int[intNumberOfWords];
		long longFactor = Math.round(Math.pow(10, intAccuracy));
		for (int i = 0; i < BLOCKS; i++) {
			aryData = objDiscHash.getNextBucket();
			for (int j = 0; j < intDataSetsPerBucket; j++) {
				// a dataset: the words one after another, then the frequency
				int intOffset = intSizeOfDataset * j;
				System.arraycopy(aryData, intOffset + intSizeOfKey, aryValues, 0, intSizeOfDiscHashValue);
				int intFrequency = getInt(aryValues);
				if (intFrequency == 0 || intFrequency < intFreqMinimumThreshold || intFrequency < intFreqCutoffThreshold) {
					continue;
				}
				longCoocTypes++;
				isEmpty = false;
				for (int l = 0; l < intNumberOfWords; l++) {
					byte[] aryPartKey = new byte[objFormat.getKeySize(l)];
					System.arraycopy(aryData, intOffset, aryPartKey, 0, aryPartKey.length);
					intWords[l] = getInt(aryPartKey);
					intOffset += aryPartKey.length;
				}
				int na = getWordFrequencies(Integer.valueOf(intWords[0]));
				int nb = getWordFrequencies(Integer.valueOf(intWords[1]));
				double dblSigMess = (double) Math.round(objSignificance.computeASDouble(intFrequency, na, nb) * longFactor)
						/ longFactor;
				if (Math.abs(dblSigMess) < dblThreshold || (objCutoffSignificance != null
						&& objCutoffSignificance.computeASDouble(intFrequency, na, nb) < dblCutoffThreshold)) {
					continue;
				}
				longSigCoocTypes++;
				longSigCoocTokens += intFrequency;
				StringBuilder objLine = new StringBuilder();
				for (int l = 0; l < intNumberOfWords; l++) {
					if (l > 0) {
						objLine.append(strFlatFileSeperator);
					}
					objLine.append(getText(intWords[l]));
				}
				if (boolExportFrequency) {
					objLine.append(strFlatFileSeperator).append(intFrequency);
				}
				strmOut.write(objLine.append("\n").toString().getBytes(StandardCharsets.UTF_8));
			}
			if ((i % 1000) == 0 && i != 0) {
				ConfigurationContainer.printR(i + " buckets exported.");
			}
		}
		finishFlatFile(isEmpty);
	}
}
