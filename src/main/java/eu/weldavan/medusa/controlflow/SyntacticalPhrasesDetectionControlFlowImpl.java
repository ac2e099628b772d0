/*
 * Builds candidate multi word units from the tokenized sentence file, tokenizing first via
 * SentencePreparer when that file is missing or empty. start writes every run of five or more
 * consecutive tokens of each sentence to a temporary file, one per line, sorts that file with
 * FileSort and then fires a property-changed event on objConf. The other methods form a separate
 * post-processing path over the fields. copy appends export entries that match intIteration into a
 * destination file. merge joins the files strTempMWUFileName + "." + n, passes the result through
 * removePrefixes twice and splits it by intMinFragmentLength into the MWU file and a ".ignore"
 * file. init must run first so that the file name fields are set.
 */
package eu.weldavan.medusa.controlflow;

import de.uni_leipzig.asv.filesort.FileSort;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.PropertyChangedEventImpl;
import eu.weldavan.medusa.input.SentencePreparer;
import eu.weldavan.medusa.utils.MetaInformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>
 * Control flow for the automatic detection of multi word units. The sentence
 * file is tokenized if necessary, every fragment of at least five consecutive
 * words is written to a temporary file and the fragments are sorted.
 * </p>
 */
public class SyntacticalPhrasesDetectionControlFlowImpl extends AbstractControlFlow {

	private boolean boolReplaceWordNumbers = false;
	/**
	 * Output file of merge; entries that are too short go to this name plus ".ignore".
	 */
	private String strMWUFileName = null;
	/**
	 * Base name of the per-iteration files that merge reads with the suffixes ".1", ".2" and so
	 * on.
	 */
	private String strTempMWUFileName = null;
	private String strStopWordList = null;

	/**
	 * Word count that copy matches against, and the exclusive upper bound of the file suffixes
	 * merge reads.
	 */
	private int intIteration = 0;
	/**
	 * Minimum word count an entry needs in merge to land in the MWU file instead of the ignore
	 * file.
	 */
	private int intMinFragmentLength = 0;

	private int intLoops = 0;
	
	/**
	 * Set by copy: true only if at least one export entry matched intIteration in that call.
	 */
	private boolean boolneedsLoop = false;

	private double dblThreshold = 0;
	private int intMinFrequency = 0;

	private double dblTMPThreshold = 0;
	private int intTMPMinFrequency = 0;
	private String strTMPStopWordList = null;

	public void init() throws ConfigurationException {
		super.init();

		strMWUFileName = getGlobalProperty("MWU_FILE_NAME");
		// A fresh temporary name, so each instance has its own set of suffixed files.
		strTempMWUFileName = ConfigurationContainer.createTempFile();
		
		MetaInformation.setIsEnabledAutoMWUDetection(true);
		
	}

	public void start() throws Throwable {

		ConfigurationContainer.println("Processing corpus: " + ConfigurationContainer.getSentenceFileName() + " with filter: "
				+ ConfigurationContainer.getGeneralCategory().getProperty("PARSER_FILTER_IMPL"));

		// longStart is the reference point for both the tokenisation duration and the elapsed time
		// printed below.
		longStart = System.currentTimeMillis();

		/*
		 * check sentence file
		 */

		ConfigurationContainer.println("Checking whether sentence file is tokenized: " + ConfigurationContainer.getTokenizedSentenceFileName());

		// A null name, a missing file or a zero-length file all count as not tokenized.
		if (!checkFile(ConfigurationContainer.getTokenizedSentenceFileName())) {
			ConfigurationContainer.println("Tokenizing sentence file ...");
			SentencePreparer objPreparer = new SentencePreparer();
			objPreparer.init();
			objPreparer.prepare();
			objPreparer = null;
			MetaInformation.setTokenisationDuration(System.currentTimeMillis() - longStart);
			
			ConfigurationContainer.println("sentences are tokenized. [elapsed time: " + getElapsedTime(longStart, System.currentTimeMillis()) + "]\n\n");
		}
		
		String strInputFile = ConfigurationContainer.getTokenizedSentenceFileName(); 	
		BufferedReader objReader = new BufferedReader(new FileReader(strInputFile));
				
		String strFragmentsFile = ConfigurationContainer.createTempFile();
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(strFragmentsFile));
		
