/*
 * Checks configuration loading and memory allocation against XML files that each test writes into
 * a JUnit temporary folder, validated by the jconfig DTD. load() reads the configuration through
 * ConfigurationContainer, then writes the word frequency file s.txt.wf, and returns the format
 * category in which the allocators record key and value sizes. Since ConfigurationContainer is
 * static, each test loads its own configuration first. Further tests cover the file scanner, which
 * must keep only valid files, and start-up, which must fail on a missing file or an unknown
 * control flow.
 */
package eu.weldavan.medusa.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.weldavan.medusa.Medusa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.jconfig.Category;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

	@Rule
	public TemporaryFolder objFolder = new TemporaryFolder();

	/**
	 * Absolute, so the DOCTYPE resolves wherever the XML file lies, including the sub folder.
	 */
	private static final String DTD = new File("data/xml/jconfig.dtd").getAbsolutePath();

	private static final String FORMAT = "eu.weldavan.medusa.format.DefaultFormatImpl";

	private File write(String strName, String strText) throws IOException {
		File objFile = new File(objFolder.getRoot(), strName);
		// Creates parent folders such as "sub" for nested files.
		objFile.getParentFile().mkdirs();
		FileWriter objWriter = new FileWriter(objFile);
		objWriter.write(strText);
		objWriter.close();
		return objFile;
	}

	/**
	 * A configuration whose corpus lies in the temporary folder, with extra properties of the
	 * general category and one category of its own.
	 */
	private File configuration(String strGeneral, String strCategory) throws IOException {
		// SENTENCE_FILE_NAME points into the temporary folder, so s.txt.wf, which load() writes,
		// lies beside it.
		return write("medusa.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE properties SYSTEM \"" + DTD + "\">\n<properties>\n"
				+ "<category name=\"general\">\n"
				+ "<property name=\"SENTENCE_FILE_NAME\" value=\"" + objFolder.getRoot() + "/s.txt\"/>\n" + strGeneral
				+ "</category>\n" + strCategory + "</properties>\n");
	}

	private Category load(String strGeneral, String strCategory, String strFrequencies) throws Exception {
		ConfigurationContainer.load(configuration(strGeneral, strCategory).getPath());
		// null writes no frequency file, so an allocator's init() has none to read.
		if (strFrequencies != null) {
			write("s.txt.wf", strFrequencies);
		}
		return ConfigurationContainer.getCategory(FORMAT);
	}

	@Test
	public void configSetsPrivateFieldsFromTheClassCategoryOverTheGeneralOne() throws Exception {
		// intNumberOfWords is 2 in the general category but 3 in the allocator's category, and the
		// expected key.3.name shows the class category wins.
		Category objFormat = load("<property name=\"intNumberOfWords\" value=\"2\"/>\n<property name=\"BLOCKS\" value=\"7\"/>\n",
				"<category name=\"eu.weldavan.medusa.config.NGramMemoryAllocatorImpl\">"
						+ "<property name=\"intNumberOfWords\" value=\"3\"/></category>\n",
				"1\t300\n2\t20\n3\t1\n");
		MemoryAllocator objAllocator = new NGramMemoryAllocatorImpl();
		objAllocator.init();
		objAllocator.allocateHash();
		// the private intNumberOfWords came from the class's category: three keys
		assertEquals("word3", objFormat.getProperty("key.3.name"));
		assertNull(objFormat.getProperty("key.4.name"));
		// The allocator keeps the BLOCKS value given in the configuration.
		assertEquals("7", ConfigurationContainer.getGeneralCategory().getProperty("BLOCKS"));
	}

	@Test
	public void allocatorStoresTheLayoutOfAFrequencyFile() throws Exception {
		// 300 words need 2 bytes; without array hash the RAM hash starts at word 1, whose
		// frequency 70000 needs 3 bytes, as do all 70299 tokens
		StringBuilder objFrequencies = new StringBuilder("1\t70000\n");
		for (int i = 2; i <= 300; i++) {
			objFrequencies.append(i).append("\t1\n");
		}
		// Disabling the array cache makes the RAM hash cover words from 1 on.
		Category objFormat = load("<property name=\"BLOCKS\" value=\"10\"/>\n<property name=\"enableArrayCache\" value=\"false\"/>\n",
				"", objFrequencies.toString());
		AbstractMemoryAllocatorImpl objAllocator = new DefaultMemoryAllocatorImpl();
		objAllocator.init();
		objAllocator.allocateHash();
		assertEquals("2", objFormat.getProperty("key.1.size"));
		assertEquals("2", objFormat.getProperty("key.2.size"));
		assertEquals("3", objFormat.getProperty("value.size.ramhash"));
		assertEquals("3", objFormat.getProperty("value.size.dischash"));
		assertEquals("false", ConfigurationContainer.getGeneralCategory().getProperty("enableArrayCache"));
		assertEquals("10", ConfigurationContainer.getGeneralCategory().getProperty("BLOCKS"));
		// half of the heap, less the free memory and the blocks' overhead, in datasets of 2+2+3 bytes
		long longBudget = (long) ((Runtime.getRuntime().maxMemory() - MemoryAllocator.DEFAULT_FREE_MEMORY) * 0.5) - 10 * 32;
		// The budget is split over 10 blocks, and each dataset takes 7 bytes (2 + 2 + 3).
		assertEquals(Long.toString(longBudget / 10 / 7),
				ConfigurationContainer.getCategory("eu.weldavan.medusa.hash.RAMHashImpl").getProperty("intDataSetsPerBucket"));
	}

	@Test
	public void allocatorWithoutFrequencyFileNamesIt() throws Exception {
		load("", "", null);
		try {
			// No s.txt.wf exists, so init() must fail and name the expected file.
			new DistanceBasedCooccurrenceMemoryAllocatorImpl().init();
			fail();
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(ConfigurationContainer.getWordFrequenciesFileName()));
		}
	}

	@Test
	public void scannerKeepsValidConfigurationsOnly() throws Exception {
		File objValid = configuration("", "");
		File objInvalid = write("sub/other.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE properties SYSTEM \"" + DTD + "\">\n"
				+ "<properties><setting name=\"x\"/></properties>\n");
		String strUserDir = System.getProperty("user.dir");
		Vector<File> objFiles;
		try {
			// The scanner searches from user.dir, which the finally block restores so that later
			// tests see the real directory.
			System.setProperty("user.dir", objFolder.getRoot().getPath());
			objFiles = new ConfigurationFileScanner().scan(DTD);
			// the first scan loaded every class; a second one leaves no file open
			int intOpenFiles = new File("/proc/self/fd").list().length;
			new ConfigurationFileScanner().scan(DTD);
			assertEquals(intOpenFiles, new File("/proc/self/fd").list().length);
		} finally {
			System.setProperty("user.dir", strUserDir);
		}
		assertTrue(objFiles.contains(objValid.getAbsoluteFile()));
		assertFalse(objFiles.contains(objInvalid.getAbsoluteFile()));
	}

	@Test
	public void startRefusesMissingFileAndUnknownFlow() throws Exception {
		try {
			// A missing configuration must fail with a message naming the file.
			Medusa.createControlFlow(new File(objFolder.getRoot(), "missing.xml").getPath());
			fail();
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing.xml"));
		}
		// The file is valid, but CONTROL_FLOW_IMPL names a class that does not exist, and the
		// error must name it.
		File objFile = configuration("<property name=\"CONTROL_FLOW_IMPL\" value=\"eu.weldavan.medusa.NoSuchFlow\"/>\n", "");
		try {
			Medusa.createControlFlow(objFile.getPath());
			fail();
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("eu.weldavan.medusa.NoSuchFlow"));
		}
	}
}
