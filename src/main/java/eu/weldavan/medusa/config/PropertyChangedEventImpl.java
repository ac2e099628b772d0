package eu.weldavan.medusa.config;

import org.jconfig.event.PropertyChangedEvent;

/**
 * Tells the listeners of a category that its properties were changed.
 */
public class PropertyChangedEventImpl implements PropertyChangedEvent {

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
}
