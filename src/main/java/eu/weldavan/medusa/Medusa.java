package eu.weldavan.medusa;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.controlflow.ControlFlow;

/**
 * Starts medusa: loads the configuration file given on the command line, creates the control flow
 * that its general property CONTROL_FLOW_IMPL names, and runs it.
 */
public class Medusa {

	public static void main(String[] args) throws Throwable {
		if (args.length != 1) {
			System.err.println("usage: Medusa <configuration file>");
			System.exit(2);
		}
		try {
			createControlFlow(args[0]).start();
		} catch (ConfigurationException e) {
			System.err.println("medusa: " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Loads the configuration file and returns the initialised control flow that it names.
	 */
	public static ControlFlow createControlFlow(String strConfigurationFile) throws ConfigurationException {
		ConfigurationContainer.load(strConfigurationFile);
		String strFlow = ConfigurationContainer.getGeneralCategory().getProperty("CONTROL_FLOW_IMPL");
		ControlFlow objFlow;
		try {
			objFlow = (ControlFlow) Class.forName(strFlow).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | NullPointerException | ClassCastException e) {
			throw new ConfigurationException("CONTROL_FLOW_IMPL names no control flow: " + strFlow, e);
		}
		objFlow.init();
		return objFlow;
	}
}
