package com.ibm.ldap.dsml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.w3c.dom.Element;

/**
 * Helpers of the SOAP endpoint and of reading DSML elements.
 */
public class Utils
{
	private static final String CLASS = "Utils";
	private static final String BASIC = "Basic ";

/**
 * Reads the user id and password from an HTTP Basic <code>Authorization</code> header value.
 * @return {userid, password}, or null when the value is null, of another scheme or not valid
 */
public static String[] getUseridPassword(String authorization)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "getUseridPassword(String)");
	if (authorization == null  ||  !authorization.regionMatches(true, 0, BASIC, 0, BASIC.length()))
		return null;
	try
	{
		String pair = new String(Base64.getDecoder().decode(authorization.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}
	catch (IllegalArgumentException e)
	{
		return null;
	}
}

/**
 * Returns the name of the element without its namespace prefix.
 */
static String localName(Element elem)
{
	String name = elem.getNodeName();
	return name.substring(name.indexOf(':') + 1);
}
}
