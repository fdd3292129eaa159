package com.ibm.ldap.dsml;

import java.util.Vector;

import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** <code>ModifyRequest</code> represents the modifyRequest DSML element: the dn of the entry and
 its modifications, each an attribute name, an operation (add, delete or replace) and values, to
 be made in order.
 */
public class ModifyRequest extends BatchMessage
{
	private static final String CLASS = "ModifyRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;

	private static final String ELEM_MODIFICATION = "modification";
	private static final String ATTR_OPERATION = "operation";
	// These must be in the order of the DirContext operations, 1 to 3!
	private static final String[] OPERATIONS = { "add", "replace", "delete" };
	private Vector m_modifications = new Vector();

/** Constructs an instance of the <code>ModifyRequest</code> class using information from a
 modifyRequest Element.
 @exception    DsmlIllegalArgumentException when the dn is missing, or a modification lacks its
 name or has an unknown operation
 */
public ModifyRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(MODIFY_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	setDN(element.getAttribute(ATTR_DN));
	NodeList nl = element.getElementsByTagName(ELEM_MODIFICATION);
	for (int i = 0; i < nl.getLength(); i++)
	{
		Element modification = (Element)nl.item(i);
		if (!setModification(modification.getAttribute(ATTR_OPERATION), new DsmlAttr(modification)))
		{
			if(DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
			throw new DsmlIllegalArgumentException("MODIFY_REQ_ILLEGAL_OPERATION", modification.getAttribute(ATTR_OPERATION));
		}
	}

	if (null == m_dn)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("MODIFY_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

public String getDN()
{
	return m_dn;
}

/** Returns the modifications, in order, as JNDI modification items. */
public ModificationItem[] getModificationItems()
{
	return (ModificationItem[])m_modifications.toArray(new ModificationItem[m_modifications.size()]);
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

/** Adds a modification of the attribute by the operation add, delete or replace; false for any
 other operation. */
public boolean setModification(String operation, DsmlAttr attr)
{
	for (int i = 0; i < OPERATIONS.length; i++)
	{
		if (OPERATIONS[i].equals(operation))
			return m_modifications.add(new ModificationItem(DirContext.ADD_ATTRIBUTE + i, attr.toAttribute()));
	}
	return false;
}
}
