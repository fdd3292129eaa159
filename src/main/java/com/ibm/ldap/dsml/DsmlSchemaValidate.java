package com.ibm.ldap.dsml;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXParseException;

/**
 * The document builder that DSML requests are parsed with. A parse problem leaves a batchResponse
 * with an errorResponse of type malformedRequest, giving its line and column, in
 * getErrorResponseDocument(), and fails the parse.
 */
public class DsmlSchemaValidate extends SSLConfigSchemaValidate
{

public DsmlSchemaValidate() throws ParserConfigurationException
{
	super();
}

@Override
public void error(SAXParseException error) throws SAXParseException
{
	errorResponse(new ErrorResponse(error).getMessage());
	super.error(error);
}

@Override
public void fatalError(SAXParseException error) throws SAXParseException
{
	errorResponse(new ErrorResponse(error).getMessage());
	super.fatalError(error);
}

@Override
public void warning(SAXParseException warning) throws SAXParseException
{
	errorResponse(new ErrorResponse(warning).getMessage());
	super.warning(warning);
}
}
