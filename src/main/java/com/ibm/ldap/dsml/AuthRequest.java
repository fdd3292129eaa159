package com.ibm.ldap.dsml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** <code>AuthRequest</code> represents the authRequest DSML element, which carries the principal
 on whose behalf the request is made.

 @see AuthResponse
 */
//----------------------------------------------------------------------
public class AuthRequest extends BatchMessage
{
	private static final String CLASS = "AuthRequest";

	private static final String ATTR_PRINCIPAL = "principal";
	private String m_principal = null;

//----------------------------------------------------------------------
/** Constructs an instance of the <code>AuthRequest</code> class.
 The principal must be set with setPrincipal() before the object can be converted to an element.
 */
//----------------------------------------------------------------------
public AuthRequest()
{
	super(AUTH_REQUEST);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
}

//----------------------------------------------------------------------
/** Constructs an instance of the <code>AuthRequest</code> class using information from an authRequest Element.

 @param        element     an element from a parser
 @exception    DsmlIllegalArgumentException
 */
//----------------------------------------------------------------------
public AuthRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(AUTH_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	// The return value is ignored here. An absent or empty principal attribute leaves m_principal
	// null, and the check below turns that into AUTH_NOT_REQUIRED_SET.
	setPrincipal(element.getAttribute(ATTR_PRINCIPAL));

	if (! isClassRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("AUTH_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

//----------------------------------------------------------------------
/** Returns the user name or LDAP distinguished name of the requestor.
 @return     the user identification string
 */
//----------------------------------------------------------------------
public String getPrincipal()
{
	return m_principal;
}

//----------------------------------------------------------------------
/** Determines if all required fields for this class are set.

 @return     true if every element of datatype that is not an array has a value assigned
 */
//----------------------------------------------------------------------
private boolean isClassRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
	boolean required = true;

	// A non-null principal is also non-empty, because setPrincipal never stores an empty string.
	if (null == m_principal)
		required = false;

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning " + required);
	return required;
}

//----------------------------------------------------------------------
/** Determines if all required fields for this class are set.

 @return     true if every element of datatype that is not an array has a value assigned
 */
//----------------------------------------------------------------------
@Override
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

//----------------------------------------------------------------------
/** Sets the principal member.
 @param        principal   identification of the principal
 @return     false if the argument is <code>null</code> or has length 0.
 */
//----------------------------------------------------------------------
public boolean setPrincipal(String principal)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setPrincipal(String)");

	// A null or empty principal is rejected, and any earlier principal is kept.
	if (null != principal  &&  0 < principal.length())
	{
		m_principal = principal;
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setPrincipal(String)", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setPrincipal(String)", "returning false");
	return false;
}

//----------------------------------------------------------------------
/** Constructs an XML element that represents the object. The element is an AuthRequest element.
 @param        doc     a pointer to the document that will be the parent of the element
 @return     an Element that can be appended to an XML document
 */
//----------------------------------------------------------------------
@Override
public Element toElement(Document doc)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");

	// No element is built for an AuthRequest without a principal. Callers must handle the null
	// return.
	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
		return null;
	}

	// The superclass builds the base element, and the principal attribute is added to it below.
	// m_principal is non-null here because of the check above.
	Element elem = super.toElement(doc);

	//  principal attribute
	elem.setAttribute(ATTR_PRINCIPAL, m_principal);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
	return elem;
}

}
