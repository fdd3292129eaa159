package com.ibm.ldap.dsml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** <code>BatchMessage</code> is the base class of all DSML elements that can appear within a search
 response or batch request or response XML document.<p>
 <code>BatchMessage</code> defines the message type values and the element names that belong to them.

 @see BatchRequest
 @see BatchResponse
 @see SearchResponse
 */
public class BatchMessage
{
	private static final String CLASS = "BatchMessage";

// Request types
protected static final int FIRST_REQUEST = 0;

/** Use a type object when creating an <code>AuthRequest</code> object. */
protected static final int AUTH_REQUEST = 0;
/** Use a numeric type object when creating a <code>SearchRequest</code> object. */
protected static final int SEARCH_REQUEST = 1;
/** Use a numeric type object when creating a <code>ModifyRequest</code> object. */
protected static final int MODIFY_REQUEST = 2;
/** Use a numeric type object when creating a <code>AddRequest</code> object. */
protected static final int ADD_REQUEST = 3;
/** Use a numeric type object when creating a <code>DelRequest</code> object. */
protected static final int DEL_REQUEST = 4;
/** Use a numeric type object when creating a <code>ModDNRequest</code> object. */
protected static final int MOD_DN_REQUEST = 5;
/** Use a numeric type object when creating a <code>CompareRequest</code> object. */
protected static final int COMPARE_REQUEST = 6;
/** Use a type object when creating a <code>AbandonRequest</code> object. */
protected static final int ABANDON_REQUEST = 7;
/** Use a type object when creating a <code>ExtendedRequest</code> object. */
protected static final int EXTENDED_REQUEST = 8;

/**
 * Request types occupy 0 through 8.
 */
protected static final int LAST_REQUEST = 8;

/**
 * Response types occupy 9 through 17.
 */
protected static final int FIRST_RESPONSE = 9;
/** Use a numeric type object when creating a <code>SearchResponse</code> object. */
protected static final int SEARCH_RESPONSE = 9;
/** Use a numeric type object when creating a <code>AuthResponse</code> object. */
protected static final int AUTH_RESPONSE = 10;
/** Use a numeric type object when creating a <code>ModifyResponse</code> object. */
protected static final int MODIFY_RESPONSE = 11;
/** Use a numeric type object when creating a <code>AddResponse</code> object. */
protected static final int ADD_RESPONSE = 12;
/** Use a numeric type object when creating a <code>DelResponse</code> object. */
protected static final int DEL_RESPONSE = 13;
/** Use a numeric type object when creating a <code>ModDNResponse</code> object. */
protected static final int MOD_DN_RESPONSE = 14;
/** Use a numeric type object when creating a <code>CompareResponse</code> object. */
protected static final int COMPARE_RESPONSE = 15;
/** Use a type object when creating a <code>ExtendedResponse</code> object. */
protected static final int EXTENDED_RESPONSE = 16;
/** Use a numeric type object when creating a <code>ErrorResponse</code> object. */
protected static final int ERROR_RESPONSE = 17;

/**
 * The three search result types, 18 through 20, lie above LAST_RESPONSE but within LAST_MSG_TYPE.
 * Range checks against LAST_MSG_TYPE therefore accept them.
 */
protected static final int SEARCH_RESULT_ENTRY = 18;
protected static final int SEARCH_RESULT_REFERENCE = 19;
protected static final int SEARCH_RESULT_DONE = 20;

protected static final int LAST_RESPONSE = 17;
/**
 * This is the upper bound for setMsgType and the required-field check. It must equal
 * ELEMENT_NAMES.length - 1 (21 names, indexes 0 to 20), or toElement can index outside the array.
 */
protected static final int LAST_MSG_TYPE = 20;

// These must be in the order of the type enumerations!
public static final String[] ELEMENT_NAMES = new String[] {
	"authRequest",
	"searchRequest",
	"modifyRequest",
	"addRequest",
	"delRequest",
	"modDNRequest",
	"compareRequest",
	"abandonRequest",
	"extendedRequest",

	"searchResponse",
	"authResponse",
	"modifyResponse",
	"addResponse",
	"delResponse",
	"modDNResponse",
	"compareResponse",
	"extendedResponse",
	"errorResponse",

	"searchResultEntry",
	"searchResultReference",
	"searchResultDone"
};

/**
 * -1 fails the 0..LAST_MSG_TYPE check, so an object whose type was never validly set reports
 * itself as not required-set.
 */
private int m_msgType = -1;

private static final String ATTR_REQID = "requestID";

private String m_requestID = null;

/**
 * The type is stored without a range check. An out-of-range type later makes toElement return null
 * instead of throwing.
 */
public BatchMessage(int type)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor(int)");
	m_msgType = type;
}

public BatchMessage(int type, Element elem)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(int, Element)");
	// An out-of-range type is not stored, leaving -1, which the check below turns into
	// BATCH_MSG_NOT_REQUIRED_SET.
	setMsgType(type);
	// requestID is optional. A missing attribute reads as an empty string, which is not stored, so
	// m_requestID stays null without failing construction.
	setRequestID(elem.getAttribute(ATTR_REQID));

	// Only this class's fields are checked here; isRequiredSet() may be overridden by subclasses
	// whose own fields are not set up yet at this point.
	if (! isClassRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(int, Element)", "Exception");
		throw new DsmlIllegalArgumentException("BATCH_MSG_NOT_REQUIRED_SET");
	}
}

public int getMsgType()
{
	return m_msgType;
}

public String getRequestID()
{
	return m_requestID;
}

private boolean isClassRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
	if (m_msgType >= 0  &&  m_msgType <= LAST_MSG_TYPE)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning false");
	return false;
}

public boolean isRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
	boolean required = true;
	if (required)
		required = isClassRequiredSet();

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()", "returning " + required);
	return required;
}

public boolean setMsgType(int type)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setMsgType(int)");
	if (type >= 0  &&  type <= LAST_MSG_TYPE)
	{
		m_msgType = type;
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setMsgType(int)", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setMsgType(int)", "returning false");
	return false;
}

public boolean setRequestID(String requestID)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setRequestID(String)");
	// Null, empty and "0" are rejected, and any earlier ID is kept, so toElement never writes
	// requestID="0".
	if (null != requestID  &&  0 < requestID.length()  &&  !"0".equals(requestID))
	{
		m_requestID = requestID;
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setRequestID(String)", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setRequestID(String)", "returning false");
	return false;
}

public Element toElement(Document doc)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
	if (! isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
		return null;
	}

	// The index equals the type constant; for example, COMPARE_REQUEST (6) yields
	// "compareRequest". The isRequiredSet check above keeps the index within 0..20. Search result
	// entry, reference and done elements never get a requestID attribute.
	Element elem = doc.createElement(ELEMENT_NAMES[m_msgType]);

	// requestID attribute
	if (null != m_requestID  &&  m_msgType != SEARCH_RESULT_ENTRY &&  m_msgType != SEARCH_RESULT_REFERENCE  &&  m_msgType != SEARCH_RESULT_DONE)
		elem.setAttribute(ATTR_REQID, m_requestID);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
	return elem;
}

}
