/*
 * Tests the input stage by writing a small corpus and a minimal configuration into a temporary
 * folder, loading it into the static ConfigurationContainer and running tasks in the order the
 * program uses. Each task reads files that the earlier ones wrote, so SentencePreparerTask always
 * comes first, then word numbering, then the transform or IDX step. The outputs are read back as
 * text lines, or as binary ints for the IDX file, and compared with values traced from the
 * two-sentence corpus.
 */
package eu.weldavan.medusa.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.task.DBWordNumbersTask;
import eu.weldavan.medusa.task.GenerateWordNumbersTask;
import eu.weldavan.medusa.task.SentencePreparerTask;
import eu.weldavan.medusa.task.Task;
import eu.weldavan.medusa.task.TaskException;
import eu.weldavan.medusa.task.TransformWordNumbersTask;
import eu.weldavan.medusa.task.WriteIDXTask;
import eu.weldavan.medusa.uima.types.SentenceHash;
import eu.weldavan.medusa.uima.types.SentenceInformation;
import eu.weldavan.medusa.uima.types.SentenceSignature;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The input stage's tasks and UIMA components, run as the program joins them.
 */
public class InputStageTest {

	/**
	 * A fresh folder for each test: configure writes s.txt and cfg.xml into it, and the tasks
	 * write under its "out" subdirectory.
	 */
	@Rule
	public TemporaryFolder objFolder = new TemporaryFolder();

	/**
	 * The second line leaves the date and source empty, which the preparer lists as NULL(NULL).
	 * Its "The" is counted apart from "the", so the corpus holds 12 tokens and 8 distinct words.
	 */
	private static final String[] CORPUS = { "1\tthe cat saw the dog.\t2020-01-02\tweb",
			"2\tThe dog, the cat!\t\t" };

	/**
	 * Writes the sentences and a configuration with the given extra general properties, and
	 * loads it.
	 */
	private void configure(String[] arySentences, String... aryProperties) throws Exception {
		File objSentences = write("s.txt", arySentences);
		StringBuilder objXML = new StringBuilder("<properties><category name=\"general\">");
		// Name and value pairs: the fixed general settings come first, then the caller's extra
		// pairs, all inside the general category.
		String[] aryGeneral = { "SENTENCE_FILE_NAME", objSentences.getPath(), "OUTPUT_DIRECTORY",
				objFolder.getRoot().getPath() + "/out" };
		for (String[] ary : new String[][] { aryGeneral, aryProperties }) {
			for (int i = 0; i < ary.length; i += 2) {
				objXML.append("<property name=\"" + ary[i] + "\" value=\"" + ary[i + 1] + "\"/>");
			}
		}
		// Loading makes this file the one that every ConfigurationContainer getter and task reads,
		// so it must come before any task runs.
		ConfigurationContainer.load(write("cfg.xml", objXML + "</category></properties>").getPath());
	}

	private File write(String strName, String... aryLines) throws Exception {
		File objFile = new File(objFolder.getRoot(), strName);
		Files.write(objFile.toPath(), Arrays.asList(aryLines));
		return objFile;
	}

	private static List<String> read(String strFileName) throws Exception {
		return Files.readAllLines(new File(strFileName).toPath());
	}

	/**
	 * A task passes only if init and run both return true. cleanUp runs after each one, and the
	 * first failed assertion or exception stops the chain.
	 */
	private static void run(Task... aryTasks) throws Exception {
		for (Task objTask : aryTasks) {
			assertTrue(objTask.init());
			assertTrue(objTask.run());
			objTask.cleanUp();
		}
	}

	@Test
	public void testSentencePreparerTaskTokenizesAndListsSources() throws Exception {
		configure(CORPUS);
		run(new SentencePreparerTask());
		// Punctuation is split off as separate tokens, and case is kept.
		assertEquals(Arrays.asList("1\tthe cat saw the dog .", "2\tThe dog , the cat !"),
				read(ConfigurationContainer.getTokenizedSentenceFileName()));
		assertEquals(Arrays.asList("1\tweb(2020-01-02)", "2\tNULL(NULL)"),
				read(ConfigurationContainer.getSourceFileName()));
	}

