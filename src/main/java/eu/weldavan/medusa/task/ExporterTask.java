/*
 * Wraps an export step as a Task. init resolves which Exporter class to use, then syncs the filter
 * name with the shared Configuration. Finally it loads the exporter through LoadUtils, which also
 * initialises it. run calls export once. Constructor arguments take precedence over the
 * EXPORTER_IMPL and PARSER_FILTER_IMPL properties.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.export.Exporter;

import java.util.ArrayList;
import java.util.List;

import org.jconfig.Configuration;

public class ExporterTask implements Task {
	
	public static final String name = "exporter";
	
	protected Exporter objExporter = null;
	
	protected String filter_impl = null;
	
	/**
	 * Fully qualified Exporter class name; null means it is read from conf in init.
	 */
	protected String expo_impl = null;

	protected Configuration conf = null;
	
	public ExporterTask(Configuration conf) {
		this.conf = conf;
	}
	
	public ExporterTask(Configuration conf, String filter_impl) {
		this.filter_impl = filter_impl;
		this.conf = conf;
	}
	
	public ExporterTask(Configuration conf, String filter_impl, String expo_impl) {
		this.filter_impl = filter_impl;
		this.expo_impl = expo_impl;
		this.conf = conf;
	}
	
	public boolean init() throws TaskException {
		
		try {
			// An exporter given by the three-argument constructor wins; otherwise EXPORTER_IMPL is
			// used.
			if( expo_impl == null ) {
				expo_impl = conf.getProperty("EXPORTER_IMPL");
			}

			// Same rule as for the filter: a given value is pushed into conf, an absent one is
			// read from it. This lets the exporter's init see a consistent filter.
			if( filter_impl == null ) {
				filter_impl = conf.getProperty("PARSER_FILTER_IMPL");
			} else {
				conf.setProperty("PARSER_FILTER_IMPL", filter_impl);
			}
			
			// The loaded exporter has already been initialised by LoadUtils when it is stored.
			objExporter = LoadUtils.loadExporter(expo_impl);
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}  catch(Exception ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public boolean run() throws TaskException {
		try {
			objExporter.export();      
			return true;
    	} catch(Exception ex) {
    		throw new TaskException(ex.getMessage(), ex.getCause());
    	}
	}

	public void cleanUp() {
		objExporter = null;
	}

	public double[] progress() { 
		// TODO first param: amount of files parsed -- second param: amount of
		// files total
		return new double[2];
	}

	public String getTaskName() {
		// The suffix is the filter resolved in init, for example "exporter_X" for filter "X".
		return name + "_" + filter_impl;
	}

	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		// Returns one path: the export file.
		retList.add(ConfigurationContainer.getExportFileName());
		return retList;
	}

}
