package com.ibm.ldap.dsml;

import org.w3c.dom.Element;

/** <code>DelRequest</code> represents the delRequest DSML element: the dn of the entry to delete.
 */
public class DelRequest extends BatchMessage
{
	private static final String CLASS = "DelRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;

/** Constructs an instance of the <code>DelRequest</code> class using information from a
 delRequest Element.
 @exception    DsmlIllegalArgumentException when the dn is missing
 */
public DelRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(DEL_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	if (!setDN(element.getAttribute(ATTR_DN)))
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("DEL_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

public String getDN()
{
	return m_dn;
}

/** A null or empty DN is refused and the earlier one kept. */
public boolean setDN(String dn)
{
	if (null != dn  &&  0 < dn.length())
	{
		m_dn = dn;
		return true;
	}
	return false;
}
}
