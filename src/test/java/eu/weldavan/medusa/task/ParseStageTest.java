/*
 * Runs the parse stage's tasks over small corpora and checks the counts they leave behind. Each
 * test first calls load, which writes the sentence, MWU and configuration files into the temporary
 * folder, runs the input stage's tasks and fills objWords with the number-to-word table. A task is
 * then built from the returned configuration and run through init and run. readHash reads every
 * bucket of the persistent hash with the DefaultFormatImpl layout, decodes keys and values with
 * number and maps key numbers back to words through objWords, so the result compares directly with
 * a map built by expected. Properties set on the returned configuration between runs choose the
 * filter, allocator and limits of the next run.
 */
package eu.weldavan.medusa.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.MemoryAllocator;
import eu.weldavan.medusa.format.DefaultFormatImpl;
import eu.weldavan.medusa.hash.PersistentHashImpl;
import eu.weldavan.medusa.sourcereader.SourceReader;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jconfig.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parse stage's tasks on small corpora that the input stage's tasks prepare; the counts are
 * read back from the persistent hash (keys as words joined by "|").
 */
public class ParseStageTest {

	/**
	 * Package prefix for the filter classes; a filter's simple class name is appended to it.
	 */
	private static final String SIDX = "eu.weldavan.medusa.filter.sidx.";

	/** Four sentences; "b c" is an MWU. */
	private static final String[] CORPUS = { "a b c a", "b c d", "a b c", "e a b" };

	/**
	 * Symmetric sentence co-occurrences of CORPUS, for example a|b=3 from sentences 1, 3 and 4,
	 * and a|a=1 because "a" occurs twice in the first sentence.
	 */
	private static final String SENTENCE_PAIRS = "a|b=3, b|a=3, a|c=2, c|a=2, b|c=3, c|b=3, a|a=1, b|d=1, d|b=1, c|d=1, "
			+ "d|c=1, e|a=1, a|e=1, e|b=1, b|e=1";

	@Rule
	public TemporaryFolder objFolder = new TemporaryFolder();

	/**
	 * Word number to word, filled by load and read by readHash and countBOWFrequencies; a later
	 * load overwrites entries with the same number.
	 */
	private Map<Integer, String> objWords = new HashMap<Integer, String>();

	/**
	 * The last sentence's words and end marker spread over more than the two blocks of 16 bytes
	 * that the window holds: it is skipped.
	 */
	@Test
	public void countBOWFrequencies() throws Exception {
		// The extra fifth sentence adds nothing, so the counts match those of the four-sentence
		// CORPUS.
		String[] strCorpus = Arrays.copyOf(CORPUS, CORPUS.length + 1);
		strCorpus[CORPUS.length] = "a b c d e a b c d";
		Configuration conf = load(strCorpus, 16, "b c");
		Task t = new CountBOWFrequencyTask(conf);
		t.init();
		t.run();
		Map<String, Long> objCounts = new TreeMap<String, Long>();
		for (String strLine : Files.readAllLines(new File(ConfigurationContainer.getBOWWordFrequenciesFileName()).toPath())) {
			String[] strSplit = strLine.split("\t");
			// Each output line is a word number, a tab and a count; the number is turned back into
			// its word, the MWU included.
			objCounts.put(objWords.get(Integer.valueOf(strSplit[0])), Long.valueOf(strSplit[1]));
		}
		// Counts are per sentence: a occurs twice in the first sentence but is counted once,
		// giving 3 (sentences 1, 3 and 4); b is in all four sentences.
		assertEquals(expected("a=3, b=4, c=3, d=1, e=1, b c=3"), objCounts);
		// With the IDX file removed, the second run must end in a TaskException.
		new File(ConfigurationContainer.getIDXFileName()).delete();
		t = new CountBOWFrequencyTask(conf);
		t.init();
		try {
			t.run();
			fail();
		} catch (TaskException e) {
			// without an IDX file nothing is counted
		}
	}

	@Test
	public void cooccurrenceFilters() throws Exception {
		// Each case pairs a filter's simple class name with the counts it must leave. For the
		// neighbourhood filter, for example, a|b=3 comes from "a b" in sentences 1, 3 and 4.
		String[][] aryCases = {
				{ "IDXSentenceFilterImpl", SENTENCE_PAIRS },
				{ "IDXNeighbourhoodFilterImpl", "a|b=3, b|c=3, c|a=1, c|d=1, e|a=1" },
				{ "IDXRightNeighbourSentenceFilterImpl", "a|b=3, a|c=2, a|a=1, b|c=3, b|a=1, c|a=1, b|d=1, c|d=1, e|a=1, "
						+ "e|b=1, b c|a=1, b c|d=1" },
				{ "IDXRightHigherNGramFilterImpl", "a|b c=1, d|b c=1" },
				{ "IDXNGramExpansionFilterImpl", "b c|a=1, b c|d=1" } };
		Configuration conf = load(CORPUS, 16, "b c");
		for (String[] strCase : aryCases) {
			Task t = new CooccsTask(conf, SIDX + strCase[0]);
			t.init();
			t.run();
			assertEquals(strCase[0], expected(strCase[1]), readHash());
		}
	}

