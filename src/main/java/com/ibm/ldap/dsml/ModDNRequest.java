package com.ibm.ldap.dsml;

import org.w3c.dom.Element;

/** <code>ModDNRequest</code> represents the modDNRequest DSML element: the dn of the entry, its
 newrdn, whether the old RDN values are deleted (deleteoldrdn, true by default) and the optional
 newSuperior to move it under.
 */
public class ModDNRequest extends BatchMessage
{
	private static final String CLASS = "ModDNRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;
	private static final String ATTR_NEWRDN = "newrdn";
	private String m_newRDN = null;
	private static final String ATTR_DELETEOLDRDN = "deleteoldrdn";
	private boolean m_deleteOldRDN = true;
	private static final String ATTR_NEWSUPERIOR = "newSuperior";
	private String m_newSuperior = null;

/** Constructs an instance of the <code>ModDNRequest</code> class using information from a
 modDNRequest Element.
 @exception    DsmlIllegalArgumentException when the dn or newrdn is missing
 */
public ModDNRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(MOD_DN_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	m_dn = nonEmpty(element.getAttribute(ATTR_DN));
	m_newRDN = nonEmpty(element.getAttribute(ATTR_NEWRDN));
	m_newSuperior = element.hasAttribute(ATTR_NEWSUPERIOR) ? element.getAttribute(ATTR_NEWSUPERIOR) : null;
	String deleteOldRDN = element.getAttribute(ATTR_DELETEOLDRDN);
	m_deleteOldRDN = !"false".equals(deleteOldRDN)  &&  !"0".equals(deleteOldRDN);

	if (null == m_dn  ||  null == m_newRDN)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("MODDN_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

private static String nonEmpty(String value)
{
	return value.length() == 0 ? null : value;
}

public String getDN()
{
	return m_dn;
}

public String getNewRDN()
{
	return m_newRDN;
}

/** Returns the newSuperior, or null when the entry stays under its parent. */
public String getNewSuperior()
{
	return m_newSuperior;
}

public boolean isDeleteOldRDN()
{
	return m_deleteOldRDN;
}
}
