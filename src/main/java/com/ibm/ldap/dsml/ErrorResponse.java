package com.ibm.ldap.dsml;

import java.util.Locale;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ServiceUnavailableException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * An <code>ErrorResponse</code> represents an error response.  This is the response given when a server encounters a problem with the request.
 * <p>The following is an example of a compliant error response:
 *
 * <blockquote><pre>
 * &lt;errorResponse type="notAttempted" requestID="2012"&gt;
 * 	&lt;message&gt;unknown OID&lt;/message&gt;
 * &lt;/errorResponse&gt;
 *</pre></blockquote>
 *
 * This error response indicates that the request presented had an unknown OID.
 */
public class ErrorResponse extends BatchMessage {
	/** Self name for ptrace **/
	private static final String 	CLASS		= "ErrorResponse";			

	/**
	 * Not attempted error type operations within a batch request that do not get executed
	 *	because of an unrecovable error in an earlier transaction
	 * @see #setType
	 */
 	protected static final String 	NOTATTEMPED 		= "notAttempted";

	/**
	 * Unable to map network address to actual host.
	 * @see #setType
	 */
	protected static final String 	CANNOTCONNECT		= "couldNotConnect";

	/**
	 * Transport connection from the client to the server was closed when the server was trying to send the response messages
	 * @see #setType
	 */
	protected static final String 	CONNECTCLOSED		= "connectionClosed";

	/**
	 * Error occurred when the server was trying to decode and parse the incoming requests
	 * @see #setType
	 */
	protected static final String 	MALFORMEDREQ		= "malformedRequest";

	/**
	 * Error occurred when a DSML gateway server was communicating with the directory
	 * @see #setType
	 */
	protected static final String 	GATEWAYERR			= "gatewayInternalError";

	/**
	 * Authentication was attempted with the directory, but was not successful
	 * @see #setType
	 */
	protected static final String	AUTHENFAILED		= "authenticationFailed";

	/**
	 * Error occurred when a server was trying to fetch data or streams specified by the <code>anyURI</code>
	 * @see #setType
	 */
	protected static final String	UNRESOLVABLEURI		= "unresolvableURI";

	/** Any other problem which inhibits the operation from completing
	 * @see #setType
	 */
	protected static final String 	OTHER 		 	= "other";

	/** Element name for message **/
	private static final String		ELEM_MSG			= "message";			
	private String					m_message			= null; 				

	/** Element name for detail **/
	private static final String 	ELEM_DETAIL			= "detail";			
	private String[] 				m_detail 			= null; 				

	/** Attribute for type **/
	private static final String 	ATTR_TYPE			= "type";			 	
	private String 					m_type 				= null; 				

