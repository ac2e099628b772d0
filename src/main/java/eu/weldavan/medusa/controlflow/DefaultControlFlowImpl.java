/*
 * Runs one corpus through a fixed series of stages: tokenizing sentences, generating word numbers,
 * transforming them to wswn numbers, building the complete word numbers file, writing the IDX
 * file, counting BOW word frequencies, filling the persistent hash through the filter component
 * and parser, and exporting. Each stage runs only when checkFile reports its output file missing
 * or empty, so a rerun resumes after the last finished stage and callers force recomputation by
 * deleting files. The inherited longStart is reset before each stage and the duration is recorded
 * in MetaInformation; listeners are notified at the end.
 */
package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.PropertyChangedEventImpl;
import eu.weldavan.medusa.input.DBWordListPreparerImpl;
import eu.weldavan.medusa.input.SentencePreparer;
import eu.weldavan.medusa.input.SentenceToIDX;
import eu.weldavan.medusa.input.WordNumbers;
import eu.weldavan.medusa.transform.Transform;
import eu.weldavan.medusa.transform.WordNumberTransformerImpl;
import eu.weldavan.medusa.utils.MetaInformation;

import java.io.File;

public class DefaultControlFlowImpl extends AbstractControlFlow {
	
	public void start() throws Throwable {
		ConfigurationContainer.println("Processing corpus: " + ConfigurationContainer.getSentenceFileName()
				+" with filter: "+ConfigurationContainer.getGeneralCategory().getProperty("PARSER_FILTER_IMPL"));
		
		// precompute
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether sentence file is tokenized: "+ConfigurationContainer
				.getTokenizedSentenceFileName());
		// Each gate tests only its own output file, so an existing later file is kept even when an
		// earlier stage has just been rerun.
		if(!this.checkFile(ConfigurationContainer.getTokenizedSentenceFileName())) {
			ConfigurationContainer.println("Tokenizing sentence file ...");
			SentencePreparer objPreparer = new SentencePreparer();
			objPreparer.init();
			objPreparer.prepare();
			objPreparer = null;
			MetaInformation.setTokenisationDuration(System.currentTimeMillis()-longStart);
			ConfigurationContainer.println("sentences are tokenized." +
					" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())+"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether word numbers were computed already in file: "
				+ConfigurationContainer.getWordNumbersFileName());
		if(!this.checkFile(ConfigurationContainer.getWordNumbersFileName())) {
			ConfigurationContainer.println("Generating word numbers ...");
			WordNumbers objWordNumbers = new WordNumbers();
			objWordNumbers.init();
			objWordNumbers.startReading();
			objWordNumbers = null;
			MetaInformation.setWordNumbersGenerationDuration(System.currentTimeMillis()-longStart);
			ConfigurationContainer.println("word numbers generated." +
					" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis()) +"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer
				.println("Checking whether word numbers needs transformation into wortschatz word numbers (wswn): "
				+ConfigurationContainer.getWSWNFileName());
		if (!this.checkFile(ConfigurationContainer.getWSWNFileName())) {
			ConfigurationContainer.println("Transforming word numbers ...");
			Transform objTransform = new WordNumberTransformerImpl();
			objTransform.init();
			objTransform.transform();
			MetaInformation
					.setWSWNTransformationDuration(System.currentTimeMillis()
							- longStart);
			ConfigurationContainer.println("wswn generated." +
					" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())
					+"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether word numbers complete file is created: "
				+ConfigurationContainer.getWordNumbersCompleteName());
		if(!this.checkFile(ConfigurationContainer.getWordNumbersCompleteName())) {
			ConfigurationContainer.println("Generating word numbers complete file ...");
			DBWordListPreparerImpl objWordListPreparer = new DBWordListPreparerImpl();
			objWordListPreparer.init();
			objWordListPreparer.prepare();
			MetaInformation.setWNCCreatingDuration(System.currentTimeMillis()-longStart);
			ConfigurationContainer.println("word numbers complete file is generated." +
					" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())+"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether idx file was computed already in file: "
				+ConfigurationContainer.getIDXFileName());
		if(!this.checkFile(ConfigurationContainer.getIDXFileName())) {
			ConfigurationContainer.println("Writing IDX-file ...");
			SentenceToIDX objIDX = new SentenceToIDX();
			objIDX.init();
			objIDX.startReading();
			objIDX.finish();
			objIDX = null;
			MetaInformation.setIDXWritingDuration(System.currentTimeMillis()-longStart);
			ConfigurationContainer.println("IDX-file is written." +
					" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())+"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether bow word frequencies was computed already in file: "
				+ConfigurationContainer.getBOWWordFrequenciesFileName());
		if(!this.checkFile(ConfigurationContainer.getBOWWordFrequenciesFileName())) {
			ConfigurationContainer.println("Creating BOW word frequencies ...");
			// parse
			String strConfiguredFilterName = getGlobalProperty("PARSER_FILTER_IMPL");
			// The configured filter name is saved above and restored after this stage, so later
			// stages see the configured value again.
			setGlobalProperty("PARSER_FILTER_IMPL","eu.weldavan.medusa.filter.sidx.IDXDistinctWordFrequencyCounterFilterImpl");
			loadParser();
			objLoader.parse();
			objLoader.store();
			objLoader = null;
			setGlobalProperty("PARSER_FILTER_IMPL",strConfiguredFilterName);
			MetaInformation.setBOWFrequenciesComputingDuration(System.currentTimeMillis()-longStart);
			ConfigurationContainer.println("BOW word frequencies counted." +
					" [elapsed time: "+
					getElapsedTime(longStart, System.currentTimeMillis())+
					"]\n\n");
		}
		
		longStart = System.currentTimeMillis();
		ConfigurationContainer.println("Checking whether hash file was filled already in file "+
				ConfigurationContainer.getPersistentHashFileName());
		// The hash is allocated and the filter component built only here, and only when the hash
		// file is missing or empty.
		if(!this.checkFile(ConfigurationContainer.getPersistentHashFileName())) {
			// allocate
			loadMemoryAllocator();
			objMemAllo.allocateHash();
			
			// init component
			ConfigurationContainer.println("Creating filter component ...");
			runFilterComponent();
			ConfigurationContainer.println("filter component is written. " +
				"[elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())
				+"]\n\n");
			
			// init parser
			ConfigurationContainer.println("Loading parser ...");
			longStart = System.currentTimeMillis();
			loadParser();
			ConfigurationContainer.println("Parser loaded. " +
				"[elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())
				+"]\n\n");
			
			// parse
			ConfigurationContainer.println("\n\n\nProcessing ...");
			// The filter duration recorded below starts here, so it covers parsing and storing but
			// not the filter component or loading the parser.
			longStart = System.currentTimeMillis();
			objLoader.parse();
			// persist
			objLoader.store();
			objLoader = null;
			MetaInformation.setFilterDuration(ConfigurationContainer.getGeneralCategory().getProperty("PARSER_FILTER_IMPL"),(System
					.currentTimeMillis() - longStart));
			ConfigurationContainer.println("Processing finished." +
				" [elapsed time: " +
				getElapsedTime(longStart, System.currentTimeMillis())+"]\n\n");
		}
		
		// export
		ConfigurationContainer.println("Checking whether export file was filled already in file "+
				ConfigurationContainer.getExportFileName());
		// Same rule as the other gates: an existing non-empty export file skips the export.
		if(!this.checkFile(ConfigurationContainer.getExportFileName())) {
			longStart = System.currentTimeMillis();
			ConfigurationContainer.println("Exporting ...");
			loadExporter();
			objExporter.export();
			objExporter = null;
			MetaInformation.setHashExportingDuration(ConfigurationContainer.getGeneralCategory().getProperty("PARSER_FILTER_IMPL"), (System
				.currentTimeMillis() - longStart));
			ConfigurationContainer.println("Export finished." +
			" [elapsed time: " +
			getElapsedTime(longStart, System.currentTimeMillis())+"]\n\n");
		}
		// Fired whether or not any stage ran.
		objConf.firePropertyChangedEvent(new PropertyChangedEventImpl());
	}

	public boolean checkFile(String strFileName) {
		// Returns false for a null name, a missing file or a zero-length file, so an empty output
		// left by an earlier run counts as not done and its stage runs again.
		if(strFileName==null||(!new File(strFileName).exists())||new File(strFileName).length()<=0) {
			return false;
		} else {
			return true;
		}
	}
}
