/*
 * Writes word co-occurrence records from a disk hash to a tab-separated text file, one line per
 * word pair that passes the frequency and significance thresholds. init must run first: it loads
 * the format, the disk hash, the significance measures, word tables and frequencies, and copies
 * the thresholds from a filter. The export overloads open an output stream and hand it to
 * export(OutputStream). That method sends the records through exportFlatFile, either straight to
 * the stream or into a temp file that FileSort then sorts into strOutputFile. exportFlatFile walks
 * every bucket, updates the inherited counters, and passes the empty flag to finishFlatFile.
 */
package eu.weldavan.medusa.export;

import de.uni_leipzig.asv.filesort.FileSort;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.filter.Filter;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.significance.ChiSquareSignificanceImpl;
import eu.weldavan.medusa.significance.DiceSignificanceImpl;
import eu.weldavan.medusa.significance.LocalMutualInformationSignificanceImpl;
import eu.weldavan.medusa.significance.MutualInformationSignificanceImpl;
import eu.weldavan.medusa.significance.Significance;
import eu.weldavan.medusa.utils.ClassLoaderUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FullFlatFileExporterImpl extends AbstractExporter {

  protected String strWordNumberList = null;
  /**
   * When true, exportFlatFile also writes each pair a second time with its keys swapped, scored
   * with the two word frequencies swapped.
   */
  protected boolean boolIsSymmetric = false;
  /**
   * These four measures only add columns to lines that are already being written; they never
   * decide whether a record is written.
   */
  protected Significance objDice = null;
  protected Significance objCHI2 = null;
  protected Significance objMI = null;
  protected Significance objLMI = null;
  
	@Override
	public void init() throws ConfigurationException {
		// The size lookups below read objFormat, so loadFormatImpl must run before them.
		config();
		loadFormatImpl();
		loadDiscHash();
		loadSignificance();
		// These measures are built and initialised here, separately from the configured
		// objSignificance loaded just above.
		objDice = new DiceSignificanceImpl();
		objCHI2 = new ChiSquareSignificanceImpl();
		objMI = new MutualInformationSignificanceImpl();
		objLMI = new LocalMutualInformationSignificanceImpl();
		objDice.init();
		objCHI2.init();
		objMI.init();
		objLMI.init();
		loadWSWN();
		// The word table is loaded only when words replace numbers; otherwise keys are written
		// through intWSWNMapping from loadWSWN.
		if (boolReplaceWordNumbers) {
			loadWordNumbers();
		}
		// The configuration may hold the two-character escape "\t" literally; it becomes a real
		// tab so that FileSort splits on the same separator the lines use.
		if ("\\t".equals(strFlatFileSeperator.trim())) {
			strFlatFileSeperator = "\t";
		}
		if ("\\n".equals(strFlatFileSeperator.trim())) {
			strFlatFileSeperator = "\n";
		}
		loadWordFrequencies();
		// A dataset is its key bytes followed by its value bytes, so an 8-byte key and a 4-byte
		// value give 12-byte datasets.
		intSizeOfKey = objFormat.getKeySize();
		intSizeOfDiscHashValue = objFormat.getDiscHashValueSize();
		intSizeOfDataset = intSizeOfKey + intSizeOfDiscHashValue;

		// sizes of the two word keys
		intKeyCoordinates = new int[2];
		// A format without fields named word1 and word2 makes getKeySize throw, and that error is
		// rethrown as a ConfigurationException.
		try {
			intKeyCoordinates[0] = objFormat.getKeySize("word1");
			intKeyCoordinates[1] = objFormat.getKeySize("word2");
		} catch (FormatException e) {
			throw new ConfigurationException("FormatException: " + e.getMessage(), e);
		}
		calcDataSetsPerBucket();
		// A negative accuracy is clamped to 0, so the rounding factor 10^intAccuracy is at least 1
		// and the scores are printed as whole numbers.
		if (intAccuracy < 0) {
			intAccuracy = 0;
		}
		// Only the four threshold values are kept; the filter instance is dropped once they are
		// read.
		Filter objFilter = ClassLoaderUtils.getFilterInstance(false);
		dblThreshold = objFilter.getSignificanceThreshold();
		intFreqMinimumThreshold = objFilter.getMinimumFrequency();
		dblCutoffThreshold = objFilter.getCutoffSignificanceThreshold();
		intFreqCutoffThreshold = objFilter.getCutoffMinimumFrequency();
		ConfigurationContainer.println("threshold=" + dblThreshold + "\tminimum frequency=" + intFreqMinimumThreshold
				+ "\tcutoff threshold=" + dblCutoffThreshold + "\tcutoff minimum frequency=" + intFreqCutoffThreshold);
		objFilter = null;
	}

	/**
	 * Writes to the configured export file. With sorting on, the sorted result goes to
	 * strOutputFile, which is the export file unless the String overload set it.
	 */
	@Override
	public boolean export() throws IOException, EmptyExportException, FormatException {
		// run exporter
		export(new BufferedOutputStream(new FileOutputStream(ConfigurationContainer.getExportFileName(), false)));
		return true;
	}

	/**
	 * strOutputFile is set before the stream opens because export(OutputStream) uses that field as
	 * FileSort's target when sorting is on.
	 */
	@Override
	public boolean export(String strOutputFile) throws IOException, EmptyExportException, FormatException {
		this.strOutputFile = strOutputFile;
		// run exporter
		export(new BufferedOutputStream(new FileOutputStream(strOutputFile, false)));
		return true;
	}

	/**
	 * Called by other export methods. Actually starts the export.
	 * 
	 * @param strmOut
	 * @throws IOException
	 * @throws FormatException
	 */
	public boolean export(OutputStream strmOut) throws IOException, EmptyExportException, FormatException {
		OutputStream strmTmpOut = strmOut;
		String strTmpFile = null;
		// generate temp filename
		if (boolSorting) {
			// With sorting on, records go to a temp file, and the sorted result is written by path
			// to strOutputFile rather than through strmOut.
			strTmpFile = ConfigurationContainer.createTempFile();
			strmTmpOut = new BufferedOutputStream(new FileOutputStream(strTmpFile, false));
		}
		exportFlatFile(strmTmpOut);
		ConfigurationContainer.println("");
		// sort file
		if (boolSorting) {
			// The temp stream must be flushed and closed before FileSort reads the file, or bytes
			// still in the buffer would be lost from the sort.
			strmTmpOut.flush();
			strmTmpOut.close();
			FileSort objSort = new FileSort(strFlatFileSeperator, intSortingOrder, charSortingDirection);
			objSort.sort(strTmpFile, strOutputFile);
			// remove temporary files
			String strTmpDir = System.getProperty("java.io.tmpdir", System.getProperty("user.home"));
			File objTMPDir = new File(strTmpDir);
			File[] objFiles = objTMPDir.listFiles();
			for (int i = 0; i < objFiles.length; i++) {
				if (objFiles[i].getName().equals(new File(strTmpFile).getName())) {
					objFiles[i].delete();
				}
			}
		}
		// strmOut is closed here whether or not sorting ran, so callers must not reuse it.
		strmOut.flush();
		strmOut.close();
		return true;
	}

	/**
	 * Export flat file.
	 * 
	 * @param strmOut
	 * @throws IOException
	 * @throws EmptyExportException
	 * @throws FormatException
	 */
	protected void exportFlatFile(OutputStream strmOut) throws IOException, EmptyExportException, FormatException {
		// isEmpty tells finishFlatFile whether any record passed the frequency tests.
		boolean isEmpty = true;
		byte[] aryData;
		byte[] aryValues = new byte[intSizeOfDiscHashValue];
		byte[] aryPartKey;
		int intCumulativeKeySize = 0;

		int[] intKeys = new int[objFormat.getKeyCount()];

		int na, nb;
		double dblSigMess;
		double dblCutoffSigMess;
		double dblSigMessDice;
		double dblSigMessCHI2;
		double dblSigMessMI;
		double dblSigMessLMI;
		int intTMPValue;
		// Buckets are read in order; each holds intDataSetsPerBucket datasets of intSizeOfDataset
		// bytes.
		for (int i = 0; i < BLOCKS; i++) {
			aryData = objDiscHash.getNextBucket();
			for (int j = 0; j < intDataSetsPerBucket; j++) {
				intCumulativeKeySize = 0;
				// read the value portion of the dataset
				for (int k = 0; k < intSizeOfDiscHashValue; k++) {
					// The value follows the key, so with an 8-byte key and a 4-byte value, dataset
					// 2 keeps its value at bytes 32 to 35 of the bucket.
					aryValues[k] = aryData[intSizeOfDataset * j + k + intSizeOfKey];
				}
				intTMPValue = getInt(aryValues);
				// test filter thresholds
				if ((intTMPValue != 0) && (intTMPValue >= intFreqMinimumThreshold)
						                   && (intTMPValue >= intFreqCutoffThreshold)) {
					longCoocTypes++;
					// The key fields lie back to back, so two 4-byte keys take bytes 0–3 and 4–7
					// of the dataset.
					for (int l = 0; l < objFormat.getKeyCount(); l++) {
						// create key portions
						aryPartKey = new byte[objFormat.getKeySize(l)];
						for (int k = 0; k < objFormat.getKeySize(l); k++) {
							aryPartKey[k] = aryData[intSizeOfDataset * j + k + intCumulativeKeySize];
						}
						intKeys[l] = getInt(aryPartKey);
						intCumulativeKeySize += objFormat.getKeySize(l);
					}
					// The first two keys are word ids; their frequencies na and nb feed every
					// significance measure along with the pair count.
					na = getWordFrequencies(new Integer(intKeys[0]));
					nb = getWordFrequencies(new Integer(intKeys[1]));
					dblSigMess = objSignificance.computeASDouble(intTMPValue, na, nb);
          // The cutoff score stays 0.0 when no cutoff measure is configured, and it is then never
          // tested.
          dblCutoffSigMess= 0.0;
          if(objCutoffSignificance != null) { 
            dblCutoffSigMess = objCutoffSignificance.computeASDouble(intTMPValue, na, nb);
          }
					// isEmpty is cleared before the significance test, so a record that passes the
					// frequency tests counts even if its score later drops it.
					isEmpty = false;
					// test thresholds, count
					boolean filter = true;
					// The score is rounded by scaling: with accuracy 2, a score of 3.14159 becomes
					// 314.159, rounds to 314, and divides back to 3.14.
					long longValue = Math.round(dblSigMess * Math.round(Math.pow(10, intAccuracy)));
					dblSigMess = (double) longValue / (Math.round(Math.pow(10, intAccuracy)));
					// The main test compares the absolute value, so a strongly negative score also
					// passes; the cutoff test below uses the raw value and can still drop the
					// record.
					if (Math.abs(dblSigMess) >= dblThreshold) {
						filter = false;
					}
          if(objCutoffSignificance != null) { 
					  if(dblCutoffSigMess < dblCutoffThreshold) {
						  filter = true; 
          	}
					}
					if(filter == false) {
						// round other metrics to the configured accuracy
						dblSigMessDice = objDice.computeASDouble(intTMPValue, na, nb);
						longValue = Math.round(dblSigMessDice * Math.round(Math.pow(10, intAccuracy)));
						dblSigMessDice = (double) longValue / (Math.round(Math.pow(10, intAccuracy)));
						
						dblSigMessCHI2 = objCHI2.computeASDouble(intTMPValue, na, nb);
						longValue = Math.round(dblSigMessCHI2 * Math.round(Math.pow(10, intAccuracy)));
						dblSigMessCHI2 = (double) longValue / (Math.round(Math.pow(10, intAccuracy)));
						
						dblSigMessMI = objMI.computeASDouble(intTMPValue, na, nb);
						longValue = Math.round(dblSigMessMI * Math.round(Math.pow(10, intAccuracy)));
						dblSigMessMI = (double) longValue / (Math.round(Math.pow(10, intAccuracy)));
						
            dblSigMessLMI = objLMI.computeASDouble(intTMPValue, na, nb);
            longValue = Math.round(dblSigMessLMI * Math.round(Math.pow(10, intAccuracy)));
            dblSigMessLMI = (double) longValue / (Math.round(Math.pow(10, intAccuracy)));
            
						// The significant counters count only records that are written.
						longSigCoocTypes++;
						longSigCoocTokens += intTMPValue;
						// Each line holds the words, each followed by a tab, then the optional
						// count, the main score, Dice, chi-square, MI and LMI. With accuracy 0 the
						// main score prints as a long, such as 12 rather than 12.0, while the
						// other columns keep their double form.
						if (boolReplaceWordNumbers) {
							for (int k = 0; k < intKeys.length; k++) {
								strmOut.write((getWord(new Integer(intKeys[k])) + "\t").getBytes());
							}
							// check if frequency value is desired
							if (boolExportFrequency) {
								if (intAccuracy == 0) {
									strmOut.write((intTMPValue + "\t" + (long) dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								} else {
									strmOut.write((intTMPValue + "\t" + dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								}
							} else {
								if (intAccuracy == 0) {
									strmOut.write(((long) dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								} else {
									strmOut.write((dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								}
							}
						} else {
							for (int k = 0; k < intKeys.length; k++) {
								// Each key indexes intWSWNMapping directly, so a key outside the
								// array throws ArrayIndexOutOfBoundsException.
								strmOut.write((intWSWNMapping[intKeys[k]] + "\t").getBytes());
							}
							// check if frequency value is desired
							if (boolExportFrequency) {
								if (intAccuracy == 0) {
									strmOut.write((intTMPValue + "\t" + (long) dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								} else {
									strmOut.write((intTMPValue + "\t" + dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								}
							} else {
								if (intAccuracy == 0) {
									strmOut.write(((long) dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								} else {
									strmOut.write((dblSigMess + "\t" + dblSigMessDice + "\t" + dblSigMessCHI2  + "\t" + dblSigMessMI  + "\t" + dblSigMessLMI + "\n").getBytes());
								}
							}
						}
					}
					// export reversed order association as well
					if (boolIsSymmetric && (intKeys[0] != intKeys[1])) {
						dblSigMess = objSignificance.computeASDouble(intTMPValue, getWordFrequencies(new Integer(
								intKeys[1])), getWordFrequencies(new Integer(intKeys[0])));
            if(objCutoffSignificance != null) {
					    dblCutoffSigMess = objCutoffSignificance.computeASDouble(intTMPValue, getWordFrequencies(new Integer(
					        intKeys[1])), getWordFrequencies(new Integer(intKeys[0])));
            }
						// test thresholds, count
						filter = true;
						if (dblSigMess >= dblThreshold) {
							filter = false;
						}
            if(objCutoffSignificance != null) { // filter also on cutoff value:
              if (dblCutoffSigMess < dblCutoffThreshold) {
                filter = true;
              }
            }
						if(filter == false) {
							longSigCoocTypes++;
							longSigCoocTokens += intTMPValue;
							isEmpty = false;
							if (boolReplaceWordNumbers) {
								// The keys are written from last to first, so the swapped pair is
								// what gets written.
								for (int k = intKeys.length - 1; k >= 0; k--) {
									strmOut.write((getWord(new Integer(intKeys[k])) + "\t").getBytes());
								}
								// check if frequency value is desired
								if (boolExportFrequency) {
									if (intAccuracy == 0) {
										strmOut.write((intTMPValue + "\t" + (long) dblSigMess + "\n").getBytes());
									} else {
										strmOut.write((intTMPValue + "\t" + dblSigMess + "\n").getBytes());
									}
								} else {
									if (intAccuracy == 0) {
										strmOut.write(((long) dblSigMess + "\n").getBytes());
									} else {
										strmOut.write((dblSigMess + "\n").getBytes());
									}
								}
							} else {
								for (int k = intKeys.length - 1; k >= 0; k--) {
									strmOut.write((intWSWNMapping[intKeys[k]] + "\t").getBytes());
								}
								// check if frequency value is desired
								if (boolExportFrequency) {
									if (intAccuracy == 0) {
										strmOut.write((intTMPValue + "\t" + (long) dblSigMess + "\n").getBytes());
									} else {
										strmOut.write((intTMPValue + "\t" + dblSigMess + "\n").getBytes());
									}
								} else {
									if (intAccuracy == 0) {
										strmOut.write(((long) dblSigMess + "\n").getBytes());
									} else {
										strmOut.write((dblSigMess + "\n").getBytes());
									}
								}
							}
						}
					}
				}
			}
			// Progress is reported every 1000 buckets; bucket 0 is skipped.
			if ((i % 1000) == 0 && i != 0) {
        ConfigurationContainer.printR(i + " buckets exported.");
      }
		}
		finishFlatFile(isEmpty);
	}
}