		String strLine = null;
		
		while((strLine = objReader.readLine()) != null){
			
			// Each line must hold a tab, with the tokenized sentence in the second field; a line
			// without one makes aryFields[1] throw.
			String aryFields[] = strLine.split("\t");
						
			String strTokSentence = aryFields[1].trim();
			
			String strWords[] = strTokSentence.split(" "); 					
			
			int intNumberOfWords = strWords.length;
						 
			// For each start word i, j extends the fragment one word at a time, so every
			// contiguous span from i to j is visited once. A six-word sentence writes three lines:
			// words 0-4, 0-5 and 1-5. Sentences under five words write nothing.
			for(int i = 0; i < intNumberOfWords-1; i++){
				
				String strFragment = strWords[i].trim() + " ";
				
				for(int j = i+1; j < intNumberOfWords; j++){
					
					strFragment = strFragment + strWords[j].trim() + " ";
					
					// number of words per possible phrase needs to be greater than or equal to 5 
					
					int intNumWordsPerPhrase = strFragment.trim().split(" ").length;
					
					if(intNumWordsPerPhrase >= 5){						
						// Drops the trailing space that the loop appends after every word.
						objWriter.write(strFragment.trim() + "\n");
					}
				}
			}
		}		
		objReader.close();
		objWriter.flush();
		// The writer must be closed before sorting, or the sort could read an incomplete file.
		objWriter.close();	
		
		
		/*
		 * SORT fragments
		 */		
		ConfigurationContainer.println("Sorting fragments ..."); 
				
		// A single key, field 0 of type 's'. Fragments contain no tab, so the whole line is the
		// key and identical fragments end up adjacent.
		int sortOrder[] = {0};
		char sortTypes[] = {'s'};
		
		FileSort sort = new FileSort("\t", sortOrder, sortTypes);
		
		String strFragmentsFileSorted = ConfigurationContainer.createTempFile();		
		
		ConfigurationContainer.println("Sort source: " + strFragmentsFile); 
		ConfigurationContainer.println("Sort target: " + strFragmentsFileSorted); 
		// The result goes to a new temporary file; the unsorted fragments file stays on disk.
		sort.sort(strFragmentsFile, strFragmentsFileSorted);
	

		/*
		 * close up
		 */

