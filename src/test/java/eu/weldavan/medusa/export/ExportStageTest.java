package eu.weldavan.medusa.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.task.CooccsTask;
import eu.weldavan.medusa.task.CountBOWFrequencyTask;
import eu.weldavan.medusa.task.ExporterTask;
import eu.weldavan.medusa.task.GenerateWordNumbersTask;
import eu.weldavan.medusa.task.SentencePreparerTask;
import eu.weldavan.medusa.task.Task;
import eu.weldavan.medusa.task.TaskException;
import eu.weldavan.medusa.task.TransformWordNumbersTask;
import eu.weldavan.medusa.task.WriteIDXTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jconfig.Configuration;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The exporters run through ExporterTask on hashes that the input and parse stages' tasks make
 * from one small corpus. n = 4 sentences; BOW frequencies a = 3, b = 2, c = 2, d = 1; external
 * numbers a = 10, b = 9, c = 8, d = 7. IDXRightNeighbourSentenceFilterImpl counts a|b = 2,
 * a|c = 2, b|c = 1.
 */
public class ExportStageTest {

	@ClassRule
	public static TemporaryFolder objFolder = new TemporaryFolder();

	private static final String SIDX = "eu.weldavan.medusa.filter.sidx.";

	private static final String PAIRS = SIDX + "IDXRightNeighbourSentenceFilterImpl";

	private static final String EXPORT = "eu.weldavan.medusa.export.";

	private static File objConfig;

	@BeforeClass
	public static void prepareCorpus() throws Exception {
		File objDir = objFolder.getRoot();
		File objSentences = write("s.txt", "1\ta b c\t\t", "2\ta b\t\t", "3\ta c\t\t", "4\td\t\t");
		File objExternal = write("external.txt", "7\td", "8\tc", "9\tb", "10\ta");
		objConfig = write("cfg.xml", "<properties><category name=\"general\">",
				property("SENTENCE_FILE_NAME", objSentences.getPath()), property("OUTPUT_DIRECTORY", objDir.getPath()),
				property("PARSER_IMPL", "eu.weldavan.medusa.sourcereader.IDXSourceReaderImpl"),
				property("PARSER_FILTER_IMPL", PAIRS),
				property("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.DefaultMemoryAllocatorImpl"),
				property("EXPORTER_IMPL", EXPORT + "FullFlatFileExporterImpl"),
				property("SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.DiceSignificanceImpl"),
				property("CUTOFF_SIGNIFICANCE_IMPL", ""), property("BLOCKS", "0"),
				"</category><category name=\"eu.weldavan.medusa.transform.WordNumberTransformerImpl\">",
				property("strExternalWordNumbersFileName", objExternal.getPath()), "</category></properties>");
		Configuration conf = ConfigurationContainer.load(objConfig.getPath());
		for (Task objTask : new Task[] { new SentencePreparerTask(), new GenerateWordNumbersTask(),
				new TransformWordNumbersTask(), new WriteIDXTask(), new CountBOWFrequencyTask(conf) }) {
			assertTrue(objTask.init());
			assertTrue(objTask.run());
			objTask.cleanUp();
		}
	}

	/**
	 * Loads the configuration, sets the properties (name, value, category: "general", a class or
	 * an exporter's simple name) and counts with the filter.
	 */
	private static Configuration count(String strFilter, String... aryProperties) throws Exception {
		Configuration conf = ConfigurationContainer.load(objConfig.getPath());
		for (int i = 0; i < aryProperties.length; i += 3) {
			if (aryProperties[i + 2].equals("general")) {
				conf.setProperty(aryProperties[i], aryProperties[i + 1]);
			} else {
				conf.setProperty(aryProperties[i], aryProperties[i + 1],
						aryProperties[i + 2].contains(".") ? aryProperties[i + 2] : EXPORT + aryProperties[i + 2]);
			}
		}
		Task objTask = new CooccsTask(conf, strFilter);
		objTask.init();
		objTask.run();
		return conf;
	}

	private static List<String> export(Task objTask) throws Exception {
		objTask.init();
		objTask.run();
		return Files.readAllLines(new File(ConfigurationContainer.getExportFileName()).toPath());
	}

	private static List<String> sorted(List<String> objLines) {
		List<String> objSorted = new ArrayList<String>(objLines);
		Collections.sort(objSorted);
		return objSorted;
	}

	/**
	 * Dice chosen, threshold 0.6: a|b and a|c (Dice 2*2/(3+2) = 0.8, chi2 4*(2*4-3*2)^2/(3*1*2*2) =
	 * 1.33, MI log2(2*4/(3*2)) = 0.42, LMI 0.83) pass with their reversed lines, b|c (Dice
	 * 2/(2+2) = 0.5) does not.
	 */
	@Test
	public void fullFlatFileExport() throws Exception {
		Configuration conf = count(PAIRS, "dblSignificanceThreshold", "0.6", PAIRS, "boolReplaceWordNumbers", "true",
				"FullFlatFileExporterImpl", "boolExportFrequency", "true", "FullFlatFileExporterImpl",
				"boolIsSymmetric", "true", "FullFlatFileExporterImpl", "intAccuracy", "2", "FullFlatFileExporterImpl");
		assertEquals(Arrays.asList("a\tb\t2\t0.8\t0.8\t1.33\t0.42\t0.83", "a\tc\t2\t0.8\t0.8\t1.33\t0.42\t0.83",
				"b\ta\t2\t0.8", "c\ta\t2\t0.8"), sorted(export(new ExporterTask(conf))));
	}

