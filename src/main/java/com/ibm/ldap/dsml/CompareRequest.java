package com.ibm.ldap.dsml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** <code>CompareRequest</code> represents the compareRequest DSML element: the dn of the entry and
 the assertion, an attribute name and value, to compare it with.

 @see AttributeValueAssertion
 */
public class CompareRequest extends BatchMessage
{
	private static final String CLASS = "CompareRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;

	private static final String ELEM_ASSERTION = "assertion";
	private AttributeValueAssertion m_assertion = null;

/** Constructs an instance of the <code>CompareRequest</code> class using information from a
 compareRequest Element.
 @exception    DsmlIllegalArgumentException when the dn or the assertion is missing or not valid
 */
public CompareRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(COMPARE_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	String dn = element.getAttribute(ATTR_DN);
	m_dn = dn.length() == 0 ? null : dn;
	NodeList nl = element.getElementsByTagName(ELEM_ASSERTION);
	if (nl.getLength() != 0)
		m_assertion = new AttributeValueAssertion((Element)nl.item(0));

	if (null == m_dn  ||  null == m_assertion)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("COMPARE_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

public AttributeValueAssertion getAssertion()
{
	return m_assertion;
}

public String getDN()
{
	return m_dn;
}
}
