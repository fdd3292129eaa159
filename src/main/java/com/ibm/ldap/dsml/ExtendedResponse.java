package com.ibm.ldap.dsml;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a DSML ExtendedResponse object. This object
 * encapsulates the results of the extended operation and is 
 * returned by the <code>DSMLContext.extendedOperation</code>
 * method.
 *
 * <p>
 *
 * For details on the specific capabilities of the DSML API, please refer 
 * to the IBM Tivoli Directory Server Documentation.
 *
 * @see com.ibm.ldap.dsml.LdapResult
 * @see com.ibm.ldap.dsml.DsmlValue
 * @see com.ibm.ldap.dsml.DsmlContext
 * @see com.ibm.ldap.dsml.DsmlListResponse
 */
public class ExtendedResponse extends LdapResult implements javax.naming.ldap.ExtendedResponse {
	/**
	 *  Used for diagnostic trace
	 */
	static private final String CLASS = "ExtendedResponse";
	/**
	 * Used for XML generation/parsing.
	 */
	static private final String ATTR_TYPE = "type";
	static private final String ATTR_BASE64 = "base64Binary";
	static private final String ELEM_RESPNAME = "responseName";
	/**
	 * Stays null until a non-empty name is set; toElement writes no responseName child while it is
	 * null.
	 */
	private String m_responseName = null;
	static private final String ELEM_RESPONSE = "response";
	/**
	 * Stays null for the default and NamingException constructors; toElement then writes no
	 * response child, and getEncodedValue returns null.
	 */
	private DsmlValue m_response = null;  

	/**
	 * Constructor.
	 *
	 * Initializes the object to its default (empty) state and
	 * sets the type to the extended response indicator.
	 */
	public ExtendedResponse() {
		super(EXTENDED_RESPONSE);
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
	}

	/**
	 * Constructor.
	 * 
	 * Initializes the ExtendedResponse object from the specified parameters.
	 * @param responseName 
	 * @param response 
	 */
	public ExtendedResponse (String responseName, byte [] response) {
		super(EXTENDED_RESPONSE);

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(String, byte[])");
		
		// Stored directly, so unlike setResponseName a null or empty name is kept here.
		this.m_responseName = responseName;
		// A DsmlValue is always created, even for a null array, so getResponse is never null after
		// this constructor.
		m_response = new DsmlValue();  
		m_response.setBytes(response);
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)");
	}

	/**
	 * Constructor.
	 * 
	 * Creates the ExtendedResponse object from the given NamingException exception.
	 * @param ne 
	 */
	public ExtendedResponse(NamingException ne) {
		super(EXTENDED_RESPONSE, ne);
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor(NamingException)");
	}

	/**
	 * Retrieves the encoded value from the operation. 
	 */
	public byte[] getEncodedValue() {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getEncodedValue()");

		// Only reached for objects built with no response, so callers must handle a null array.
		if( m_response == null) {
			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getID()", "returning null");

			return null;
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getID()");

		return m_response.getBytes();
	}

	/**
	 * Retrieves the object identifier of the extended operation associated 
	 * with this extended response. The object identifier returned matches the
	 * corresponding field in the extended request object.
	 */
	public String 	getID() {
		return m_responseName;
	}

	/**
	 * Retrieves the value from the extended operation 
	 *
	 * @return   DsmlValue, the response field of the extended response.
	 */
	public DsmlValue getResponse() {
		return m_response;
	}

	/**
	 * Retrieves the object identifier of the extended operation associated with this 
	 * extended response. The object identifier returned matches the corresponding field
	 * in the extended request object. An extended operation request
	 * object must include the object identifier of an operation.
	 * @return String, the responseName of the extended response
	 */
	public String getResponseName() {
		return m_responseName;
	}

	/**
	 * No class-specific fields need checking.
	 */
	private boolean isClassRequiredSet() {
		return true;
	}

	/**
	 * @inheritDoc
	 */
	public boolean isRequiredSet() {
		boolean rc = true;

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");

		// rc starts true and isClassRequiredSet always returns true, so as written this method
		// always returns true.
		if( ! rc || ! isClassRequiredSet())
			rc = false;

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()","returning "+rc);

		return rc;
	}

	/**
	 * Sets the value for the response field of an extended response
	 * object. This field contains the results of the operation.
	 * @param val 
	 * @return boolean 		true if operation was successful, false if
	 * 			the value is null 
	 */
	public boolean setResponse(DsmlValue val) {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setResponse(DsmlValue)");
			
		// A null value is rejected and the previous response is kept.
		if( val != null) {
			this.m_response = val;

			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setResponse(DsmlValue)", "returning true");
			return true;
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setResponse(DsmlValue)", "returning false");

		return false;
	}

	/**
	 * Sets the object identifier of the name field.
	 * @param name 
	 * @return boolean 		true if the operation was successful,
	 * 			false if the string is empty or null 
	 */
	public boolean setResponseName(String name) {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER,	CLASS, "setResponseName(String)");
				
		// Null or empty names are rejected and the previous name is kept.
		if(name != null && name.length() > 0) {
			this.m_responseName = name;

			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setResponseName(String)", "returning true");

			return true;
		}
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setResponseName(String)", "returning false");

		return false;
	}

	/**
	 * @inheritDoc
	 */
	public Element toElement(Document doc) {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
		
		if (isRequiredSet() == false) {
			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");

			return null;
		}

		// The superclass builds the element first, so responseName and then response are appended
		// after its result content.
		Element element = super.toElement(doc);
		Element child = null;

		if(m_responseName != null) {
			child = doc.createElement(ELEM_RESPNAME);
			child.appendChild(doc.createTextNode(m_responseName));
			element.appendChild(child);
		}

		if( m_response != null) {
			child = doc.createElement(ELEM_RESPONSE);
			// The bytes are written as base64 text, and the xsi:type attribute below marks them
			// that way.
			child.appendChild(doc.createTextNode(m_response.getBase64()));

			child.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", "xsd:" + ATTR_BASE64);

			element.appendChild(child);
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");

		return element;
	}


	/**
	 * Constructor
	 *
	 * Initializes the ExtendedResponse object from the given xml element.
	 * @param xmlElement 
	 * @exception DsmlIllegalArgumentException 
	 */	
	public ExtendedResponse(Element xmlElement) throws DsmlIllegalArgumentException {
		super(EXTENDED_RESPONSE, xmlElement);

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

		// getElementsByTagName searches all descendants in document order, and only the first
		// match is used.
		NodeList nodeList = xmlElement.getElementsByTagName(ELEM_RESPNAME);
		Element child = null;

		if(nodeList != null && nodeList.getLength() != 0) {
			child = (Element)nodeList.item(0);
			// Merges adjacent text nodes so getFirstChild returns the whole name rather than a
			// fragment.
			child.normalize();
			// Goes through setResponseName, so an empty name leaves m_responseName null.
			if (child.getFirstChild() != null)
				setResponseName(child.getFirstChild().getNodeValue());
		}
		
		nodeList = xmlElement.getElementsByTagName(ELEM_RESPONSE);
		if(nodeList != null && nodeList.getLength() != 0) {		
			child = (Element)nodeList.item(0);
			DsmlValue val = new DsmlValue();
			child.normalize();
			val.setBase64(child.getFirstChild() != null ? child.getFirstChild().getNodeValue() : "");
			// Always accepted, since val is never null here.
			setResponse(val);
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
	}
}
