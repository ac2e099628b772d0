/*
 * Static helpers that build the pluggable pieces used by the tasks. Each load method follows one
 * pattern: it resolves a class by its fully qualified name with Class.forName and creates it
 * through its no-argument constructor. It then casts the object to the expected interface, calls
 * init, and returns it ready for use. Class lookup and instantiation failures become
 * ConfigurationException, with the reflective exception's type and message in the text.
 * runFilterComponent runs a fixed chain of filter components in order.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.MemoryAllocator;
import eu.weldavan.medusa.export.Exporter;
import eu.weldavan.medusa.filter.component.FilterComponent;
import eu.weldavan.medusa.filter.component.FrequencyFilterComponentImpl;
import eu.weldavan.medusa.filter.component.InitialFilterComponentImpl;
import eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl;
import eu.weldavan.medusa.sourcereader.SourceReader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LoadUtils {

	/**
	 * Runs the filter components 
	 */
	public static void runFilterComponent() throws ConfigurationException, IOException {
		// Each component is initialised and processed before the next one is created. The order is
		// initial, then frequency, then wordlist. Both callers shown run this after allocating the
		// hash and before loading the parser.
		FilterComponent objFilter = new InitialFilterComponentImpl();
		objFilter.init();
		objFilter.process();
		
		objFilter = new FrequencyFilterComponentImpl();
		objFilter.init();
		objFilter.process();
		
		objFilter = new WordlistFilterComponentImpl();
		objFilter.init();
		objFilter.process();
		objFilter = null;
	}

	public static Exporter loadExporter(String EXPORTER_IMPL) throws ConfigurationException, FileNotFoundException {
		Exporter objExporter = null;
		Class classExporterImpl = null;
				
		try {
			ConfigurationContainer.println("EXPORTER_IMPL: " + EXPORTER_IMPL);
			// A null name makes Class.forName throw NullPointerException, which is not turned into
			// a ConfigurationException.
			classExporterImpl = Class.forName(EXPORTER_IMPL);
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException("ClassNotFoundException: " + e.getMessage());
		}
		
		try {
			// Class.newInstance needs an accessible no-argument constructor. A class that does not
			// implement Exporter fails the cast with ClassCastException, which is not caught here.
			objExporter = (Exporter)classExporterImpl.newInstance();
		} catch (InstantiationException e) {
			throw new ConfigurationException("InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new ConfigurationException("IllegalAccessException: " + e.getMessage());
		}
		
		// The exporter is initialised before it is returned, so callers receive a ready object.
		objExporter.init();
		
		return objExporter;
	}
	
	public static MemoryAllocator loadMemoryAllocator(String MEMORY_ALLOCATOR_IMPL) throws ConfigurationException, FileNotFoundException {
		MemoryAllocator objMemAllo = null;
		Class classMemoryAllocatorImpl = null;
				
		try {
			// Same lookup pattern as loadExporter, without logging the class name.
			classMemoryAllocatorImpl = Class.forName(MEMORY_ALLOCATOR_IMPL);
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException("ClassNotFoundException: " + e.getMessage());
		}
		
		try {
			objMemAllo = (MemoryAllocator)classMemoryAllocatorImpl.newInstance();
		} catch (InstantiationException e) {
			throw new ConfigurationException("loadParser();InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new ConfigurationException("IllegalAccessException: " + e.getMessage());
		}
		
		// An init failure surfaces as ConfigurationException or FileNotFoundException, as
		// declared.
		objMemAllo.init();
		return objMemAllo;
	}
	
	public static SourceReader loadParser(String PARSER_IMPL) throws ConfigurationException, FileNotFoundException {
		SourceReader objLoader = null;
		Class classParserImpl = null;
				
		try {
			// Same lookup pattern again, for the class named by PARSER_IMPL.
			classParserImpl = Class.forName(PARSER_IMPL);
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException("ClassNotFoundException: " + e.getMessage());
		}
		
		try {
			objLoader = (SourceReader)classParserImpl.newInstance();
		} catch (InstantiationException e) {
			throw new ConfigurationException("loadParser();InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new ConfigurationException("IllegalAccessException: " + e.getMessage());
		}
		
		// The parser's init runs here, so it reads PARSER_FILTER_IMPL at load time. Callers
		// therefore set that property before calling this method.
		objLoader.init();
		return objLoader;
	}
	
}
