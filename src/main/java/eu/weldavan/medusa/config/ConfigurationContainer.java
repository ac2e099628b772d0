package eu.weldavan.medusa.config;

import java.io.File;
import java.io.IOException;

import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.event.ConfigurationChangedEvent;
import org.jconfig.event.ConfigurationListener;
import org.jconfig.event.PropertyChangedEvent;
import org.jconfig.handler.XMLFileHandler;

/**
 * Holds the loaded configuration and derives the name of every file that the stages read and
 * write. When a part announces its changes with a PropertyChangedEventImpl (as the control flows
 * do when they end), the configuration is saved to its file, so that a later run finds the hash
 * layout and the statistics. All files lie in OUTPUT_DIRECTORY (by default beside the sentence file) and start with
 * the sentence file's name.
 */
public class ConfigurationContainer {

	/**
	 * Name under which the configuration is registered with jconfig.
	 */
	public static final String CONFIGURATION_NAME = "medusa";

	/**
	 * Configuration file read when none was loaded; the system property medusa.config overrides it.
	 */
	public static final String DEFAULT_CONFIGURATION_FILE = "data/xml/medusa.xml";

	private static Configuration objConfiguration = null;

	/**
	 * Loads a configuration file and makes it the configuration of every part.
	 */
	public static synchronized Configuration load(String strFileName) throws ConfigurationException {
		File objFile = new File(strFileName);
		if (!objFile.isFile()) {
			throw new ConfigurationException("Configuration file not found: " + strFileName);
		}
		try {
			ConfigurationManager objManager = ConfigurationManager.getInstance();
			objManager.removeConfiguration(CONFIGURATION_NAME);
			objManager.load(new XMLFileHandler(objFile.getPath()), CONFIGURATION_NAME);
			objConfiguration = ConfigurationManager.getConfiguration(CONFIGURATION_NAME);
			objManager.addFileListener(CONFIGURATION_NAME, new FileListenerImpl());
			objConfiguration.addConfigurationListener(new ConfigurationListener() {

				public void configurationChanged(ConfigurationChangedEvent e) {
					save(e);
				}

				public void categoryChanged(org.jconfig.event.CategoryChangedEvent e) {
				}

				public void propertyChanged(PropertyChangedEvent e) {
				}
			});
		} catch (ConfigurationManagerException e) {
			throw new ConfigurationException("Configuration file " + strFileName + " cannot be read: "
					+ e.getMessage(), e);
		}
		return objConfiguration;
	}

	/**
	 * Saves the configuration to its file after a PropertyChangedEventImpl.
	 */
	private static void save(ConfigurationChangedEvent e) {
		if (e instanceof PropertyChangedEventImpl) {
			try {
				ConfigurationManager.getInstance().save(CONFIGURATION_NAME);
			} catch (ConfigurationManagerException objException) {
				throw new IllegalStateException("Configuration cannot be saved: " + objException.getMessage(), objException);
			}
		}
	}

	/**
	 * The loaded configuration; loads the default file when none was loaded.
	 */
	public static synchronized Configuration getConfiguration() {
		if (objConfiguration == null) {
			String strFileName = System.getProperty("medusa.config", DEFAULT_CONFIGURATION_FILE);
			try {
				load(strFileName);
			} catch (ConfigurationException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return objConfiguration;
	}

	/**
	 * The general category: jconfig's main category.
	 */
	public static Category getGeneralCategory() {
		return getConfiguration().getCategory();
	}

	public static Category getCategory(String strCategoryName) {
		return getConfiguration().getCategory(strCategoryName);
	}

	public static void println(String strMessage) {
		System.out.println(strMessage);
	}

	public static void print(String strMessage) {
		System.out.print(strMessage);
	}

	/**
	 * Prints progress over the current line.
	 */
	public static void printR(String strMessage) {
		System.out.print("\r" + strMessage);
	}

	/**
	 * Creates a new empty temporary file and returns its path.
	 */
	public static String createTempFile() {
		try {
			return File.createTempFile("medusa.tmpout.", ".tmp").getPath();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot create a temporary file: " + e.getMessage(), e);
		}
	}

	public static String getSentenceFileName() {
		return getGeneralCategory().getProperty("SENTENCE_FILE_NAME");
	}

	/**
	 * Common start of every derived file name: OUTPUT_DIRECTORY (or the sentence file's directory)
	 * and the sentence file's name.
	 */
	protected static String getBaseName() {
		File objSentenceFile = new File(getSentenceFileName());
		String strDirectory = getGeneralCategory().getProperty("OUTPUT_DIRECTORY");
		if (strDirectory == null || strDirectory.trim().length() == 0) {
			strDirectory = objSentenceFile.getAbsoluteFile().getParent();
		}
		new File(strDirectory).mkdirs();
		return new File(strDirectory, objSentenceFile.getName()).getPath();
	}

	/**
	 * Short name of the configured filter, part of the hash and export file names.
	 */
	protected static String getFilterName() {
		String strFilter = getGeneralCategory().getProperty("PARSER_FILTER_IMPL");
		return strFilter == null ? "nofilter" : strFilter.substring(strFilter.lastIndexOf('.') + 1);
	}

	public static String getTokenizedSentenceFileName() {
		return getBaseName() + ".tok";
	}

	public static String getSourceFileName() {
		return getBaseName() + ".src";
	}

	public static String getWordNumbersFileName() {
		return getBaseName() + ".wn";
	}

	public static String getWordFrequenciesFileName() {
		return getBaseName() + ".wf";
	}

	/**
	 * Starts with the word frequencies file's name, so that deleting that prefix removes both.
	 */
	public static String getBOWWordFrequenciesFileName() {
		return getWordFrequenciesFileName() + ".bow";
	}

	public static String getWSWNFileName() {
		return getBaseName() + ".wswn";
	}

	public static String getExternalWordNumbersFileName() {
		return getBaseName() + ".ewn";
	}

	public static String getExternalWordFrequenciesFileName() {
		return getBaseName() + ".ewf";
	}

	public static String getWordNumbersCompleteName() {
		return getBaseName() + ".wnc";
	}

	public static String getIDXFileName() {
		return getBaseName() + ".idx";
	}

	public static String getParserFilterComponentFileName() {
		return getBaseName() + ".pfc";
	}

	public static String getPersistentHashFileName() {
		return getBaseName() + "." + getFilterName();
	}

	/**
	 * Starts with the persistent hash file's name, so that deleting that prefix removes both.
	 */
	public static String getExportFileName() {
		return getPersistentHashFileName() + ".export";
	}

	public static String getMetaInformationFileName() {
		return getBaseName() + ".meta";
	}
}
