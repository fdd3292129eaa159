package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A DSML attribute: a required name and its values, possibly none, as in
 * <code>&lt;attr name="cn"&gt;&lt;value&gt;Kim&lt;/value&gt;&lt;/attr&gt;</code>. A modification
 * element holds its name and values the same way.
 */
public class DsmlAttr
{
	private static final String CLASS = "DsmlAttr";

	private static final String ATTR_NAME = "name";
	private String m_name = null;

	private static final String ELEM_VALUE = "value";
	private Vector m_values = new Vector();

/**
 * Reads the name attribute and the value children of an attr element.
 */
public DsmlAttr(Element elem)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	setName(elem.getAttribute(ATTR_NAME));
	NodeList nl = elem.getElementsByTagName(ELEM_VALUE);
	for (int i = 0; i < nl.getLength(); i++)
		setValue(new DsmlValue((Element)nl.item(i)));

	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("DSMLATTR_NOT_REQUIRED_SET");
	}
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

/**
 * Takes the id of a JNDI attribute and, unless typesOnly, its values: a byte[] value becomes a
 * binary value, any other its string form.
 */
public DsmlAttr(Attribute attr, boolean typesOnly)
	throws NamingException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Attribute, boolean)");

	setName(attr.getID());
	if (!typesOnly)
	{
		NamingEnumeration values = attr.getAll();
		while (values.hasMore())
		{
			Object value = values.next();
			setValue(value instanceof byte[] ? new DsmlValue((byte[])value) : new DsmlValue(String.valueOf(value)));
		}
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Attribute, boolean)");
}

public String getName()
{
	return m_name;
}

public Vector getValues()
{
	return m_values;
}

public boolean isRequiredSet()
{
	return null != m_name;
}

/** A null or empty name is refused and the earlier one kept. */
public boolean setName(String name)
{
	if (null != name  &&  0 < name.length())
	{
		m_name = name;
		return true;
	}
	return false;
}

/** Adds a value; null is refused. */
public boolean setValue(DsmlValue value)
{
	return null != value  &&  m_values.add(value);
}

/**
 * Returns the JNDI attribute with this name and values, a string or a byte[] each.
 */
public Attribute toAttribute()
{
	BasicAttribute attr = new BasicAttribute(m_name);
	Enumeration values = m_values.elements();
	while (values.hasMoreElements())
		attr.add(((DsmlValue)values.nextElement()).getValueObject());
	return attr;
}

/**
 * Builds an element of the given name with the name attribute and one value child for each
 * value; null while the name is unset.
 */
public Element toElement(Document doc, String elemName)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document, String)");
	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)", "returning null");
		return null;
	}

	Element elem = doc.createElement(elemName);
	elem.setAttribute(ATTR_NAME, m_name);
	Enumeration values = m_values.elements();
	while (values.hasMoreElements())
		elem.appendChild(((DsmlValue)values.nextElement()).toElement(doc, doc.createElement(ELEM_VALUE)));

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)");
	return elem;
}
}
