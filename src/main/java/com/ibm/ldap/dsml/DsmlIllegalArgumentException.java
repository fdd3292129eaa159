package com.ibm.ldap.dsml;

/**
 * A DSML element or value that lacks a required part or holds an illegal one.
 */
public class DsmlIllegalArgumentException extends DsmlException
{

public DsmlIllegalArgumentException(String msgKey)
{
	super(msgKey);
}

public DsmlIllegalArgumentException(String msgKey, String message)
{
	super(msgKey, message);
}
}
