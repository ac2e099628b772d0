/*
 * Finds multi-word citation fragments by running DefaultControlFlowImpl repeatedly, one pass per
 * fragment length, with each pass configured to read the previous pass's results. init saves the
 * filter, exporter and word list settings it overrides, so it must run before start. start loops,
 * copying each pass's export lines of the current length into a numbered temp file and clearing
 * intermediate files so the next sub-flow recomputes them. merge then joins the numbered files,
 * drops fragments contained in a longer one of equal frequency, and splits the rest by word count
 * before the saved settings are written back.
 */
package eu.weldavan.medusa.controlflow;

import de.uni_leipzig.asv.filesort.FileSort;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.PropertyChangedEventImpl;
import eu.weldavan.medusa.export.EmptyExportException;
import eu.weldavan.medusa.utils.MetaInformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CitationFragmentDetectionControlFlowImpl extends
		AbstractControlFlow {

	/**
	 * Exporter setting saved by init and written back at the end of start, since each pass forces
	 * it to "true".
	 */
	private boolean boolReplaceWordNumbers = false;

	/**
	 * Configured MWU file path: the final output of merge and the value MWU_FILE_NAME gets back
	 * after the passes.
	 */
	private String strMWUFileName = null;

	/**
	 * Base path of the per-pass files; pass n writes base.n and pass n+1 reads it through
	 * MWU_FILE_NAME.
	 */
	private String strTempMWUFileName = null;

	private String strStopWordList = null;

	/**
	 * Fragment length handled by the current pass, starting at 1; after the loop it is one past
	 * the last completed pass, which bounds merge.
	 */
	private int intIteration = 0;

	/**
	 * Fragments with fewer words than this go to the .ignore file in merge.
	 */
	private int intMinFragmentLength = 0;

	/**
	 * Exclusive upper bound for intIteration, so at most intLoops - 1 passes run.
	 */
	private int intLoops = 0;

	/**
	 * Cleared by copy and set again when any exported line has the current length; false ends the
	 * loop.
	 */
	private boolean boolneedsLoop = false;

	private double dblThreshold = 0;
	
	private int intMinFrequency = 0;
	
	/**
	 * This field and the next two hold the settings init reads before overwriting them; start
	 * writes them back at its end.
	 */
	private double dblTMPThreshold = 0;
	
	private int intTMPMinFrequency = 0;
	
	private String strTMPStopWordList = null;
	
	public void init() throws ConfigurationException {
		super.init();
		strMWUFileName = getGlobalProperty("MWU_FILE_NAME");
		strTempMWUFileName = ConfigurationContainer.createTempFile();
		intIteration = 1;
		boolneedsLoop = true;
		// The originals must be read before the setProperty calls below replace them.
		dblTMPThreshold = Double.parseDouble(getProperty("dblSignificanceThreshold", "eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl"));
		intTMPMinFrequency = Integer.parseInt(getProperty("intMinimumFrequency", "eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl"));
		boolReplaceWordNumbers = Boolean.parseBoolean(getProperty("boolReplaceWordNumbers", "eu.weldavan.medusa.export.FlatFileExporterImpl"));
		strTMPStopWordList = getProperty("strSelectedWordList", "eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl");
		setProperty("dblSignificanceThreshold",
				Double.toString(dblThreshold),
				"eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl");
		setProperty("intMinimumFrequency",
				Integer.toString(intMinFrequency),
				"eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl");
		setProperty("strSelectedWordList", strStopWordList, "eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl");
		MetaInformation.setIsEnabledAutoMWUDetection(true);

	}

	public void start() throws Throwable {
		try {
			// Both conditions are checked before each pass; with intLoops 4, passes 1, 2 and 3 run
			// unless a pass exports no line of its length.
			while ((intIteration < intLoops) && boolneedsLoop) {
				
				// Modify config
				setGlobalProperty("EXPORTER_IMPL",
						"eu.weldavan.medusa.export.FlatFileExporterImpl");
				setGlobalProperty("MEMORY_ALLOCATOR_IMPL",
						"eu.weldavan.medusa.config.DefaultMemoryAllocatorImpl");
				setGlobalProperty("enableArrayCache", Boolean.toString(true));
				
				// The first pass detects word pairs with the neighbourhood filter; later passes
				// extend the previous pass's fragments with the n-gram expansion filter, which
				// gets the same threshold and minimum frequency.
				if (intIteration == 1) {
					setGlobalProperty("PARSER_FILTER_IMPL", "eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl");
				} else {
					setGlobalProperty("PARSER_FILTER_IMPL", "eu.weldavan.medusa.filter.sidx.IDXNGramExpansionFilterImpl");
					setProperty("dblSignificanceThreshold",
							Double.toString(dblThreshold),
							"eu.weldavan.medusa.filter.sidx.IDXNGramExpansionFilterImpl");
					setProperty("intMinimumFrequency",
							Integer.toString(intMinFrequency),
							"eu.weldavan.medusa.filter.sidx.IDXNGramExpansionFilterImpl");
				}
				// Modify config
				setProperty("boolReplaceWordNumbers",
						"true",
						"eu.weldavan.medusa.export.FlatFileExporterImpl");
				// Points the sub-flow at the previous pass's file: pass 3 reads base.2, while pass
				// 1 reads base.0, which no pass writes.
				setGlobalProperty(
						"MWU_FILE_NAME",
						strTempMWUFileName + "." + (intIteration - 1));
				// A fresh sub-flow each pass, initialized only after the configuration changes
				// above.
				ControlFlow objFlow = new DefaultControlFlowImpl();
				objFlow.init();
				
				// Start sub-control-flow
				objFlow.start();
				// The current pass's lines are then appended to base.n, and delete removes the
				// sub-flow's intermediate files, since DefaultControlFlowImpl skips any stage
				// whose output file exists and is non-empty.
				objFlow = null;
				
				// Copy files
				copy(ConfigurationContainer.getExportFileName(),
						strTempMWUFileName + "." + intIteration);
				// Delete stuff
				delete();
				
				intIteration++;
				
			}
		} catch (EmptyExportException e) {
			// An empty export ends the passes early without incrementing intIteration, and merge
			// still runs on the files written so far.
			ConfigurationContainer.println("mwu detection aborted by "
					+ e.getClass().getCanonicalName());
		}
		
		// Runs whether the loop ended normally or by an empty export; multiDelete then removes
		// every base.n file along with the base file itself.
		merge();
		delete();
		multiDelete(strTempMWUFileName);
		// Restore the original properties
		setProperty("dblSignificanceThreshold",
				Double.toString(dblTMPThreshold),
				"eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl");
		setProperty("intMinimumFrequency",
				Integer.toString(intTMPMinFrequency),
				"eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl");
		setGlobalProperty("MWU_FILE_NAME", strMWUFileName);
		setProperty("boolReplaceWordNumbers",
				Boolean.toString(boolReplaceWordNumbers),
				"eu.weldavan.medusa.export.FlatFileExporterImpl");
		setProperty("strSelectedWordList", strTMPStopWordList, "eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl");
		// Listeners are notified only after all settings are restored.
		objConf.firePropertyChangedEvent(new PropertyChangedEventImpl());
	}

	protected void copy(String strSource, String strDestination)
			throws Exception {
		// Starts false so the loop stops unless at least one line below matches.
		boolneedsLoop = false;
		BufferedReader objReader = new BufferedReader(new FileReader(
				ConfigurationContainer.getExportFileName()));
		// Opened in append mode, so rerunning a pass adds to an existing base.n.
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(
				strDestination, true));
		String strLine = null;
		while ((strLine = objReader.readLine()) != null) {
			// Each line needs at least four tab-separated columns; the first two are joined with a
			// space into one fragment.
			String[] strSplit = strLine.split("\t");
			// keep only pairs where one side has the length of the current iteration
			if (strSplit[0].trim().split(" ").length == intIteration || strSplit[1].trim().split(" ").length == intIteration) {
				// For example, in pass 2 the line "in principio\terat\t4\t9.5" is kept because its
				// first column has two words, and is written as "in principio erat\t4\t9.5".
				boolneedsLoop = true;
				objWriter.write(strSplit[0] + " " + strSplit[1] + "\t"
						+ strSplit[2] + "\t" + strSplit[3] + "\n");
			}
		}
		objReader.close();
		objWriter.flush();
		objWriter.close();
	}

	protected void delete() {
		// Removes the sub-flow's single intermediate files and, through multiDelete, the numbered
		// families sharing a prefix; the export file is not among them.
		new File(ConfigurationContainer.getIDXFileName()).delete();
		new File(ConfigurationContainer.getParserFilterComponentFileName())
				.delete();
		new File(ConfigurationContainer.getMetaInformationFileName()).delete();
		new File(ConfigurationContainer.getExternalWordNumbersFileName())
				.delete();
		new File(ConfigurationContainer.getExternalWordFrequenciesFileName())
				.delete();
		new File(ConfigurationContainer.getWordNumbersCompleteName()).delete();
		new File(ConfigurationContainer.getWSWNFileName()).delete();
		multiDelete(ConfigurationContainer.getPersistentHashFileName());
		multiDelete(ConfigurationContainer.getWordFrequenciesFileName());
		multiDelete(ConfigurationContainer.getWordNumbersFileName());
	}

	protected void multiDelete(String strPrefix) {
		// Deletes every entry in the prefix's directory whose name starts with the prefix's file
		// name, the file itself included; prefix dir/t removes dir/t, dir/t.1 and dir/t2 alike.
		String strPath = new File(strPrefix).getParent();
		String[] strFiles = new File(strPath).list();
		strPrefix = new File(strPrefix).getName();
		String strFile2Remove = null;
		for (int i = 0; i < strFiles.length; i++) {
			if (strFiles[i].startsWith(strPrefix)) {
				strFile2Remove = strPath
						+ System.getProperty("file.separator", "/")
						+ strFiles[i];
				new File(strFile2Remove).delete();
			}
		}
	}

	protected void merge() throws Exception {
		// Collects the lines of base.1 up to the last completed pass into one temp file, trimming
		// each; a missing pass file is reported and skipped.
		String strFileName = ConfigurationContainer.createTempFile();

		BufferedWriter objWriter = new BufferedWriter(
				new FileWriter(strFileName));
		int intNumberOfLines = 0;
		for (int i = 1; i < this.intIteration; i++) {
			String strTMPFile = strTempMWUFileName + "." + i;
			if (new File(strTMPFile).exists()) {
				BufferedReader objReader = new BufferedReader(new FileReader(
						strTMPFile));

				String strLine = null;
				while ((strLine = objReader.readLine()) != null) {
					intNumberOfLines++;
					objWriter.write(strLine.trim() + "\n");
				}
				objReader.close();
			} else {
				ConfigurationContainer.println("File " + strTMPFile
						+ " not found.");
			}
		}
		objWriter.flush();
		objWriter.close();
		// The first call drops fragments that are prefixes of longer ones and writes them
		// reversed; sorting the reversed text in the second call lines up suffixes instead, and
		// reversing again restores reading order. Each call deletes its input file.
		String strPrefixReducedFile = removePrefixes(strFileName);
		String strReducedFile = removePrefixes(strPrefixReducedFile);
		BufferedReader objReader = new BufferedReader(
				new FileReader(strReducedFile));
		objWriter = new BufferedWriter(new FileWriter(strMWUFileName));
		BufferedWriter objIgnoreWriter = new BufferedWriter(new FileWriter(
				strMWUFileName + ".ignore"));
		String strLine = null;
		while ((strLine = objReader.readLine()) != null) {
			String[] strSplit = strLine.split("\t");
			// With intMinFragmentLength 3, "in principio erat" goes to the MWU file and "in
			// principio" to strMWUFileName.ignore.
			if (strSplit[0].trim().split(" ").length >= intMinFragmentLength) {
				objWriter.write(strSplit[0].trim() + "\n");
			} else {
				objIgnoreWriter.write(strSplit[0].trim() + "\n");
			}
		}
		objReader.close();
		new File(strReducedFile).delete();
		objWriter.flush();
		objWriter.close();
		objIgnoreWriter.flush();
		objIgnoreWriter.close();
	}

	/**
	 * Deletes its input file and returns a new temp file holding each fragment reversed. The input
	 * has lines of "fragment\tfrequency\tsignificance"; an empty one gives an empty file. After
	 * sorting, a fragment is dropped when the line directly after it starts with it and has the
	 * same frequency. For example, "in principio\t4" followed by "in principio erat\t4" keeps only
	 * the longer one. The match is on characters, not word boundaries.
	 */
	protected String removePrefixes(String strFileName)
			throws FileNotFoundException, IOException {

		// Sort keys are columns 0, 1 and 2 in that order; the loop below compares each line only
		// with the one before it.
		int[] sortOrder = new int[] { 0, 1, 2 };

		char[] sortTypes = new char[] { 's', 'i', 's' };

		FileSort sort = new FileSort("\t", sortOrder, sortTypes);

		// create name for sorted file
		String strFileNameSorted = ConfigurationContainer.createTempFile();

		sort.sort(strFileName, strFileNameSorted);

		// delete unsorted
		new File(strFileName).delete();

		BufferedReader objReader = new BufferedReader(new FileReader(
				strFileNameSorted));
		String strSelectionFileName = ConfigurationContainer.createTempFile();
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(
				strSelectionFileName));

		String strLine = objReader.readLine();
		// The sorted file is deleted here as well, since the normal path below is skipped.
		if (strLine == null) {
			// no fragment was found
			objReader.close();
			objWriter.close();
			new File(strFileNameSorted).delete();
			return strSelectionFileName;
		}
		String[] strSplit = strLine.split("\t");
		String strCitationFragment = strSplit[0].trim();
		int intFrequency = Integer.parseInt(strSplit[1].trim());
		double dblSignificancy = Double.parseDouble(strSplit[2].trim());
		while ((strLine = objReader.readLine()) != null) {
			strSplit = strLine.split("\t");
			String strTMPCitCandidate = strSplit[0].trim();
			int intTMPCitCandidateFreq = Integer.parseInt(strSplit[1]
					.trim());
			// A held fragment is dropped only when the next line extends it at the same frequency;
			// with a different frequency both are kept.
			if (strTMPCitCandidate.startsWith(strCitationFragment)) {
				if (intFrequency != intTMPCitCandidateFreq) {
					objWriter.write(changeReadingDirection(strCitationFragment)
							+ "\t" + intFrequency + "\t"
							+ dblSignificancy + "\n");
				}
			} else {
				objWriter.write(changeReadingDirection(strCitationFragment) + "\t"
						+ intFrequency + "\t" + dblSignificancy + "\n");
			}
			// The current line becomes the held fragment whether or not the previous one was
			// written.
			strCitationFragment = strTMPCitCandidate;
			intFrequency = intTMPCitCandidateFreq;
			dblSignificancy = Double.parseDouble(strSplit[2].trim());
		}
		objReader.close();
		// The last held fragment has no successor to absorb it, so it is always written.
		objWriter.write(changeReadingDirection(strCitationFragment) + "\t" + intFrequency + "\t"
				+ dblSignificancy + "\n");
		objWriter.flush();
		objWriter.close();
		// remove sorted
		new File(strFileNameSorted).delete();
		return strSelectionFileName;
	}

	protected String changeReadingDirection(String strKey) {
		StringBuffer objBuffer = new StringBuffer();
		int length = strKey.length();
		// Reverses by characters, so "ab c" becomes "c ba"; applying it twice gives the input
		// back.
		for (int i = length - 1; i >= 0; i--) {
			objBuffer.append(strKey.charAt(i));
		}
		return objBuffer.toString();
	}
	
}
