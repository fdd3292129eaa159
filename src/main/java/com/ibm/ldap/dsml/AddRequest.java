package com.ibm.ldap.dsml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** <code>AddRequest</code> represents the addRequest DSML element: the dn of the entry to add and
 its attributes.
 */
public class AddRequest extends BatchMessage
{
	private static final String CLASS = "AddRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;

	private static final String ELEM_DSMLATTR = "attr";
	private Vector m_dsmlAttrs = new Vector();

/** Constructs an instance of the <code>AddRequest</code> class using information from an
 addRequest Element.
 @exception    DsmlIllegalArgumentException when the dn is missing or an attr is not valid
 */
public AddRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(ADD_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	setDN(element.getAttribute(ATTR_DN));
	NodeList nl = element.getElementsByTagName(ELEM_DSMLATTR);
	for (int i = 0; i < nl.getLength(); i++)
		m_dsmlAttrs.add(new DsmlAttr((Element)nl.item(i)));

	if (null == m_dn)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("ADD_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

public String getDN()
{
	return m_dn;
}

public Vector getDsmlAttributes()
{
	return m_dsmlAttrs;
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
