package eu.weldavan.medusa.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.jconfig.Category;

/**
 * Base of every configurable part. config() sets the fields of the object from the settings by
 * field name, first from the general category and then from the category named after the object's
 * class, so a class's own category wins.
 */
public abstract class AbstractConfigurationImpl implements Configuration {

	/**
	 * Name of the category that collects statistics of a run.
	 */
	public static final String STATISTICS_CATEGORY = "statistics";

	public String getGlobalProperty(String strName) {
		return ConfigurationContainer.getGeneralCategory().getProperty(strName);
	}

	public void setGlobalProperty(String strName, String strValue) {
		ConfigurationContainer.getGeneralCategory().setProperty(strName, strValue);
	}

	public String getProperty(String strName, String strCategory) {
		return ConfigurationContainer.getCategory(strCategory).getProperty(strName);
	}

	public void setProperty(String strName, String strValue, String strCategory) {
		ConfigurationContainer.getCategory(strCategory).setProperty(strName, strValue);
	}

	public void setStatisticsProperty(String strName, String strValue) {
		setProperty(strName, strValue, STATISTICS_CATEGORY);
	}

	/**
	 * Sets every field whose name is a property of the general category or of this class's
	 * category, converted to the field's type. Arrays are written as comma separated values.
	 */
	public void config() throws ConfigurationException {
		config(ConfigurationContainer.getGeneralCategory());
		config(ConfigurationContainer.getCategory(getClass().getName()));
	}

	private void config(Category objCategory) throws ConfigurationException {
		for (Class<?> objClass = getClass(); objClass != Object.class; objClass = objClass.getSuperclass()) {
			for (Field objField : objClass.getDeclaredFields()) {
				if (Modifier.isStatic(objField.getModifiers()) && Modifier.isFinal(objField.getModifiers())) {
					continue;
				}
				String strValue = objCategory.getProperty(objField.getName());
				if (strValue == null) {
					continue;
				}
				try {
					Object objValue = convert(objField.getType(), strValue);
					if (objValue != null) {
						objField.setAccessible(true);
						objField.set(this, objValue);
					}
				} catch (IllegalArgumentException e) {
					throw new ConfigurationException("Property " + objField.getName() + " of category "
							+ objCategory.getCategoryName() + " is not a " + objField.getType().getSimpleName()
							+ ": " + strValue, e);
				} catch (IllegalAccessException e) {
					throw new ConfigurationException(e);
				}
			}
		}
	}

	private static Object convert(Class<?> objType, String strValue) {
		if (objType == String.class) {
			return strValue;
		} else if (objType == int.class) {
			return Integer.valueOf(strValue.trim());
		} else if (objType == long.class) {
			return Long.valueOf(strValue.trim());
		} else if (objType == double.class) {
			return Double.valueOf(strValue.trim());
		} else if (objType == boolean.class) {
			return Boolean.valueOf(strValue.trim());
		} else if (objType == char.class) {
			return strValue.length() > 0 ? Character.valueOf(strValue.charAt(0)) : null;
		} else if (objType.isArray()) {
			String[] aryValues = strValue.trim().length() == 0 ? new String[0] : strValue.split(",");
			Object objArray = java.lang.reflect.Array.newInstance(objType.getComponentType(), aryValues.length);
			for (int i = 0; i < aryValues.length; i++) {
				Object objValue = convert(objType.getComponentType(), aryValues[i]);
				if (objValue == null) {
					return null;
				}
				java.lang.reflect.Array.set(objArray, i, objValue);
			}
			return objArray;
		}
		return null;
	}
}
