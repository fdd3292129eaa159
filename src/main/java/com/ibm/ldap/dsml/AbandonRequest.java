package com.ibm.ldap.dsml;

import org.w3c.dom.Element;

/** <code>AbandonRequest</code> represents the abandonRequest DSML element: the requestID of the
 request to abandon. DSML v2 gives it no response.
 */
public class AbandonRequest extends BatchMessage
{
	private static final String CLASS = "AbandonRequest";

	private static final String ATTR_ABANDONID = "abandonID";
	private String m_abandonID = null;

/** Constructs an instance of the <code>AbandonRequest</code> class using information from an
 abandonRequest Element.
 @exception    DsmlIllegalArgumentException when the abandonID is missing
 */
public AbandonRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(ABANDON_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	if (!setAbandonID(element.getAttribute(ATTR_ABANDONID)))
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("ABANDON_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

public String getAbandonID()
{
	return m_abandonID;
}

/** A null or empty ID is refused and the earlier one kept. */
public boolean setAbandonID(String abandonID)
{
	if (null != abandonID  &&  0 < abandonID.length())
	{
		m_abandonID = abandonID;
		return true;
	}
	return false;
}
}
