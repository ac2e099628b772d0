/*
 * Dumps every dataset in the disk hash as a tab-separated line: the first key as an id, the other
 * keys as words, then the stored count. No significance or frequency threshold is applied; a
 * dataset is skipped only when its first or second key is 0. In replace mode the id becomes the
 * text read from the sentence file and the other keys become words; otherwise the id is written as
 * a number and the other keys go through intWSWNMapping. init must run before export, which, like
 * the sorting path, writes either straight to the stream or to a temp file that FileSort then
 * sorts into strOutputFile.
 */
package eu.weldavan.medusa.export;

import de.uni_leipzig.asv.filesort.FileSort;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class IDFeatureFlatFileExporterImpl extends AbstractExporter {

	protected String strWordNumberList = null;
	protected boolean boolIsSymmetric = false;
  /**
   * Maps a sentence id to its text; it is filled only by loadIDMapping and stays empty outside
   * replace mode.
   */
  HashMap<Integer,String> objID2String = new HashMap<Integer,String>();
  
	@Override
	public void init() throws ConfigurationException {
		config();
		loadFormatImpl();
		loadDiscHash();
		loadSignificance();
		loadWSWN();
		if (boolReplaceWordNumbers) {
			loadWordNumbers();
			// The id table is needed only in replace mode, the only mode that reads it.
			loadIDMapping();
		}
		if ("\\t".equals(strFlatFileSeperator.trim())) {
			strFlatFileSeperator = "\t";
		}
		if ("\\n".equals(strFlatFileSeperator.trim())) {
			strFlatFileSeperator = "\n";
		}
		loadWordFrequencies();
		intSizeOfKey = objFormat.getKeySize();
		intSizeOfDiscHashValue = objFormat.getDiscHashValueSize();
		intSizeOfDataset = intSizeOfKey + intSizeOfDiscHashValue;

		// sizes of the two word keys
		intKeyCoordinates = new int[2];
		try {
			intKeyCoordinates[0] = objFormat.getKeySize("word1");
			intKeyCoordinates[1] = objFormat.getKeySize("word2");
		} catch (FormatException e) {
			throw new ConfigurationException("FormatException: " + e.getMessage(), e);
		}
		calcDataSetsPerBucket();
		if (intAccuracy < 0) {
			intAccuracy = 0;
		}
	}

  /**
   * Load ID mapping.
   * @throws ConfigurationException 
   */
  protected void loadIDMapping() throws ConfigurationException {
    // A fresh map is built on each call, so loading again replaces the earlier table.
    objID2String = new HashMap<Integer,String>();
    try {
      BufferedReader objReader = new BufferedReader(new FileReader(ConfigurationContainer.getSentenceFileName()));
      String strLine = null;
      while((strLine = objReader.readLine())!=null) {
        // Each line must be id, tab, text. Splitting on every tab keeps only the second field, so
        // any text after a further tab is dropped. A repeated id keeps the text from its last
        // line.
        String[] strSplit = strLine.split("\t");
        objID2String.put(new Integer(strSplit[0].trim()),strSplit[1].trim());
      }
      objReader.close();
    } catch(Exception e) { 
    	throw new ConfigurationException(e); 
    }
  }
  
  /**
   * The sentence text of an id, read from the sentence file.
   *
   * @param objID the sentence id
   * @return the sentence text
   */
  protected String getID2String(Integer objID) {
    // An unknown id gives null, which the export writes as the text "null".
    return objID2String.get(objID);
  }
  
	@Override
	public boolean export() throws IOException, EmptyExportException, FormatException {
		// run exporter
		export(new BufferedOutputStream(new FileOutputStream(ConfigurationContainer.getExportFileName(), false)));
		return true;
	}

	@Override
	public boolean export(String strOutputFile) throws IOException, EmptyExportException, FormatException {
		// The field is set first because the sorting step in export(OutputStream) writes to it by
		// path.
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
			// The temp file holds the unsorted lines; it is flushed and closed before FileSort
			// reads it, and afterwards it is deleted by name from the temp directory.
			strTmpFile = ConfigurationContainer.createTempFile();
			strmTmpOut = new BufferedOutputStream(new FileOutputStream(strTmpFile, false));
		}
		exportFlatFile(strmTmpOut);
		ConfigurationContainer.println("");
		// sort file
		if (boolSorting) {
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
		boolean isEmpty = true;
		byte[] aryData;
		byte[] aryValues = new byte[intSizeOfDiscHashValue];
		byte[] aryPartKey;
		int intCumulativeKeySize = 0;

		int[] intKeys = new int[objFormat.getKeyCount()];

		int intTMPValue;
		for (int i = 0; i < BLOCKS; i++) {
			aryData = objDiscHash.getNextBucket();
			for (int j = 0; j < intDataSetsPerBucket; j++) {
				intCumulativeKeySize = 0;
				// read the value portion of the dataset
				for (int k = 0; k < intSizeOfDiscHashValue; k++) {
					aryValues[k] = aryData[intSizeOfDataset * j + k + intSizeOfKey];
				}
				// No threshold is applied, so every dataset is processed, including those with a
				// count of zero.
				intTMPValue = getInt(aryValues);
					longCoocTypes++;
					for (int l = 0; l < objFormat.getKeyCount(); l++) {
						// create key portions
						aryPartKey = new byte[objFormat.getKeySize(l)];
						for (int k = 0; k < objFormat.getKeySize(l); k++) {
							aryPartKey[k] = aryData[intSizeOfDataset * j + k + intCumulativeKeySize];
						}
						intKeys[l] = getInt(aryPartKey);
						intCumulativeKeySize += objFormat.getKeySize(l);
					}
					// Here the significant counters count every dataset, including those skipped
					// just below.
					longSigCoocTypes++;
					longSigCoocTokens += intTMPValue;
					// Key 0 in either of the first two positions skips the line; the code's own
					// comment calls these ignore words.
					if(intKeys[0] == 0 || intKeys[1] == 0) { // filter ignore words
					} else {
  					isEmpty = false;
  					if (boolReplaceWordNumbers) {
              // Keys 17 and 42 with count 3 give "<text of 17>\t<word 42>\t3", with the count
              // ending the line.
              strmOut.write((getID2String(new Integer(intKeys[0]))+"\t").getBytes());
  						for (int k = 1; k < intKeys.length; k++) {
  							strmOut.write((getWord(new Integer(intKeys[k])) + "\t").getBytes());
  						}
              strmOut.write((intTMPValue + "\n").getBytes());
  					} else {
              // Without replacement the id is written as its raw number, while the later keys are
              // mapped through intWSWNMapping.
              strmOut.write((intKeys[0]+"\t").getBytes());
  						for (int k = 1; k < intKeys.length; k++) {
  							strmOut.write((intWSWNMapping[intKeys[k]] + "\t").getBytes());
  						}
              strmOut.write((intTMPValue + "\n").getBytes());
  					}
					}
			}
			if ((i % 1000) == 0 && i != 0) {
        ConfigurationContainer.printR(i + " buckets exported.");
      }
		}
		// isEmpty stays true only if every dataset had a zero first or second key.
		finishFlatFile(isEmpty);
	}
}
