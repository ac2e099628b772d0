/*
 * Runs DefaultControlFlowImpl nine times in sequence, once for each n-gram size from 2 to 10, each
 * with its own right n-gram filter class. It then writes the collected meta information and fires
 * a property-changed event. Before each run, executeRun writes global and per-class properties.
 * These select the n-gram memory allocator and the flat-file exporter with that size, frequency
 * significance for both significance and cutoff, thresholds of -300000.0 and minimum frequencies
 * of 0. All properties are set before a fresh flow is initialised, so each run starts with the
 * values for its own size.
 */
package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.PropertyChangedEventImpl;
import eu.weldavan.medusa.utils.MetaInformation;

import java.io.File;

/**
 * Runs the default control flow once for every n-gram size from 2 to 10 with
 * frequency based significance and no thresholds.
 */
public class TextSynthesisControlFlowImpl extends StandardASVControlFlowImpl {

	public void start() throws Throwable {
		ConfigurationContainer.println("Processing ngram size=3 ...");
		// Each call returns only after that run's start has finished, so the sizes are processed
		// strictly in order.
		this.executeRun(2, "eu.weldavan.medusa.filter.sidx.IDXRightBiGramFilterImpl");
		this.executeRun(3, "eu.weldavan.medusa.filter.sidx.IDXRightTriGramFilterImpl");
		this.executeRun(4, "eu.weldavan.medusa.filter.sidx.IDXRightQuatroGramFilterImpl");
		this.executeRun(5, "eu.weldavan.medusa.filter.sidx.IDXRightQuintoGramFilterImpl");
		this.executeRun(6, "eu.weldavan.medusa.filter.sidx.IDXRightSextoGramFilterImpl");
		this.executeRun(7, "eu.weldavan.medusa.filter.sidx.IDXRightSeptoGramFilterImpl");
		this.executeRun(8, "eu.weldavan.medusa.filter.sidx.IDXRightOctoGramFilterImpl");
		this.executeRun(9, "eu.weldavan.medusa.filter.sidx.IDXRightNonoGramFilterImpl");
		this.executeRun(10, "eu.weldavan.medusa.filter.sidx.IDXRightDecoGramFilterImpl");

		ConfigurationContainer.println("Processing ngram size=3 finished.");

		// Called once, after all nine runs.
		MetaInformation.writeMetaInformation();

		objConf.firePropertyChangedEvent(new PropertyChangedEventImpl());
	}

	/**
	 * Executes the DefaultControlFlow.
	 * 
	 * @param intNgramSize
	 *            the size of the ngrams that are to be extracted
	 * @param strFingerprintClass
	 *            the fingerprint class
	 */
	protected void executeRun(int intNgramSize, String strFingerprintClass) throws ConfigurationException, Throwable {
		// Global and per-class properties overwrite those of the previous run, so settings do not
		// accumulate between sizes.
		setGlobalProperty("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		// The allocator and the exporter both receive the same n-gram size.
		setProperty("intNumberOfWords", "" + intNgramSize, "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		setGlobalProperty("EXPORTER_IMPL", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("intNumberOfWords", "" + intNgramSize, "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setGlobalProperty("PARSER_FILTER_IMPL", strFingerprintClass);
		// Significance and cutoff thresholds are set to -300000.0, and both minimum frequencies to
		// 0, on the filter class chosen for this run.
		setProperty("dblSignificanceThreshold", "-300000.0", strFingerprintClass);
		setProperty("intMinimumFrequency", "0", strFingerprintClass);
		setProperty("dblCutoffSignificanceThreshold", "-300000.0", strFingerprintClass);
		setProperty("intCutoffMinimumFrequency", "0", strFingerprintClass);
		setGlobalProperty("SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl");
		setGlobalProperty("CUTOFF_SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl");
		// Exporter settings: accuracy 0, no frequency column, word numbers replaced, and a single
		// space as the separator.
		setProperty("intAccuracy", "0", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("boolExportFrequency", "false", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("boolReplaceWordNumbers", "true", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("strFlatFileSeperator", " ", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		// A new flow is created per run, and init is called before start.
		ControlFlow objFlow = new DefaultControlFlowImpl();
		objFlow.init();
		objFlow.start();
		objFlow = null;
	}

	/**
	 * Executes the DefaultControlFlow.
	 * 
	 * @param intNgramSize
	 *            the size of the ngrams that are to be extracted
	 * @param strFingerprintClass
	 *            the fingerprint class
	 */
	protected void executeBigram(int intNgramSize, String strFingerprintClass) throws ConfigurationException, Throwable {
		// Writes the same property set as executeRun and runs a fresh DefaultControlFlowImpl in
		// the same way.
		setGlobalProperty("MEMORY_ALLOCATOR_IMPL", "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		setProperty("intNumberOfWords", "" + intNgramSize, "eu.weldavan.medusa.config.NGramMemoryAllocatorImpl");
		setGlobalProperty("EXPORTER_IMPL", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("intNumberOfWords", "" + intNgramSize, "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setGlobalProperty("PARSER_FILTER_IMPL", strFingerprintClass);
		setProperty("dblSignificanceThreshold", "-300000.0", strFingerprintClass);
		setProperty("intMinimumFrequency", "0", strFingerprintClass);
		setProperty("dblCutoffSignificanceThreshold", "-300000.0", strFingerprintClass);
		setProperty("intCutoffMinimumFrequency", "0", strFingerprintClass);
		setGlobalProperty("SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl");
		setGlobalProperty("CUTOFF_SIGNIFICANCE_IMPL", "eu.weldavan.medusa.significance.FrequencySignificanceImpl");
		setProperty("intAccuracy", "0", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("boolExportFrequency", "false", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("boolReplaceWordNumbers", "true", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		setProperty("strFlatFileSeperator", " ", "eu.weldavan.medusa.export.NGramFlatFileExporterImpl");
		ControlFlow objFlow = new DefaultControlFlowImpl();
		objFlow.init();
		objFlow.start();
		objFlow = null;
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
