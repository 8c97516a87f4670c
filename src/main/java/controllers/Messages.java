package controllers;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the program, read from the bundle controllers/messages.
 */
public class Messages {
	private static final String BUNDLE_NAME = "controllers.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * An unknown key gives "!key!" instead of an exception.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
