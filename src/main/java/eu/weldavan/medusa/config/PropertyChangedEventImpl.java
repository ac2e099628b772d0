package eu.weldavan.medusa.config;

import org.jconfig.Category;
import org.jconfig.event.ConfigurationChangedEvent;

/**
 * Tells the listeners of a category that its properties were changed. jconfig passes the event on
 * to the category's and the configuration's listeners, which take it as a ConfigurationChangedEvent.
 */
public class PropertyChangedEventImpl implements ConfigurationChangedEvent {

	public String getPropertyName() {
		return null;
	}

	public String getOldValue() {
		return null;
	}

	public String getNewValue() {
		return null;
	}

	public int getEventType() {
		return PROPERTY_CHANGED;
	}

	/**
	 * The general category, on which the control flows fire the event.
	 */
	public Category getCategory() {
		return ConfigurationContainer.getGeneralCategory();
	}
}