	/**
	 * Constructor.
	 */
	public ErrorResponse() {
		super(ERROR_RESPONSE);
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS,"constructor()");

	} 
	
	/**
	 * Constructor for converting DsmlException into an ErrorResponse.
	 * @param dsmle DsmlException to convert into this type.
	 * @param locale Locale that is used on the remote side, so that the message can be translated appropritely.
	 */
	public ErrorResponse(DsmlException dsmle, Locale locale) {
		super(ERROR_RESPONSE);
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"constructor(DsmlException, Locale)");

		// A DsmlException is always reported as malformedRequest.
		setType(MALFORMEDREQ);
		
		String msg = dsmle.getMessage();
		
		try {
			// A null exception message is replaced by "" so the message arguments never hold null.
			setMessage(DSMLMessages.getMessage(dsmle.getMsgKey(), new Object[] { msg == null ? "" : msg }, locale));
		}
		catch (DsmlException dsmlex2) {
			// This is reached when the message lookup throws. It falls back to fixed text and
			// appends the raw message only when there is one.
			String partialmsg = "";
			
			if (msg != null)
				partialmsg = "Original Exception contained following partial message (The rest of the message was inaccessible due to an unsupported locale): \n"+msg;
			
			setMessage("DsmlException: could not load messages for locale "+locale.getDisplayName()+"\n\n"+partialmsg);
		}

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(DsmlException, Locale)");
	}
	
	/**
	 * Constructor for converting an exception into an ErrorResponse.
	 * @param e Exception to convert into this type.
	 **/
	public ErrorResponse(Exception e) {
		super(ERROR_RESPONSE);
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"constructor(Exception)");
		
		// None of these exception types extends another, so the order of the tests does not change
		// the mapping. Anything unmatched falls through to other.
		if (e instanceof CannotProceedException) {
			setType(NOTATTEMPED);
			// setMessage ignores a null or empty message, so m_message stays null when the
			// exception carries no text.
			setMessage(e.getMessage());
		}
		else if (e instanceof CommunicationException || e instanceof ServiceUnavailableException) {
			setType(CANNOTCONNECT);
			setMessage(e.getMessage());
		}
		else if (e instanceof SAXParseException) {
			setType(MALFORMEDREQ);
			SAXParseException pe = (SAXParseException) e;
			// For example, a parser error at line 3, column 15 gives "Error at line 3 column 15 -
			// " followed by the parser's text.
			setMessage("Error at line " + pe.getLineNumber() + " column " + pe.getColumnNumber() + " - " + pe.getMessage());
		}
		else if (e instanceof AuthenticationException || 
			     e instanceof AuthenticationNotSupportedException) {
			setType(AUTHENFAILED);
			setMessage(e.getMessage());
		}
		else {
			setType(OTHER);
			setMessage(e.getMessage());
		}

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(Exception)");
	}

	/**
	 * Constructor.
	 * @param elem <code>Element</code> as returned by a DOM <code>getElementsByTagName()</code> call. The implementation should parse the element and populate the internal data structure.
	 */
	public ErrorResponse(Element elem) throws DsmlIllegalArgumentException {
		// The superclass reads its own attributes from elem before this class reads the children.
		super(ERROR_RESPONSE, elem);

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"constructor(Element)");

		// Check for message elements
		NodeList nl  = elem.getElementsByTagName(ELEM_MSG);

		// If the message element is present...
		if (nl != null && nl.getLength() != 0) 
		{
			// Convert the node to element...add it to the list of message elements.
			Element message = (Element) nl.item(0);
			// normalize merges adjacent text nodes, so the first child holds the whole message
			// text rather than a fragment.
			message.normalize();
			
			// If message is not null then set it to the internal variable			
			if (message.getFirstChild() != null)
				setMessage(message.getFirstChild().getNodeValue());
		}

		// Check for detail
		nl  = elem.getElementsByTagName(ELEM_DETAIL);

		// If detail is present...
		if (nl != null && nl.getLength() > 0) {

			// Store the detail into a list
			int len = nl.getLength();
			// There is one entry per detail element, in document order. getElementsByTagName also
			// finds nested descendants.
			String[] detailElements = new String[len];
			Element detail = null;
			
			// Convert the nodes to elements
			for(int i = 0; i < len; ++i) {

				// Convert the node to element...add it to the list of detail elements.
				detail = (Element) nl.item(i);
				detail.normalize();
				detailElements[i] = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
			}

			// Set detail elements to internal variable
			setDetail(detailElements);
		}

		// Set type to internal variable
		setType(elem.getAttribute(ATTR_TYPE));

		// Make sure the required elements are there...if not drop the element
		if (!isClassRequiredSet()) {
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(Element)", "Exception");
			
			throw new DsmlIllegalArgumentException("ERRORRESP_NOT_REQUIRED_SET");
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"constructor(Element)");
	}

	/**
	 * Gets the detail elements.
	 * @return An array of detail elements.
	 * @see #setDetail
	 */
	public String[] getDetail() {
		return m_detail;
	}

	/**
	 * Gets the error message.
	 * @return The error message.
	 * @see #setMessage
	 */
	public String getMessage() {
		return m_message;
	}

	/** Gets the type of error.
	 * @return type of error.
	 * @see #setType
	 */
	public String getType() {
		return m_type;
	}
	
	/**
	 * Checks to see if required elements of this class is set.
	 * @return <code>true</code> if required elements are set; otherwise, <code>false</code>.
	 */
	private boolean isClassRequiredSet() {  
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"isClassRequiredSet()");

		// Only the type is required. The message and detail may both stay null.
		if (getType() != null) {
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"isClassRequiredSet()","returning true");
			
			return true;
		}
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"isClassRequiredSet()","returning false");

		return false;
	}

	/**
	 * Checks to see if required elements are set.
	 * @return <code>true</code> if required elements are set; otherwise, <code>false</code>.
	 */
	public boolean isRequiredSet() {
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"isRequiredSet()");

		// The result is exactly what isClassRequiredSet returns.
		boolean set = true;
		
		if (set) {
			set = isClassRequiredSet();
		}

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"isRequiredSet()","returning "+set);

		return set;
	}

	/**
	 * Sets the detail elements.
	 * For example, in a schema violation, a user may wish to return the different attributes that the schema did not fufill.
	 * @param detail detail elements.
	 * @return <code>true</code> if set occured successfully; otherwise, <code>false</code>.
	 * @see #getDetail
	 */
	public boolean setDetail(String[] detail) {
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"setDetail(String[])");
		
		// The caller's array is stored itself, so later changes to it show here. Null clears the
		// detail.
		m_detail = detail;
		
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setDetail(String[])","returning true");

		return true;
	}

	/**
	 * Sets the error message.
	 * @param message message.
	 * @return <code>true</code> if set occured successfully; otherwise, <code>false</code>.
	 * @see #getMessage
	 */
	public boolean setMessage(String message) {
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"setMessage(String)");

		// A null or empty message is refused and the previous message is kept.
		if (message == null || message.length() <= 0) {
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setMessage(String)","returning false");
			
			return false;
		}
		
		m_message = message;
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setMessage(String)","returning true");

		return true;
	}

	/**
	 * Sets the type of error.
	 * @param type type.
	 * @return <code>true</code> if set occured successfully; otherwise, <code>false</code>.  The method returns <code>false</code> if the type is not one of the strings specified in the class constants.
	 * @see #getType
	 */
	public boolean setType(String type) {
		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"setType(String)");

		// The match is exact and case-sensitive against the eight constants, and null matches none
		// of them. On any miss this returns false and keeps the previous type.
		if (!NOTATTEMPED.equals(type) && !CANNOTCONNECT.equals(type) && !CONNECTCLOSED.equals(type) && !MALFORMEDREQ.equals(type) &&
			!GATEWAYERR.equals(type) && !AUTHENFAILED.equals(type) && !UNRESOLVABLEURI.equals(type) && !OTHER.equals(type)) {
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setType(String)","returning false");
			
			return false;
		}
		
		m_type = type;

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"setType(String)","returning true");

		return true;
	}
	
	/**
	 * Converts the error response into an element.
	 * @param doc <code>Document</code>.
	 * @return <code>Element</code> or <code>null</code> if required parameters are not set.
	 */
	public Element toElement(Document doc) {

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS,"toElement(Document)");

		// If all required elements are not set return null
		if (!isRequiredSet()) 
		{
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"toElement(Document)","returning null");
			
			// A null return means no partial element is ever built.
			return null;
		}

		// Convert superclass to element
		Element root = super.toElement(doc);		
		
		// Add message to element...if not null
		if (m_message != null) {
			Element message = doc.createElement(ELEM_MSG);
			
			message.appendChild(doc.createTextNode(m_message));
			root.appendChild(message);
		}

		// Add detail to element...if not null
		if (m_detail != null) {
			// Each detail string becomes a detail element of its own, as the constructor reads them.
			// Store in document
			for(int i = 0; i < m_detail.length; ++i) {
				Element detail = doc.createElement(ELEM_DETAIL);
				detail.appendChild(doc.createTextNode(m_detail[i]));
				root.appendChild(detail);
			}
		}

		// Set attribute on element
		if (m_type != null) {
			// isRequiredSet above ensures m_type is non-null here.
			root.setAttribute(ATTR_TYPE, m_type);
		}

		if (DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS,"toElement(Document)");

		return root;
	}
}