	/**
	 * Word numbers through the WSWN mapping, the frequency as significance with one decimal, no
	 * frequency column, sorted by both numbers as integers (9 before 10).
	 */
	@Test
	public void sortedExportOfWordNumbers() throws Exception {
		Configuration conf = count(PAIRS, "SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl",
				"general", "intAccuracy", "1", "FullFlatFileExporterImpl", "boolSorting", "true",
				"FullFlatFileExporterImpl", "intSortingOrder", "0,1", "FullFlatFileExporterImpl",
				"charSortingDirection", "i,i", "FullFlatFileExporterImpl");
		assertEquals(Arrays.asList("9\t8\t1.0\t0.5\t0.0\t0.0\t0.0", "10\t8\t2.0\t0.8\t1.3\t0.4\t0.8",
				"10\t9\t2.0\t0.8\t1.3\t0.4\t0.8"), export(new ExporterTask(conf)));
	}

	/**
	 * The MWU flow's export: LMI (0.83 for a|b and a|c, 0 for b|c) from threshold 0, and the
	 * frequency as cutoff measure from 2, which drops b|c.
	 */
	@Test
	public void flatFileExportWithCutoff() throws Exception {
		Configuration conf = count(PAIRS, "SIGNIFICANCE_IMPL",
				"eu.weldavan.medusa.significance.LocalMutualInformationSignificanceImpl", "general",
				"CUTOFF_SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl", "general",
				"dblCutoffSignificanceThreshold", "2", PAIRS, "boolReplaceWordNumbers", "true", "FlatFileExporterImpl",
				"intAccuracy", "2", "FlatFileExporterImpl");
		assertEquals(Arrays.asList("a\tb\t2\t0.83", "a\tc\t2\t0.83"),
				sorted(export(new ExporterTask(conf, PAIRS, EXPORT + "FlatFileExporterImpl"))));
	}

	/**
	 * Trigrams, as the text synthesis flow exports them: only "a b c" (once).
	 */
	@Test
	public void nGramExport() throws Exception {
		String strTriGrams = SIDX + "IDXRightTriGramFilterImpl";
		Configuration conf = count(strTriGrams, "MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl",
				"general", "intNumberOfWords", "3", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl",
				"intNumberOfWords", "3", "NGramFlatFileExporterImpl", "strFlatFileSeperator", " ",
				"NGramFlatFileExporterImpl", "boolReplaceWordNumbers", "true", "NGramFlatFileExporterImpl",
				"boolExportFrequency", "true", "NGramFlatFileExporterImpl");
		assertEquals(Arrays.asList("a b c 1"),
				export(new ExporterTask(conf, strTriGrams, EXPORT + "NGramFlatFileExporterImpl")));
	}

	/**
	 * A hash of (sentence id, word) keys written by hand, two buckets of two datasets; the dataset
	 * with word 0 and the empty one are left out.
	 */
	@Test
	public void idFeatureExport() throws Exception {
		Configuration conf = ConfigurationContainer.load(objConfig.getPath());
		String strFormat = "eu.weldavan.medusa.format.DefaultFormatImpl";
		String[] aryFormat = { "key.1.name", "word1", "key.1.size", "1", "key.2.name", "word2", "key.2.size", "1",
				"value.size.dischash", "1" };
		for (int i = 0; i < aryFormat.length; i += 2) {
			conf.setProperty(aryFormat[i], aryFormat[i + 1], strFormat);
		}
		conf.setProperty("BLOCKS", "2");
		String strFilter = "features.IDFeatures";
		conf.setProperty("PARSER_FILTER_IMPL", strFilter);
		FileOutputStream objHash = new FileOutputStream(ConfigurationContainer.getPersistentHashFileName());
		// word numbers: a = 1, c = 3
		objHash.write(new byte[] { 2, 3, 5, 0, 0, 0, 4, 1, 1, 3, 0, 7 });
		objHash.close();
		String strExporter = EXPORT + "IDFeatureFlatFileExporterImpl";
		conf.setProperty("boolReplaceWordNumbers", "true", strExporter);
		assertEquals(Arrays.asList("a b\tc\t5", "d\ta\t1"), export(new ExporterTask(conf, strFilter, strExporter)));
		conf.setProperty("boolReplaceWordNumbers", "false", strExporter);
		assertEquals(Arrays.asList("2\t8\t5", "4\t10\t1"), export(new ExporterTask(conf, strFilter, strExporter)));
	}

	/**
	 * Nothing reaches the minimum frequency, and a filter without a hash file.
	 */
	@Test
	public void emptyExports() throws Exception {
		Configuration conf = count(PAIRS, "intMinimumFrequency", "3", PAIRS);
		try {
			export(new ExporterTask(conf));
			fail("empty export");
		} catch (TaskException e) {
			assertEquals("EMPTY HASH - - -", e.getMessage());
		}
		String strFilter = SIDX + "IDXNeighbourhoodFilterImpl";
		try {
			export(new ExporterTask(conf, strFilter));
			fail("no hash");
		} catch (TaskException e) {
			assertEquals("EMPTY HASH Hash \"" + ConfigurationContainer.getPersistentHashFileName() + "\" not found",
					e.getMessage());
			assertTrue(e.getMessage().contains("s.txt.IDXNeighbourhoodFilterImpl"));
		}
	}

	private static String property(String strName, String strValue) {
		return "<property name=\"" + strName + "\" value=\"" + strValue + "\"/>";
	}

	private static File write(String strName, String... aryLines) throws Exception {
		File objFile = new File(objFolder.getRoot(), strName);
		Files.write(objFile.toPath(), Arrays.asList(aryLines));
		return objFile;
	}
}
