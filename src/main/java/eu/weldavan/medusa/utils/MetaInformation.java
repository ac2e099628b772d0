/*
 * Gathers per-run facts in one static map shared by the whole JVM: each setter stores its value as
 * a string under a fixed key, or under a key prefixed with a filter name. writeMetaInformation()
 * dumps the map in insertion order. The map is never cleared, so later calls write every earlier
 * entry again.
 */
package eu.weldavan.medusa.utils;

import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects what a run did and how long each stage took (in milliseconds), and writes it as
 * "name\tvalue" lines to the meta information file.
 */
public class MetaInformation {

	/**
	 * Insertion order fixes the line order; setting a key again replaces its value but keeps its
	 * first position.
	 */
	private static final Map<String, String> objInformation = new LinkedHashMap<String, String>();

	private static void set(String strName, Object objValue) {
		// String.valueOf turns a boolean into "true" or "false" and a long into its decimal
		// digits.
		objInformation.put(strName, String.valueOf(objValue));
	}

	public static void setTokenisationDuration(long longDuration) {
		set("TOKENISATION_DURATION", longDuration);
	}

	public static void setWordNumbersGenerationDuration(long longDuration) {
		set("WORD_NUMBERS_GENERATION_DURATION", longDuration);
	}

	public static void setWSWNTransformationDuration(long longDuration) {
		set("WSWN_TRANSFORMATION_DURATION", longDuration);
	}

	public static void setWNCCreatingDuration(long longDuration) {
		set("WNC_CREATING_DURATION", longDuration);
	}

	public static void setIDXWritingDuration(long longDuration) {
		set("IDX_WRITING_DURATION", longDuration);
	}

	public static void setBOWFrequenciesComputingDuration(long longDuration) {
		set("BOW_FREQUENCIES_COMPUTING_DURATION", longDuration);
	}

	/**
	 * Each filter gets its own key, e.g. a filter named "F" records "F.FILTER_DURATION".
	 */
	public static void setFilterDuration(String strFilterName, long longDuration) {
		set(strFilterName + ".FILTER_DURATION", longDuration);
	}

	public static void setHashExportingDuration(String strFilterName, long longDuration) {
		set(strFilterName + ".HASH_EXPORTING_DURATION", longDuration);
	}

	public static void setIsEnabledAutoMWUDetection(boolean boolEnabled) {
		set("AUTO_MWU_DETECTION", boolEnabled);
	}

	/**
	 * Writes everything collected so far to the meta information file.
	 */
	public static void writeMetaInformation() throws IOException {
		// FileWriter overwrites any existing file and uses the platform's default charset.
		PrintWriter objWriter = new PrintWriter(new FileWriter(ConfigurationContainer.getMetaInformationFileName()));
		for (Map.Entry<String, String> objEntry : objInformation.entrySet()) {
			objWriter.println(objEntry.getKey() + "\t" + objEntry.getValue());
		}
		// Closing flushes the lines; nothing is written if the constructor throws.
		objWriter.close();
	}
}