		objConf.firePropertyChangedEvent(new PropertyChangedEventImpl());
	}

	/**
	 * Appends the entries of the export file whose first or second part has
	 * as many words as the current iteration to the destination file.
	 * 
	 * @param strSource
	 *            not used; the export file is read instead
	 * @param strDestination
	 *            the destination file
	 */
	protected void copy(String strSource, String strDestination) throws Exception {
		// Reset first, so the flag reflects only this call.
		boolneedsLoop = false;
		BufferedReader objReader = new BufferedReader(new FileReader(ConfigurationContainer.getExportFileName()));
		// Opened in append mode, so repeated calls add to the same destination.
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(strDestination, true));

		String strLine = null;
		String[] strSplit = null;

		while ((strLine = objReader.readLine()) != null) {
			strSplit = strLine.split("\t");
			// Each export line needs at least four tab fields. It matches when either of the first
			// two fields has exactly intIteration words.
			if (strSplit[0].trim().split(" ").length == intIteration || strSplit[1].trim().split(" ").length == intIteration) {
				boolneedsLoop = true;
				// The first two fields are joined into one key, for example "a b\tc\t5\t1.2"
				// becomes "a b c\t5\t1.2".
				objWriter.write(strSplit[0] + " " + strSplit[1] + "\t" + strSplit[2] + "\t" + strSplit[3] + "\n");
			}
		}
		objReader.close();
		objWriter.flush();
		objWriter.close();
	}

	/**
	 * Deletes old files.
	 */
	protected void delete() {
		new File(ConfigurationContainer.getIDXFileName()).delete();
		new File(ConfigurationContainer.getParserFilterComponentFileName()).delete();
		new File(ConfigurationContainer.getMetaInformationFileName()).delete();
		new File(ConfigurationContainer.getExternalWordNumbersFileName()).delete();
		new File(ConfigurationContainer.getExternalWordFrequenciesFileName()).delete();
		new File(ConfigurationContainer.getWordNumbersCompleteName()).delete();
		new File(ConfigurationContainer.getWSWNFileName()).delete();
		multiDelete(ConfigurationContainer.getPersistentHashFileName());
		multiDelete(ConfigurationContainer.getWordFrequenciesFileName());
		multiDelete(ConfigurationContainer.getWordNumbersFileName());
	}

	/**
	 * Deletes all files with a prefix.
	 * 
	 * @param strPrefix
	 *            the prefix of the file
	 */
	protected void multiDelete(String strPrefix) {
		String strPath = new File(strPrefix).getParent();
		String[] strFiles = new File(strPath).list();
		// Only the file name part is compared, so the prefix matches files in the prefix's own
		// directory.
		strPrefix = new File(strPrefix).getName();
		for (int i = 0; i < strFiles.length; i++) {
			if (strFiles[i].startsWith(strPrefix)) {
				String strFile2Remove = strPath + System.getProperty("file.separator", "/") + strFiles[i];
				new File(strFile2Remove).delete();
			}
		}
	}

	/**
	 * Merges the files.
	 */
	protected void merge() throws Exception {
		String strFileName = ConfigurationContainer.createTempFile();
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(strFileName));
		int intNumberOfLines = 0;
		// Reads suffixes 1 to intIteration - 1. A missing file is reported and skipped, not
		// treated as an error.
		for (int i = 1; i < intIteration; i++) {
			String strTMPFile = strTempMWUFileName + "." + i;
			if (new File(strTMPFile).exists()) {
				BufferedReader objReader = new BufferedReader(new FileReader(strTMPFile));
				String strLine = null;
				while ((strLine = objReader.readLine()) != null) {
					intNumberOfLines++;
					objWriter.write(strLine.trim() + "\n");
				}
				objReader.close();
			} else {
				ConfigurationContainer.println("File " + strTMPFile + " not found.");
			}
		}
		objWriter.flush();
		objWriter.close();

		/*
		 * Remove the prefixes.
		 */
		String strPrefixReducedFile = removePrefixes(strFileName);
		// The first pass drops prefix entries and reverses each key. The second pass sorts the
		// reversed keys, drops prefixes of those (suffixes of the original text) and reverses them
		// back into normal reading order.
		String strReducedFile = removePrefixes(strPrefixReducedFile);
		
		/*
		 * Reduce file to required length
		 */
		
		BufferedReader objReader = new BufferedReader(new FileReader(strReducedFile));
		objWriter = new BufferedWriter(new FileWriter(strMWUFileName));
		BufferedWriter objIgnoreWriter = new BufferedWriter(new FileWriter(strMWUFileName+".ignore"));
		
		String strLine = null;
		String[] strSplit = null;
		
		while ((strLine = objReader.readLine()) != null) {
			strSplit = strLine.split("\t");			
			// With intMinFragmentLength 3, "a b c" goes to the MWU file and "a b" goes to the
			// ignore file.
			if (strSplit[0].trim().split(" ").length >= intMinFragmentLength) {
				objWriter.write(strSplit[0].trim() + "\n" );
			} else {
				objIgnoreWriter.write(strSplit[0].trim() + "\n" );
			}
		}
		
		objReader.close();
		// The intermediate file is deleted once it has been read; only the two output files
		// remain.
		new File(strReducedFile).delete();	
		objWriter.flush();
		objWriter.close();
		objIgnoreWriter.flush();
		objIgnoreWriter.close();	
	}

	/**
	 * Removes all prefixed MWU entries and reverses the reading direction of
	 * the remaining ones.
	 * 
	 * @return the name of the reduced file
	 */
	protected String removePrefixes(String strFileName) throws FileNotFoundException, IOException {

		/*
		 * sort the file to produce a given order of the prefixes.
		 */

		int[] sortOrder = { 0, 1, 2 };
		// Sort order is key, then frequency ('i'), then significance, so an entry is directly
		// followed by the entries that start with it.
		char[] sortTypes = { 's', 'i', 's' };
		FileSort sort = new FileSort("\t", sortOrder, sortTypes);

		String strFileNameSorted = ConfigurationContainer.createTempFile();
		sort.sort(strFileName, strFileNameSorted);
		// The input file is consumed: it is deleted after sorting.
		new File(strFileName).delete();

		/*
		 * Initialize the i/o components and string variables.
		 */

		BufferedReader objReader = new BufferedReader(new FileReader(strFileNameSorted));
		String strSelectionFileName = ConfigurationContainer.createTempFile();
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(strSelectionFileName));
		String strLine = objReader.readLine();
		// The sorted file must hold at least one line; otherwise strLine is null here.
		String[] strSplit = strLine.split("\t");
		String strCitationFragment = strSplit[0].trim();

		/*
		 * The frequency information is needed in order to detect MWUs that are
		 * no prefixes but just occur in the text.
		 */

		int intFrequency = Integer.parseInt(strSplit[1].trim());
		// The first entry is held back and is only written once its successor is known.
		double dblSignificancy = Double.parseDouble(strSplit[2].trim());

		/*
		 * Skip an entry that is a prefix of the following one with the same
		 * frequency; write all others.
		 */

		while ((strLine = objReader.readLine()) != null) {
			strSplit = strLine.split("\t");
			String strTMPCitCandidate = strSplit[0].trim();
			int intTMPCitCandidateFreq = Integer.parseInt(strSplit[1].trim());

			// startsWith compares characters, not words. "new york"\t7 followed by "new york
			// city"\t7 drops the first entry. With frequencies 7 and 5, both are kept.
			if (strTMPCitCandidate.startsWith(strCitationFragment)) {
				if (intFrequency != intTMPCitCandidateFreq) {
					objWriter.write(changeReadingDirection(strCitationFragment) + "\t" + intFrequency + "\t" + dblSignificancy + "\n");
				}
			} else {
				objWriter.write(changeReadingDirection(strCitationFragment) + "\t" + intFrequency + "\t" + dblSignificancy + "\n");
			}

			// The current line becomes the held entry that the next line is compared with.
			strCitationFragment = strTMPCitCandidate;
			intFrequency = intTMPCitCandidateFreq;
			dblSignificancy = Double.parseDouble(strSplit[2].trim());
		}
		objReader.close();
		// The last held entry has no successor, so it is always written.
		objWriter.write(changeReadingDirection(strCitationFragment) + "\t" + intFrequency + "\t" + dblSignificancy + "\n");
		objWriter.flush();
		objWriter.close();

		new File(strFileNameSorted).delete();

		return strSelectionFileName;
	}

	/**
	 * Reverses character by character, so "ab cd" becomes "dc ba"; an empty key returns an empty
	 * string.
	 */
	protected String changeReadingDirection(String strKey) {

		StringBuffer objBuffer = new StringBuffer();
		int intSubstringStart = strKey.length() - 1;

		for (int i = intSubstringStart; i >= 0; i--) {
			objBuffer.append(strKey.charAt(i));
		}
		return objBuffer.toString();
	}

	/**
	 * True only for a non-null name of an existing file with a length above zero.
	 */
	public boolean checkFile(String strFileName) {
		if (strFileName != null && new File(strFileName).exists() && new File(strFileName).length() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
