package com.ibm.ldap.dsml;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the DSML messages, from the DSMLMessages bundle beside this class.
 */
public class DSMLMessages
{
	private static final String BUNDLE = "com.ibm.ldap.dsml.DSMLMessages";

/**
 * Returns the text of the key for the locale, with the arguments put in.
 * @exception DsmlException when the bundle or the key cannot be found
 */
public static String getMessage(String key, Object[] args, Locale locale)
	throws DsmlException
{
	try
	{
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
		return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
	}
	catch (MissingResourceException e)
	{
		throw new DsmlException("MESSAGE_NOT_FOUND", key);
	}
}
}