	@Test
	public void testBadLinesAndMissingFileAreReportedWithTheReaderMessage() throws Exception {
		// One line has a bad date and the other a non-numeric number; each should fail the task
		// with the reader's message and leave no tokenized file behind.
		for (String strBad : new String[] { "2\tbad date\t2020-xx-01\tweb", "two\tbad number\t2020-01-01\tweb" }) {
			configure(new String[] { CORPUS[0], strBad });
			try {
				run(new SentencePreparerTask());
				fail(strBad);
			} catch (TaskException e) {
				assertEquals("Invalid line in the sentence file (expected \"nr\\ttext\\tyyyy-MM-dd\\tsource\"): "
						+ strBad, e.getMessage());
			}
			assertFalse(new File(ConfigurationContainer.getTokenizedSentenceFileName()).exists());
		}
		configure(CORPUS);
		// The file is deleted after configuring. SentencePreparer.init then throws, while the
		// task's init reports the same failure by returning false.
		new File(ConfigurationContainer.getSentenceFileName()).delete();
		try {
			new SentencePreparer().init();
			fail();
		} catch (InputException e) {
			assertEquals("The sentence file was not found: " + ConfigurationContainer.getSentenceFileName(),
					e.getMessage());
		}
		assertFalse(new SentencePreparerTask().init());
	}

	@Test
	public void testGenerateWordNumbersTaskRanksWordsAndMWUs() throws Exception {
		// "the cat" occurs once in each sentence, giving frequency 2, and "saw the dog" occurs
		// once. "cat dog" never occurs and ranks last with 0. The line "the" is a single word and
		// adds no entry of its own.
		File objMWU = write("mwu.txt", "the cat\t3\t0.5", "saw the dog", "cat dog", "the");
		configure(CORPUS, "MWU_FILE_NAME", objMWU.getPath());
		run(new SentencePreparerTask(), new GenerateWordNumbersTask());
		// equal frequencies in String order; "cat dog" never occurs
		assertEquals(Arrays.asList("1\tthe", "2\tcat", "3\tdog", "4\tthe cat", "5\t!", "6\t,", "7\t.", "8\tThe",
				"9\tsaw", "10\tsaw the dog", "11\tcat dog"), read(ConfigurationContainer.getWordNumbersFileName()));
		assertEquals(Arrays.asList("1\t3", "2\t2", "3\t2", "4\t2", "5\t1", "6\t1", "7\t1", "8\t1", "9\t1", "10\t1",
				"11\t0"), read(ConfigurationContainer.getWordFrequenciesFileName()));
	}

	@Test
	public void testTransformWordNumbersTaskWithAndWithoutExternalList() throws Exception {
		configure(CORPUS);
		run(new SentencePreparerTask(), new GenerateWordNumbersTask(), new TransformWordNumbersTask());
		// With no external list, the external files copy the internal ones, and WSWN maps each
		// number to itself.
		List<String> listNumbers = read(ConfigurationContainer.getWordNumbersFileName());
		assertEquals(listNumbers, read(ConfigurationContainer.getExternalWordNumbersFileName()));
		assertEquals(read(ConfigurationContainer.getWordFrequenciesFileName()),
				read(ConfigurationContainer.getExternalWordFrequenciesFileName()));
		assertEquals(Arrays.asList("1\t1", "2\t2"), read(ConfigurationContainer.getWSWNFileName()).subList(0, 2));

		// The listed words keep their numbers (the 9, cat 5). Unlisted words continue after the
		// highest one in rank order: dog gets 10 and "!" gets 11.
		File objExternal = write("external.txt", "5\tcat", "9\tthe");
		configure(CORPUS, "strExternalWordNumbersFileName", objExternal.getPath());
		run(new SentencePreparerTask(), new GenerateWordNumbersTask(), new TransformWordNumbersTask());
		// the, cat, dog, !
		assertEquals(Arrays.asList("1\t9", "2\t5", "3\t10", "4\t11"),
				read(ConfigurationContainer.getWSWNFileName()).subList(0, 4));
		assertEquals(Arrays.asList("9\tthe", "5\tcat", "10\tdog"),
				read(ConfigurationContainer.getExternalWordNumbersFileName()).subList(0, 3));
		assertEquals(Arrays.asList("9\t3", "5\t2", "10\t2"),
				read(ConfigurationContainer.getExternalWordFrequenciesFileName()).subList(0, 3));
	}