	/**
	 * Right n-grams of 2 to 10 words, overlapping, and their hash-breaking variants (3 to 10), which
	 * step a whole n-gram on.
	 */
	@Test
	public void nGramFilters() throws Exception {
		String[] strNames = { "Bi", "Tri", "Quatro", "Quinto", "Sexto", "Septo", "Octo", "Nono", "Deco" };
		String[] strCorpus = { "a b c d e f g h i j k", "a b c d e f g h i j", "b c d" };
		Configuration conf = load(strCorpus, 64);
		conf.setProperty("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		for (int n = 2; n <= 10; n++) {
			// The n-gram length is set in the allocator's own category before each run.
			conf.setProperty("intNumberOfWords", "" + n, "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
			// For n = 2 only the overlapping filter runs; the HashBreaking variants start at n =
			// 3.
			for (String strVariant : n == 2 ? new String[] { "" } : new String[] { "", "HashBreaking" }) {
				Map<String, Long> objExpected = new TreeMap<String, Long>();
				for (String strSentence : strCorpus) {
					String[] strWords = strSentence.split(" ");
					// Overlapping windows step by 1, HashBreaking windows by n. For n = 3 on the
					// 11-word sentence the HashBreaking windows start at 0, 3 and 6; a start at 9
					// would need 12 words, so it is left out.
					for (int i = 0; i + n <= strWords.length; i += strVariant.isEmpty() ? 1 : n) {
						objExpected.merge(String.join("|", Arrays.copyOfRange(strWords, i, i + n)), 1L, Long::sum);
					}
				}
				// strNames starts at the bigram, so n = 2 gives "IDXRightBiGramFilterImpl".
				String strFilter = SIDX + "IDXRight" + strNames[n - 2] + "Gram" + strVariant + "FilterImpl";
				Task t = new CooccsTask(conf, strFilter);
				t.init();
				t.run();
				assertEquals(strFilter, objExpected, readHash());
			}
		}
		// The last run is the 10-word HashBreaking filter. "a … j" starts each of the two long
		// sentences, and the next window in the 11-word sentence would need 20 words, so the count
		// is 2.
		assertEquals(Long.valueOf(2), readHash().get("a|b|c|d|e|f|g|h|i|j"));
	}

	/**
	 * The default allocator's two keys after the n-gram allocator's three: the format holds two.
	 */
	@Test
	public void allocatorAfterOneWithMoreKeys() throws Exception {
		Configuration conf = load(CORPUS, 16, "b c");
		conf.setProperty("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		conf.setProperty("intNumberOfWords", "3", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		// Only init runs here; the n-gram allocator's three-key layout is set up and never used
		// for counting.
		new CooccsTask(conf, SIDX + "IDXRightTriGramFilterImpl").init();
		conf.setProperty("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.DefaultMemoryAllocatorImpl");
		Task t = new CooccsTask(conf, SIDX + "IDXSentenceFilterImpl");
		t.init();
		t.run();
		assertEquals(expected(SENTENCE_PAIRS), readHash());
	}

	/**
	 * The inverted list layouts: the MWU fills the 4-byte second key of InvertedList..., the
	 * sentence number key of CooccurrenceInvertedList... stays 0.
	 */
	@Test
	public void invertedListAllocators() throws Exception {
		Configuration conf = load(CORPUS, 16, "b c");
		Task t = new InvertedListTask(conf, SIDX + "IDXRightHigherNGramFilterImpl",
				"eu.weldavan.medusa.config.InvertedListMemoryAllocatorImpl");
		t.init();
		t.run();
		assertEquals(expected("a|b c=1, d|b c=1"), readHash());
		t = new InvertedListTask(conf, SIDX + "IDXSentenceFilterImpl",
				"eu.weldavan.medusa.config.CooccurrenceInvertedListMemoryAllocatorImpl");
		t.init();
		t.run();
		// The CooccurrenceInvertedList layout adds a third key that stays 0; readHash shows it as
		// "0", so for example "a|b=3" becomes "a|b|0=3".
		assertEquals(expected(SENTENCE_PAIRS.replaceAll("=", "|0=")), readHash());
	}

	/**
	 * The stop word list and the frequency settings of the filter components take their words out
	 * of the counts.
	 */
	@Test
	public void filterComponents() throws Exception {
		Configuration conf = load(CORPUS, 16, "b c");
		File objStopWords = objFolder.newFile("stop.txt");
		Files.write(objStopWords.toPath(), Arrays.asList("a", "d"));
		String strWordlist = "eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl";
		String strFrequency = "eu.weldavan.medusa.filter.component.FrequencyFilterComponentImpl";
		conf.setProperty("strSelectedWordList", objStopWords.getPath(), strWordlist);
		Task t = new CooccsTask(conf, SIDX + "IDXSentenceFilterImpl");
		t.init();
		t.run();
		// With a and d as stop words, only pairs made of b, c and e remain.
		assertEquals(expected("b|c=3, c|b=3, e|b=1, b|e=1"), readHash());
		conf.setProperty("strSelectedWordList", "", strWordlist);
		// a and b occur 4 times, c 3 times, d and e once
		conf.setProperty("intMinWordFrequency", "2", strFrequency);
		conf.setProperty("intMaxWordFrequency", "3", strFrequency);
		t = new CooccsTask(conf, SIDX + "IDXNeighbourhoodFilterImpl");
		t.init();
		t.run();
		// Only c lies between 2 and 3, and each neighbour pair of c (b|c, c|a, c|d) holds a word
		// outside that range, so nothing is counted.
		assertEquals(expected(""), readHash());
		conf.setProperty("intMaxWordFrequency", "0", strFrequency);
		// The same task is initialised again so that the new maximum of 0 applies. The result
		// keeps the pairs among a, b and c and drops c|d and e|a.
		t.init();
		t.run();
		assertEquals(expected("a|b=3, b|c=3, c|a=1"), readHash());
	}

	/**
	 * Counts beyond one value byte of the array and RAM hashes, and keys beyond RAM hash buckets of
	 * 20 datasets (grown from 16), end up whole in the persistent hash.
	 */
	@Test
	public void countsBeyondTheRAMHash() throws Exception {
		// Seven distinct words in each of 300 identical sentences give 7 × 6 = 42 ordered pairs of
		// 300 each, more than one value byte (at most 255) can hold.
		String[] strCorpus = new String[300];
		Arrays.fill(strCorpus, "a b c d e f g");
		Configuration conf = load(strCorpus, 16);
		// load wrote BLOCKS as 0; two buckets are set before the hash is allocated.
		conf.setProperty("BLOCKS", "2");
		MemoryAllocator objAllocator = LoadUtils.loadMemoryAllocator("eu.weldavan.medusa.config.DefaultMemoryAllocatorImpl");
		objAllocator.allocateHash();
		// the allocator turns the RAM hash off when the array hash holds every word
		conf.setProperty("enableRAMHashCache", "true");
		conf.setProperty("intDataSetsPerBucket", "20", "eu.weldavan.medusa.hash.RAMHashImpl");
		conf.setProperty("intArrayEntries", "2", "eu.weldavan.medusa.hash.OneDimensionArrayHashImpl");
		conf.setProperty("value.size.ramhash", "1", "eu.weldavan.medusa.format.DefaultFormatImpl");
		conf.setProperty("value.size.arrayhash", "1", "eu.weldavan.medusa.format.DefaultFormatImpl");
		// The filter component, parse and store run directly rather than through a task, with the
		// settings made above.
		LoadUtils.runFilterComponent();
		SourceReader objReader = LoadUtils.loadParser(conf.getProperty("PARSER_IMPL"));
		objReader.parse();
		objReader.store();
		Map<String, Long> objExpected = new TreeMap<String, Long>();
		for (char x = 'a'; x <= 'g'; x++) {
			for (char y = 'a'; y <= 'g'; y++) {
				if (x != y) {
					objExpected.put(x + "|" + y, 300L);
				}
			}
		}
		assertEquals(objExpected, readHash());
	}

	/**
	 * Writes the sentences, the MWU file and a configuration, loads it and runs the input stage's
	 * tasks.
	 */
	private Configuration load(String[] strSentences, int intBlock, String... strMWUs) throws Exception {
		File objDir = objFolder.getRoot();
		List<String> objLines = new ArrayList<String>();
		for (int i = 0; i < strSentences.length; i++) {
			// Each sentence line is its number from 1, a tab, the words and two empty
			// tab-separated fields.
			objLines.add((i + 1) + "\t" + strSentences[i] + "\t\t");
		}
		Files.write(new File(objDir, "s.txt").toPath(), objLines);
		if (strMWUs.length > 0) {
			Files.write(new File(objDir, "mwu.txt").toPath(), Arrays.asList(strMWUs));
		}
		File objConfig = new File(objDir, "cfg.xml");
		try (PrintWriter objWriter = new PrintWriter(objConfig)) {
			objWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<properties>\n<category name=\"general\">");
			String[][] aryProperties = { { "SENTENCE_FILE_NAME", new File(objDir, "s.txt").getPath() },
					{ "OUTPUT_DIRECTORY", objDir.getPath() }, { "MWU_FILE_NAME", new File(objDir, "mwu.txt").getPath() },
					{ "PARSER_IMPL", "eu.weldavan.medusa.sourcereader.IDXSourceReaderImpl" },
					{ "PARSER_FILTER_IMPL", SIDX + "IDXSentenceFilterImpl" },
					{ "MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.DefaultMemoryAllocatorImpl" },
					{ "enableArrayCache", "true" }, { "enableRAMHashCache", "true" }, { "BLOCKS", "0" },
					{ "HARD_DISC_BLOCK", "" + intBlock } };
			for (String[] strProperty : aryProperties) {
				objWriter.println("<property name=\"" + strProperty[0] + "\" value=\"" + strProperty[1] + "\"/>");
			}
			objWriter.println("</category>\n</properties>");
		}
		Configuration conf = ConfigurationContainer.load(objConfig.getPath());
		// The three input tasks run in this order, each through init, run and cleanUp; the word
		// numbers file read next is one of their outputs.
		for (Task objTask : new Task[] { new SentencePreparerTask(), new GenerateWordNumbersTask(), new WriteIDXTask() }) {
			objTask.init();
			objTask.run();
			objTask.cleanUp();
		}
		for (String strLine : Files.readAllLines(new File(ConfigurationContainer.getWordNumbersFileName()).toPath())) {
			objWords.put(Integer.valueOf(strLine.split("\t")[0]), strLine.split("\t")[1]);
		}
		return conf;
	}

	/**
	 * The counts of the persistent hash of the configured filter.
	 */
	private Map<String, Long> readHash() throws Exception {
		DefaultFormatImpl objFormat = new DefaultFormatImpl();
		objFormat.init();
		// The bucket count is read from the configuration at read time, so it must match the one
		// the persistent hash was written with.
		int BLOCKS = Integer.parseInt(ConfigurationContainer.getGeneralCategory().getProperty("BLOCKS"));
		int intSizeOfKey = objFormat.getKeySize();
		// A dataset is the key bytes followed by the value bytes on disc; buckets are walked in
		// steps of this size.
		int intSizeOfDataSet = intSizeOfKey + objFormat.getDiscHashValueSize();
		PersistentHashImpl objHash = new PersistentHashImpl(ConfigurationContainer.getPersistentHashFileName(), BLOCKS,
				intSizeOfDataSet);
		Map<String, Long> objCounts = new TreeMap<String, Long>();
		for (int b = 0; b < BLOCKS; b++) {
			byte[] aryBucket = objHash.getNextBucket();
			for (int d = 0; d < aryBucket.length; d += intSizeOfDataSet) {
				long longValue = number(aryBucket, d + intSizeOfKey, intSizeOfDataSet - intSizeOfKey);
				// Datasets with a zero count are skipped, so empty slots do not show up as keys.
				if (longValue == 0) {
					continue;
				}
				List<String> objKey = new ArrayList<String>();
				// Each key starts where the previous one ended; two 4-byte keys, for example,
				// start at d and d + 4.
				for (int k = 0, intOffset = d; k < objFormat.getKeyCount(); intOffset += objFormat.getKeySize(k++)) {
					long longNumber = number(aryBucket, intOffset, objFormat.getKeySize(k));
					// A key number with no word, such as the 0 sentence key, is kept as its
					// decimal text.
					objKey.add(objWords.getOrDefault((int) longNumber, "" + longNumber));
				}
				// put returns the earlier count when the joined key is already present, so a key
				// stored in two datasets fails the test.
				assertNull("key stored twice", objCounts.put(String.join("|", objKey), longValue));
			}
		}
		objHash.finishExport();
		return objCounts;
	}

	private static long number(byte[] aryBytes, int intOffset, int intLength) {
		long longNumber = 0;
		// Bytes are read big-endian and masked with 0xff so that bytes of 0x80 and above do not
		// turn negative: 0x01 0x2C gives 256 + 44 = 300.
		for (int k = intOffset; k < intOffset + intLength; k++) {
			longNumber = (longNumber << 8) | (aryBytes[k] & 0xff);
		}
		return longNumber;
	}

	private static Map<String, Long> expected(String strCounts) {
		Map<String, Long> objCounts = new TreeMap<String, Long>();
		// An empty string gives an empty map; splitting it would yield one empty entry, and
		// substring(0, -1) would throw.
		for (String strCount : strCounts.isEmpty() ? new String[0] : strCounts.split(", ")) {
			// The last '=' separates the key from its count, so keys may contain spaces and '|'.
			int intEquals = strCount.lastIndexOf('=');
			objCounts.put(strCount.substring(0, intEquals), Long.valueOf(strCount.substring(intEquals + 1)));
		}
		return objCounts;
	}
}
