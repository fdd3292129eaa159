package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The batchResponse: the responses to the requests of one batch, in the order of the requests.
 */
public class DsmlResponse
{
	private static final String CLASS = "DsmlResponse";

	/** The DSML v2 namespace. */
	public static final String DSML_NS = "urn:oasis:names:tc:DSML:2:0:core";
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
	private static final String ELEM_BATCHRESP = "batchResponse";
	private static final String ATTR_REQID = "requestID";

	private String m_requestID = null;
	private Vector m_responses = new Vector();

public DsmlResponse()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
}

/** Adds an errorResponse after the responses added so far. */
public boolean setErrorResponse(ErrorResponse errResp)
{
	return setResponse(errResp);
}

/** Adds an errorResponse of the type with the message. */
public boolean setErrorResponse(String type, String message)
{
	ErrorResponse errResp = new ErrorResponse();
	errResp.setType(type);
	errResp.setMessage(message);
	return setResponse(errResp);
}

public boolean setRequestID(String requestID)
{
	if (null != requestID  &&  0 < requestID.length())
	{
		m_requestID = requestID;
		return true;
	}
	return false;
}

/** Adds a response after the responses added so far; null is refused. */
public boolean setResponse(BatchMessage response)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "setResponse(BatchMessage)");
	return null != response  &&  m_responses.add(response);
}

/** Returns a new document whose root is the batchResponse. */
public Document toDocument()
	throws ParserConfigurationException
{
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	Document doc = factory.newDocumentBuilder().newDocument();
	doc.appendChild(toElement(doc));
	return doc;
}

/**
 * Builds the batchResponse element in the DSML namespace, declaring the xsi and xsd prefixes that
 * values use, with one child for each response.
 */
public Element toElement(Document doc)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");

	Element elem = doc.createElementNS(DSML_NS, ELEM_BATCHRESP);
	elem.setAttributeNS(XMLNS_NS, "xmlns", DSML_NS);
	elem.setAttributeNS(XMLNS_NS, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
	elem.setAttributeNS(XMLNS_NS, "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
	if (null != m_requestID)
		elem.setAttribute(ATTR_REQID, m_requestID);

	Enumeration responses = m_responses.elements();
	while (responses.hasMoreElements())
	{
		Element child = ((BatchMessage)responses.nextElement()).toElement(doc);
		if (null != child)
			elem.appendChild(child);
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
	return elem;
}
}