	@Test
	public void testDBWordNumbersTaskWritesTheRankedWordList() throws Exception {
		configure(CORPUS);
		run(new SentencePreparerTask(), new DBWordNumbersTask());
		Map<String, String> mapShares = new HashMap<String, String>();
		// Each line holds the rank, the word and its share of all tokens. For example, "the" is 3
		// of 12, so 0.25.
		List<String> listLines = read(ConfigurationContainer.getWordNumbersCompleteName());
		for (int i = 0; i < listLines.size(); i++) {
			String[] aryFields = listLines.get(i).split("\t");
			assertEquals(Integer.toString(i + 1), aryFields[0]);
			mapShares.put(aryFields[1], aryFields[2]);
		}
		assertEquals(8, mapShares.size());
		assertTrue(listLines.get(0).startsWith("1\tthe\t"));
		assertEquals(3.0 / 12, Double.parseDouble(mapShares.get("the")), 1e-9);
		assertEquals(2.0 / 12, Double.parseDouble(mapShares.get("cat")), 1e-9);
		assertEquals(1.0 / 12, Double.parseDouble(mapShares.get("!")), 1e-9);
	}

	@Test
	public void testWriteIDXTaskWritesWordNumbersAndSentenceEnds() throws Exception {
		configure(CORPUS);
		run(new SentencePreparerTask(), new GenerateWordNumbersTask(), new WriteIDXTask());
		// the=1 cat=2 dog=3 !=4 ,=5 .=6 The=7 saw=8
		int[] aryExpected = { 1, 2, 8, 1, 3, 6, -1, 7, 3, 5, 1, 2, 4, -1 };
		// The file holds one 4-byte big-endian int per entry, so 14 entries make 56 bytes. The
		// first sentence "the cat saw the dog ." gives 1 2 8 1 3 6, and -1 ends it.
		File objIDX = new File(ConfigurationContainer.getIDXFileName());
		assertEquals(4 * aryExpected.length, objIDX.length());
		try (DataInputStream objInput = new DataInputStream(new FileInputStream(objIDX))) {
			for (int intExpected : aryExpected) {
				assertEquals(intExpected, objInput.readInt());
			}
		}
	}

	@Test
	public void testParaSConsumerWritesItsLineFromItsDescriptor() throws Exception {
		File objOutput = new File(objFolder.getRoot(), "paras.txt");
		// The descriptor is loaded with its outputFileName parameter pointed at the temporary
		// file.
		AnalysisEngine objConsumer = SentencePreparer.produceAnalysisEngine(
				"/eu/weldavan/medusa/uima/consumer/ParaSConsumer.xml", "outputFileName", objOutput.getPath());
		JCas objCAS = objConsumer.newJCas();
		objCAS.setDocumentText("a b.");
		// The annotations span the whole text "a b." (offsets 0 to 4) and supply the number, the
		// signature and the hash.
		SentenceInformation objInfo = new SentenceInformation(objCAS, 0, 4);
		objInfo.setNr(7);
		objInfo.addToIndexes();
		SentenceSignature objSignature = new SentenceSignature(objCAS, 0, 4);
		objSignature.setSignature("sig");
		objSignature.addToIndexes();
		SentenceHash objHash = new SentenceHash(objCAS, 0, 4);
		objHash.setHash(42);
		objHash.addToIndexes();
		// The tokenized text and its own signature sit in a separate view; the consumer writes
		// that signature as the fourth column.
		JCas objView = objCAS.createView("tokenized-sofa");
		objView.setDocumentText("a b .");
		objSignature = new SentenceSignature(objView, 0, 5);
		objSignature.setSignature("tsig");
		objSignature.addToIndexes();
		objConsumer.process(objCAS);
		objConsumer.destroy();
		// The three further columns come out as NULL here, and the file is read only after
		// destroy.
		assertEquals(Arrays.asList("7\t42\tsig\ttsig\tNULL\tNULL\tNULL"), read(objOutput.getPath()));
	}
}
