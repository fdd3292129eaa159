package com.ibm.ldap.dsml;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>ExtendedRequest</code> class represents a 'hook' into the service to perform an LDAP extended operation.
 * <p>Server-sent controls and response (see  {@link com.ibm.ldap.DSMLControl DSMLControl} and {@link com.ibm.ldap.dsml.ExtendedResponse ExtendedResponse}) 
 * always occur after this request is sent.
 * <p>The following is an example of a compliant request:
 *
 * <blockquote><pre>
 * &lt;extendedRequest requestID="2"&gt;
 * 	&lt;requestName&gt; 1.2.3.4.5 &lt;/requestName&gt;
 * 	&lt;requestValue xsi:type="xsd:base64Binary"&gt;PjxVbm&lt;/requestValue&gt;
 * &lt;/extendedRequest&gt;
 *</pre></blockquote>
 */
public class ExtendedRequest
	extends BatchMessage
	implements javax.naming.ldap.ExtendedRequest {

	/** Self name for ptrace **/
	private static final String 	CLASS	= "ExtendedRequest";				

	/** Element name for request name **/
	private static final String 	ELEM_REQNAME= "requestName";				
	private String 					m_requestName= null;					

	/** Element name for request value **/
	private static final String 	ELEM_REQVALUE= "requestValue";				
	private DsmlValue 				m_requestValue= null;					

	/**
	 * Constructor.
	 */
	public ExtendedRequest() {
		super(EXTENDED_REQUEST);

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS,"constructor()");
	}

	/**
	 * Constructor.
	 * @param elem <code>Element</code> as returned by a DOM <code>getElementsByTagName()</code> call. The implementation should parse the element and populate the internal data structure.
	 */
	public ExtendedRequest(Element elem)  throws DsmlIllegalArgumentException {
		// The superclass parses the shared attributes before the request children are read.
		super(EXTENDED_REQUEST, elem);

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"constructor(Element)");

		// Check for request name element
		NodeList nl  = elem.getElementsByTagName(ELEM_REQNAME);

		// If the request name element is present...
		if (nl != null && nl.getLength() != 0) 
		{
			// Convert the node to element...add it to the list of request name elements.
			Element reqName 	= (Element)nl.item(0);
			// normalize joins adjacent text nodes so the first child holds the full name. The text
			// is not trimmed, so the class example's " 1.2.3.4.5 " keeps its spaces.
			reqName.normalize();
			
			// If request name is not null then set it to the internal variable			
			if (reqName.getFirstChild() != null)
				setRequestName(reqName.getFirstChild().getNodeValue());		
		}
		
		// Check for request value element
		nl  				= elem.getElementsByTagName(ELEM_REQVALUE);

		// If the request value value element is present...
		if (nl != null && nl.getLength() != 0) 
		{
			// Convert the node to element
			Element reqValue 		= (Element)nl.item(0);
			
			// If request value is not null then set it to the internal variable			
			DsmlValue temp = new DsmlValue();
			// The whole text is taken as base64; an empty element is an empty value.
			reqValue.normalize();
			temp.setBase64(reqValue.getFirstChild() != null ? reqValue.getFirstChild().getNodeValue() : "");			
			setRequestValue(temp);		
		}
		
		// Make sure the required elements are there...if not drop the element
		if (!isClassRequiredSet()) 
		{
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(Element)", "Exception");
			
			// This is thrown when no non-empty request name was found. The value alone is not
			// enough.
			throw new DsmlIllegalArgumentException("EXT_REQ_NOT_REQUIRED_SET");		
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(Element)");
	}

	/** Creates the JNDI extended response object based on the supplied data elements.
	 * <p>The identifier (<code>id</code>) identifies the protocol operation generating the data that can be used by the <code>ExtendedResponse</code> object.
	 * The <code>berValue</code> argument is the ASN.1 BER encoded of the extended response.
	 * @param id The non-<code>null</code> extended response OID.
	 * @param berValue The possibly <code>null</code> ASN.1 BER encoded value of the extended response.
	 * @param offset The starting position in <code>berValue</code> of the bytes to use.
	 * @param length The number of bytes in berValue to use.
	 * @return The extended response object created from the operation data.
	 * @throws NamingException If an exception was encountered during the creation of the extended response object.
	 */
	public javax.naming.ldap.ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length) throws NamingException 
	{
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS,"createExtendedResponse(String, byte[], int, int)");

		return new ExtendedResponse(id, berValue);
	}

	/**
	 * Gets the encoded value of the request.
	 * @return The encoded form of the request; <code>null</code> if none.
	 */
	public byte[] getEncodedValue() {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"getEncodedValue()");

		// With no value set the encoded value is null, not an empty array.
		if (m_requestValue == null) {
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"getEncodedValue()","returning null");
			
			return null;
		}
		
		// Otherwise, return the encoding
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"getEncodedValue()");

		return m_requestValue.getBytes();
	}

	/**
	 * Gets the OID of the extended request
	 * @return The OID of extended request
	 */
	public String getID() {
		// The JNDI interface asks for the OID, which is the request name here.
		return getRequestName();
	}

	/**
	 * Gets the extended request name
	 * @return The name of extended request
	 * @see #setRequestName
	 */
	public String getRequestName() {
		return m_requestName;
	}
	
	/**
	 * Gets the extended request value
	 * @return The value of extended request
	 * @see #setRequestValue
	 */
	public DsmlValue getRequestValue() {
		return m_requestValue;
	}

	/**
	 * Checks to see if required elements of this class are set.
	 * @return <code>true</code> if required elements are set; otherwise, <code>false</code>.
	 */
	private boolean isClassRequiredSet() {
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"isClassRequiredSet()");

		boolean set = true;
		
		// Only the request name is required. The request value is optional.
		if (m_requestName == null) {
			set = false;
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"isClassRequiredSet()","returning "+set);

		return set;
	}
 
	/**
	 * Checks to see if required elements are set.
	 * @return <code>true</code> if required elements are set; otherwise, <code>false</code>.
	 */
	public boolean isRequiredSet() {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"isRequiredSet()");
		
		// The superclass requirements are checked first, and this class's check runs only if they
		// pass.
		boolean set = super.isRequiredSet();
		
		if (set) {
			set = isClassRequiredSet();
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"isRequiredSet()","returning "+set);
		
		return set;
	}

	/**
	 * Sets the request name.
	 * @param name name.
	 * @return <code>true</code> if set occured successfully; otherwise, <code>false</code>.
	 * @see #getRequestName
	 */
	public boolean setRequestName(String name) {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"setRequestName(String)");

		// A null or empty name is refused and any earlier name is kept.
		if (name == null || name.length() <= 0) 
		{
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setRequestNamee()","returning false");
			
			return false;
		}
		
		m_requestName = name;
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setRequestNamee()","returning true");
		
		return true;
	}
	
	/**
	 * Sets the request value 
	 * @param value value.
	 * @return <code>true</code> if set occured successfully; otherwise, <code>false</code>.
	 * @see #getRequestValue
	 */
	public boolean setRequestValue(DsmlValue value) {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"setRequestValue(DsmlValue)");

		// Null is refused and the previous value stays, so this setter cannot clear the value.
		if (value != null)
		{
			m_requestValue = value;
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setRequestValue(DsmlValue)","returning true");
			
			return true;
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setRequestValue(DsmlValue)","returning false");
		
		return false;
	}

	/**
	 * Converts the extended request into an element.
	 * @param doc doc
	 * @return <code>Element</code> or <code>null</code> if required parameters are not set (which is that of the superclass and subclass). 
	 */
	public Element toElement(Document doc) {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"toElement(Document)");

		// If all required elements are not set return null
		if (!isRequiredSet()) 
		{
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"toElement(Document)","returning null");
			
			// Returns null rather than a partial element when the superclass or this class lacks
			// required data.
			return null;
		}

		// Convert superclass to element
		Element root = super.toElement(doc);

		// Add request name to element
		Element reqName = doc.createElement(ELEM_REQNAME);
	
		// isRequiredSet above ensures m_requestName is non-null here.
		reqName.appendChild(doc.createTextNode(m_requestName));
		root.appendChild(reqName);

		// Add request value to element...if not null
		if (m_requestValue != null) 
		{
			// Set up request value
			Element reqValue = doc.createElement(ELEM_REQVALUE);
			
			// Add request value to document
			root.appendChild(m_requestValue.toElement(doc, reqValue));
		}

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"toElement(Document)");

		return root;
	}
}
