package eu.weldavan.medusa.config;

import org.jconfig.event.ConfigurationChangedEventImpl;

/**
 * Tells the listeners of the general category, and of the configuration, that a part changed the
 * configuration. jconfig hands a category's events on as configuration events, so this is one.
 */
public class PropertyChangedEventImpl extends ConfigurationChangedEventImpl {

	public PropertyChangedEventImpl() {
		super(PROPERTY_CHANGED, ConfigurationContainer.getGeneralCategory(), null, null, null);
	}
}
