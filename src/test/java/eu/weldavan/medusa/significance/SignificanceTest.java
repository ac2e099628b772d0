package eu.weldavan.medusa.significance;

import static org.junit.Assert.assertEquals;

import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignificanceTest {

	@Rule
	public TemporaryFolder objFolder = new TemporaryFolder();

	/**
	 * k = 2, na = 3, nb = 4 in n = 10 sentences (the lines of the tokenized file).
	 */
	@Test
	public void measuresFollowTheirFormulas() throws Exception {
		File objDir = objFolder.getRoot();
		File objConfig = new File(objDir, "medusa.xml");
		FileWriter objWriter = new FileWriter(objConfig);
		objWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<properties><category name=\"general\">"
				+ "<property name=\"SENTENCE_FILE_NAME\" value=\"" + new File(objDir, "s.txt") + "\"/>"
				+ "<property name=\"OUTPUT_DIRECTORY\" value=\"" + objDir + "\"/>"
				+ "</category></properties>\n");
		objWriter.close();
		ConfigurationContainer.load(objConfig.getPath());
		objWriter = new FileWriter(ConfigurationContainer.getTokenizedSentenceFileName());
		for (int i = 1; i <= 10; i++) {
			objWriter.write(i + "\tw" + i + "\n");
		}
		objWriter.close();

		// 2k / (na + nb) = 4 / 7
		assertEquals(4.0 / 7, compute(new DiceSignificanceImpl()), 1e-9);
		// n (kn - na nb)^2 / (na (n - na) nb (n - nb)) = 10 * 8^2 / (3 * 7 * 4 * 6) = 640 / 504
		assertEquals(640.0 / 504, compute(new ChiSquareSignificanceImpl()), 1e-9);
		// a word in every sentence: an empty row of the table
		Significance objChiSquare = new ChiSquareSignificanceImpl();
		objChiSquare.init();
		assertEquals(0, objChiSquare.computeASDouble(2, 10, 4), 0);
		// log2(k n / (na nb)) = log2(20 / 12) = 0.736965594...
		assertEquals(0.7369655942, compute(new MutualInformationSignificanceImpl()), 1e-9);
		// k log2(k n / (na nb)) = 1.473931188...
		assertEquals(1.4739311884, compute(new LocalMutualInformationSignificanceImpl()), 1e-9);
		assertEquals(2.0, compute(new FrequencySignificanceImpl()), 0);
	}

	private double compute(Significance objSignificance) throws Exception {
		objSignificance.init();
		return objSignificance.computeASDouble(2, 3, 4);
	}
}
