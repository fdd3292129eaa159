package com.ibm.ldap.dsml;

/**
 * An error of the DSML classes. The message key names the text in the DSMLMessages bundle, and
 * the message is the detail that the text takes as its argument.
 */
public class DsmlException extends Exception
{
	private String m_msgKey = null;

public DsmlException(String msgKey)
{
	this(msgKey, null);
}

public DsmlException(String msgKey, String message)
{
	super(message);
	m_msgKey = msgKey;
}

public String getMsgKey()
{
	return m_msgKey;
}
}
