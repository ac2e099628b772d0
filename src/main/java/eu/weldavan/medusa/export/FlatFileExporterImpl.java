package eu.weldavan.medusa.export;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.format.FormatException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * The export of the MWU flows: one line per pair of words that passes the filter's thresholds,
 * <code>word1\tword2\tfrequency\tsignificance</code>, the words as text when
 * boolReplaceWordNumbers, else as their external word numbers. Settings, thresholds, rounding
 * and sorting are those of FullFlatFileExporterImpl, read from this class's category.
 * </p>
 */
public class FlatFileExporterImpl extends FullFlatFileExporterImpl {

	@Override
	protected void exportFlatFile(OutputStream strmOut) throws IOException, EmptyExportException, FormatException {
		boolean isEmpty = true;
		byte[] aryData;
		byte[] aryValues = new byte[intSizeOfDiscHashValue];
		byte[] aryWord1 = new byte[intKeyCoordinates[0]];
		byte[] aryWord2 = new byte[intKeyCoordinates[1]];
		long longFactor = Math.round(Math.pow(10, intAccuracy));
		for (int i = 0; i < BLOCKS; i++) {
			aryData = objDiscHash.getNextBucket();
			for (int j = 0; j < intDataSetsPerBucket; j++) {
				// a dataset: word1, word2, then the frequency
				int intOffset = intSizeOfDataset * j;
				System.arraycopy(aryData, intOffset + intSizeOfKey, aryValues, 0, intSizeOfDiscHashValue);
				int intFrequency = getInt(aryValues);
				if (intFrequency == 0 || intFrequency < intFreqMinimumThreshold || intFrequency < intFreqCutoffThreshold) {
					continue;
				}
				longCoocTypes++;
				isEmpty = false;
				System.arraycopy(aryData, intOffset, aryWord1, 0, aryWord1.length);
				System.arraycopy(aryData, intOffset + aryWord1.length, aryWord2, 0, aryWord2.length);
				int intWord1 = getInt(aryWord1);
				int intWord2 = getInt(aryWord2);
				int na = getWordFrequencies(Integer.valueOf(intWord1));
				int nb = getWordFrequencies(Integer.valueOf(intWord2));
				double dblSigMess = (double) Math.round(objSignificance.computeASDouble(intFrequency, na, nb) * longFactor)
						/ longFactor;
				if (Math.abs(dblSigMess) < dblThreshold || (objCutoffSignificance != null
						&& objCutoffSignificance.computeASDouble(intFrequency, na, nb) < dblCutoffThreshold)) {
					continue;
				}
				longSigCoocTypes++;
				longSigCoocTokens += intFrequency;
				strmOut.write((getText(intWord1) + "\t" + getText(intWord2) + "\t" + intFrequency + "\t"
						+ (intAccuracy == 0 ? Long.toString((long) dblSigMess) : Double.toString(dblSigMess)) + "\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			if ((i % 1000) == 0 && i != 0) {
				ConfigurationContainer.printR(i + " buckets exported.");
			}
		}
		finishFlatFile(isEmpty);
	}
}
