package eu.weldavan.medusa.controlflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.weldavan.medusa.Medusa;
import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each control flow started as the program starts it, on the shipped configuration
 * (data/xml/medusa.xml) pointed at a small generated corpus.
 */
public class ControlFlowTest {

	private static final String FLOW = "eu.weldavan.medusa.controlflow.";

	private static final String CITATION = FLOW + "CitationFragmentDetectionControlFlowImpl";

	private static final String NEIGHBOURHOOD = "eu.weldavan.medusa.filter.sidx.IDXNeighbourhoodFilterImpl";

	private static final String FLAT_EXPORTER = "eu.weldavan.medusa.export.FlatFileExporterImpl";

	@Rule
	public TemporaryFolder objFolder = new TemporaryFolder();

	/**
	 * 30 sentences: "in principio erat verbum" six times and "deo gratias" three times between
	 * words of their own, and 21 sentences of 11 words that occur nowhere else.
	 */
	private static List<String> corpus() {
		List<String> objSentences = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			objSentences.add("a" + i + " in principio erat verbum b" + i);
		}
		for (int i = 0; i < 3; i++) {
			objSentences.add("c" + i + " deo gratias d" + i);
		}
		for (int i = 0; i < 21; i++) {
			StringBuilder objSentence = new StringBuilder("w" + i + "_0");
			for (int k = 1; k < 11; k++) {
				objSentence.append(" w" + i + "_" + k);
			}
			objSentences.add(objSentence.toString());
		}
		return objSentences;
	}

	/**
	 * Writes the corpus and, once per flow, medusa.xml with the flow and the given changes
	 * (category, property, value), and starts the flow as Medusa does.
	 */
	private void run(String strFlow, String... aryChanges) throws Throwable {
		File objDir = objFolder.getRoot();
		File objSentences = new File(objDir, "s.txt");
		if (!objSentences.exists()) {
			List<String> objLines = new ArrayList<String>();
			for (String strSentence : corpus()) {
				objLines.add((objLines.size() + 1) + "\t" + strSentence + "\t2020-01-01\tweb");
			}
			Files.write(objSentences.toPath(), objLines);
			Files.copy(Paths.get("data/xml/jconfig.dtd"), new File(objDir, "jconfig.dtd").toPath());
		}
		// a later run of the same flow starts on the configuration that the earlier one saved
		File objConfig = new File(objDir, strFlow + ".xml");
		if (!objConfig.exists()) {
			String strXML = new String(Files.readAllBytes(Paths.get("data/xml/medusa.xml")), "UTF-8");
			List<String> objChanges = new ArrayList<String>(Arrays.asList("general", "CONTROL_FLOW_IMPL", FLOW + strFlow,
					"general", "SENTENCE_FILE_NAME", objSentences.getPath(), "general", "OUTPUT_DIRECTORY", objDir.getPath(),
					"general", "MWU_FILE_NAME", new File(objDir, "mwu.txt").getPath()));
			objChanges.addAll(Arrays.asList(aryChanges));
			for (int i = 0; i < objChanges.size(); i += 3) {
				Matcher objMatcher = Pattern.compile("(<category name=\"" + Pattern.quote(objChanges.get(i))
						+ "\">(?:(?!</category>).)*?<property name=\"" + objChanges.get(i + 1) + "\" value=\")[^\"]*", Pattern.DOTALL)
						.matcher(strXML);
				assertTrue(objChanges.get(i + 1), objMatcher.find());
				strXML = strXML.substring(0, objMatcher.end(1)) + objChanges.get(i + 2) + strXML.substring(objMatcher.end());
			}
			Files.write(objConfig.toPath(), strXML.getBytes("UTF-8"));
		}
		Medusa.createControlFlow(objConfig.getPath()).start();
	}

	private static List<String> read(String strFileName) throws Exception {
		return Files.readAllLines(Paths.get(strFileName));
	}

	private File[] outputFiles() {
		return objFolder.getRoot().listFiles((objDir, strName) -> strName.startsWith("s.txt."));
	}

	/**
	 * Every stage writes its file; a second run changes no file, and after the export file is
	 * removed it only exports again.
	 */
	@Test
	public void defaultFlow() throws Throwable {
		run("DefaultControlFlowImpl");
		String strExport = ConfigurationContainer.getExportFileName();
		for (String strFile : new String[] { ConfigurationContainer.getTokenizedSentenceFileName(),
				ConfigurationContainer.getWordNumbersFileName(), ConfigurationContainer.getWSWNFileName(),
				ConfigurationContainer.getWordNumbersCompleteName(), ConfigurationContainer.getIDXFileName(),
				ConfigurationContainer.getBOWWordFrequenciesFileName(), ConfigurationContainer.getParserFilterComponentFileName(),
				ConfigurationContainer.getPersistentHashFileName(), strExport }) {
			assertTrue(strFile, new File(strFile).length() > 0);
		}
		List<String> objExport = read(strExport);
		assertTrue(objExport.stream().anyMatch(strLine -> strLine.startsWith("in\tprincipio\t6\t")));
		long longOld = 1000000000000L;
		for (File objFile : outputFiles()) {
			objFile.setLastModified(longOld);
		}
		run("DefaultControlFlowImpl");
		for (File objFile : outputFiles()) {
			assertEquals(objFile.getName(), longOld, objFile.lastModified());
		}
		new File(strExport).delete();
		run("DefaultControlFlowImpl");
		assertEquals(objExport, read(strExport));
		for (File objFile : outputFiles()) {
			assertEquals(objFile.getName(), !objFile.getPath().equals(strExport), objFile.lastModified() == longOld);
		}
	}

	@Test
	public void standardASVFlow() throws Throwable {
		run("StandardASVControlFlowImpl");
		assertTrue(new File(ConfigurationContainer.getExportFileName()).length() > 0);
		String strMeta = String.join("\n", read(ConfigurationContainer.getMetaInformationFileName()));
		for (String strName : new String[] { "TOKENISATION_DURATION", "IDX_WRITING_DURATION",
				"eu.weldavan.medusa.filter.sidx.IDXSentenceFilterImpl.FILTER_DURATION",
				"eu.weldavan.medusa.filter.sidx.IDXSentenceFilterImpl.HASH_EXPORTING_DURATION" }) {
			assertTrue(strName, strMeta.matches("(?s).*" + Pattern.quote(strName) + "\t\\d+.*"));
		}
	}

	/**
	 * Sizes 2 to 10: each export holds the first n words of a sentence, and the meta information
	 * every filter's duration.
	 */
	@Test
	public void textSynthesisFlow() throws Throwable {
		run("TextSynthesisControlFlowImpl");
		String[] aryNames = { "Bi", "Tri", "Quatro", "Quinto", "Sexto", "Septo", "Octo", "Nono", "Deco" };
		List<String> objWords = Arrays.asList(corpus().get(9).split(" "));
		String strMeta = String.join("\n", read(ConfigurationContainer.getMetaInformationFileName()));
		for (int n = 2; n <= 10; n++) {
			String strFilter = "IDXRight" + aryNames[n - 2] + "GramFilterImpl";
			List<String> objExport = read(new File(objFolder.getRoot(), "s.txt." + strFilter + ".export").getPath());
			assertTrue(strFilter, objExport.contains(String.join(" ", objWords.subList(0, n))));
			assertTrue(strFilter, strMeta.contains("eu.weldavan.medusa.filter.sidx." + strFilter + ".FILTER_DURATION\t"));
		}
	}

	/**
	 * Three passes find "in principio erat verbum" (its parts are prefixes or suffixes of it with
	 * the same frequency); "deo gratias" is too short; the changed settings are restored.
	 */
	@Test
	public void citationFragmentDetectionFlow() throws Throwable {
		run("CitationFragmentDetectionControlFlowImpl", CITATION, "dblThreshold", "0.5", CITATION, "intLoops", "4",
				CITATION, "intMinFragmentLength", "3", FLAT_EXPORTER, "boolReplaceWordNumbers", "true");
		String strMWU = new File(objFolder.getRoot(), "mwu.txt").getPath();
		assertEquals(Arrays.asList("in principio erat verbum"), read(strMWU));
		assertEquals(Arrays.asList("deo gratias"), read(strMWU + ".ignore"));
		assertEquals(strMWU, ConfigurationContainer.getGeneralCategory().getProperty("MWU_FILE_NAME"));
		assertEquals("0.0", ConfigurationContainer.getCategory(NEIGHBOURHOOD).getProperty("dblSignificanceThreshold"));
		assertEquals("2", ConfigurationContainer.getCategory(NEIGHBOURHOOD).getProperty("intMinimumFrequency"));
		assertEquals("true", ConfigurationContainer.getCategory(FLAT_EXPORTER).getProperty("boolReplaceWordNumbers"));
		assertFalse(new File(ConfigurationContainer.getIDXFileName()).exists());
		assertFalse(new File(ConfigurationContainer.getWordFrequenciesFileName()).exists());
	}

	/**
	 * No fragment reaches the minimum frequency: the MWU file is empty and the settings are
	 * restored.
	 */
	@Test
	public void citationFlowThatFindsNothing() throws Throwable {
		run("CitationFragmentDetectionControlFlowImpl", CITATION, "intMinFrequency", "100");
		String strMWU = new File(objFolder.getRoot(), "mwu.txt").getPath();
		assertEquals(Arrays.asList(), read(strMWU));
		assertEquals(strMWU, ConfigurationContainer.getGeneralCategory().getProperty("MWU_FILE_NAME"));
	}

	/**
	 * A fragment is dropped where a longer one starts (first pass) or ends (second pass) with it
	 * at the same frequency; at another frequency it stays.
	 */
	@Test
	public void citationPrefixRemoval() throws Throwable {
		File objFile = objFolder.newFile();
		Files.write(objFile.toPath(), Arrays.asList("principio erat\t3\t1.0", "in principio erat\t3\t2.0",
				"in principio\t4\t1.5", "verbum\t2\t1.0"));
		CitationFragmentDetectionControlFlowImpl objFlow = new CitationFragmentDetectionControlFlowImpl();
		String strReduced = objFlow.removePrefixes(objFlow.removePrefixes(objFile.getPath()));
		assertEquals(new TreeSet<String>(Arrays.asList("in principio erat\t3\t2.0", "in principio\t4\t1.5",
				"verbum\t2\t1.0")), new TreeSet<String>(read(strReduced)));
		assertFalse(objFile.exists());
		new File(strReduced).delete();
	}

	/**
	 * The sorted file holds every run of five and more words of each sentence.
	 */
	@Test
	public void syntacticalPhrasesDetectionFlow() throws Throwable {
		PrintStream objOut = System.out;
		ByteArrayOutputStream objBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(objBytes, true, "UTF-8"));
		try {
			run("SyntacticalPhrasesDetectionControlFlowImpl");
		} finally {
			System.setOut(objOut);
		}
		Matcher objMatcher = Pattern.compile("Sort target: (.*)").matcher(objBytes.toString("UTF-8"));
		assertTrue(objMatcher.find());
		List<String> objExpected = new ArrayList<String>();
		for (String strSentence : corpus()) {
			List<String> objWords = Arrays.asList(strSentence.split(" "));
			for (int i = 0; i < objWords.size(); i++) {
				for (int j = i + 5; j <= objWords.size(); j++) {
					objExpected.add(String.join(" ", objWords.subList(i, j)));
				}
			}
		}
		Collections.sort(objExpected);
		assertEquals(objExpected, read(objMatcher.group(1).trim()));
		new File(objMatcher.group(1).trim()).delete();
	}

	/**
	 * On the word files of an earlier run: words rarer than 3 and the stop word are not selected.
	 */
	@Test
	public void filterComponentFlow() throws Throwable {
		run("DefaultControlFlowImpl");
		File objStopWords = objFolder.newFile("stop.txt");
		Files.write(objStopWords.toPath(), Arrays.asList("erat"));
		run("FilterComponentControlFlowImpl", "eu.weldavan.medusa.filter.component.FrequencyFilterComponentImpl",
				"intMinWordFrequency", "3", "eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl",
				"strSelectedWordList", objStopWords.getPath());
		Map<String, String> objNumbers = new HashMap<String, String>();
		for (String strLine : read(ConfigurationContainer.getWordNumbersFileName())) {
			objNumbers.put(strLine.split("\t")[1], strLine.split("\t")[0]);
		}
		TreeSet<String> objExpected = new TreeSet<String>();
		for (String strWord : new String[] { "in", "principio", "verbum", "deo", "gratias" }) {
			objExpected.add(objNumbers.get(strWord));
		}
		assertEquals(objExpected, new TreeSet<String>(read(ConfigurationContainer.getParserFilterComponentFileName())));
	}
}
