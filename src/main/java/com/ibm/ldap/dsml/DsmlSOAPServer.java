package com.ibm.ldap.dsml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps a DSML response document in a SOAP 1.1 envelope.
 */
public class DsmlSOAPServer
{
	private static final String CLASS = "DsmlSOAPServer";

/**
 * Returns a new document: a SOAP Envelope whose Body holds a copy of the root element of doc.
 */
public static Document addSOAPEnvelope(Document doc)
	throws ParserConfigurationException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "addSOAPEnvelope(Document)");

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	Document soapDoc = factory.newDocumentBuilder().newDocument();
	Element envelope = soapDoc.createElementNS(Constants.NS_URI_SOAP_ENV, Constants.NS_PRE_SOAP_ENV + ":" + Constants.ELEM_ENVELOPE);
	envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + Constants.NS_PRE_SOAP_ENV, Constants.NS_URI_SOAP_ENV);
	Element body = soapDoc.createElementNS(Constants.NS_URI_SOAP_ENV, Constants.NS_PRE_SOAP_ENV + ":" + Constants.ELEM_BODY);
	body.appendChild(soapDoc.importNode(doc.getDocumentElement(), true));
	envelope.appendChild(body);
	soapDoc.appendChild(envelope);
	return soapDoc;
}
}
