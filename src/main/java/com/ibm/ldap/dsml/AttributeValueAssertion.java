package com.ibm.ldap.dsml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** <code>AttributeValueAssertion</code> holds an assertion of a name-value pair made of an attribute name and
 an attribute value.

 This class wraps the AttributeValueAssertionType element from the DSML DTD.
 */
public class AttributeValueAssertion
{
	private static final String CLASS = "AttributeValueAssertion";

	private DsmlValue m_value = null;
	private static final String ELEM_VALUE = "value";
	private String m_name = null;
	private static final String ATTR_NAME = "name";
	
/** Constructs an instance of the <code>AttributeValueAssertion</code> class. The object must then be initialized
 explicitly with the setters.
 */
public AttributeValueAssertion()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "<==> constructor()");
}

/** Constructs an instance of the <code>AttributeValueAssertion</code> class using information from the XML element that was
 compliant with the DSML DTD.

 @param       element   an <code>AttributeValueAssertionType</code> XML element 
 @exception   DsmlIllegalArgumentException
 */
public AttributeValueAssertion(Element element)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	// Get the Value child element.
	NodeList nl = element.getElementsByTagName(ELEM_VALUE);
	// getElementsByTagName matches all descendant value elements in document order, not only
	// direct children. When none is found, m_value stays null and the required-field check below
	// throws ATTR_NOT_REQUIRED_SET.
	if (nl != null && nl.getLength() != 0)
	{
		// If there is more than one Value child element, all but the first one are ignored.
		Element valueElem = (Element) nl.item(0);
		// Merges adjacent text nodes under the value element before DsmlValue reads it.
		valueElem.normalize();
		if (!setValue(new DsmlValue(valueElem)))
		{
			if(DSMLTrace.isDiagnosticTraceEnabled()) 
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
			throw new DsmlIllegalArgumentException("ATTR_ILLEGAL_ELEM_VAL");
		}
	}

	// name attribute
	if (!setAssertionName(element.getAttribute(ATTR_NAME)))
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("ATTR_ILLEGAL_ATTR_NAME");
	}

	// Rejects the element when no value element was found or the DsmlValue's own required fields
	// are unset.
	if (! isClassRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("ATTR_NOT_REQUIRED_SET");
	}
}

/** Returns the LDAP filter for this <code>AttributeValueAssertion</code> object. The filter is of the form
 "(name=value)".
 <br>NOTE: Any unprintable characters are NOT substituted.
 @returns     a filter in String format
 */
public String getLdapFilter()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getLdapFilter()");
	String value = getValue().getValue();
	// When the DsmlValue holds no string value, this returns null instead of a filter.
	if (null != value)
	{
		// Only the value is escaped, and the name is inserted as is. Example: name "cn" and value
		// "a*b" give "(cn=a\2ab)".
		String filter = "(" + getName() + "=" + escapeFilterValue(value) + ")";
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getLdapFilter()", "returning " + filter);
		return filter;
	}
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getLdapFilter()", "returning null");
	return null;
}

/**
 * Replaces each of the five characters that carry meaning in an LDAP filter value with a backslash
 * and two hex digits. Every other character, including non-ASCII, is copied unchanged. Example:
 * "a(b)" becomes "a\28b\29".
 */
private static String escapeFilterValue(String value)
{
	StringBuilder sb = new StringBuilder(value.length());
	for (int i = 0; i < value.length(); i++)
	{
		char c = value.charAt(i);
		switch (c)
		{
			// The backslash itself must be escaped, or an input backslash would be read as the
			// start of an escape sequence.
			case '\\': sb.append("\\5c"); break;
			case '*':  sb.append("\\2a"); break;
			case '(':  sb.append("\\28"); break;
			case ')':  sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default:   sb.append(c);
		}
	}
	return sb.toString();
}

/** Returns an LDAP filter argument represented by this <code>AttributeValueAssertion</code> object.
 You should use the argument substitution features of <code>InitialDirContext.search()</code> to avoid
 LDAP filter character escaping errors.
 @return     the value object to substitute into the filter expression
*/
public Object getLdapFilterArgument()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "getLdapFilterArgument()");
	// This object is not passed through escapeFilterValue; it is meant for the filter-argument
	// array of InitialDirContext.search().
	return getValue().getValueObject();
}

/** Returns an LDAP filter expression that provides a macro in lieu of an actual value. You should use the argument
 substitution features of <code>InitialDirContext.search().</code> This method returns a filter expression for the form 
 "(name={<i>index</i>})".

 @param        index   an offset into an array of filter values
 @return     an LDAP filter expression in String format

 */
public String getLdapFilterExpression(int index)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getLdapFilterExpression(int)");
	// Example: name "cn" and index 2 give "(cn={2})". The index must be the position of
	// getLdapFilterArgument()'s result in the argument array.
	String expr = "(" + getName() + "={" + index + "})";
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getLdapFilterExpression(int)", "returning " + expr);
	return expr;
}

/** Returns the assertion name that was set by setAssertionName().
@returns     the name previously set
*/
public String getName()
{
	return m_name;
}

/** Returns the value of the attribute specified  by the setValue() method.
@returns     the value previously set
*/
public DsmlValue getValue()
{
	return m_value;
}

private boolean isClassRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
	// A non-null name is also non-empty, because setAssertionName never stores an empty string.
	boolean required = (null != m_value && m_value.isRequiredSet()) && null != m_name;
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning " + required);
	return required;
}

/**
 Determines if all required fields for this class are set.

 @returns      true if every element of datatype that is not an array has a value assigned.
 */
public boolean isRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
	boolean required = isClassRequiredSet();
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()", "returning " + required);
	return required;
}

/**
Sets the value of the <code>attributeDesc</code> attribute using a string representation, returning true if the
argument value is valid. If this method returns a value of false, a valid value was not assigned.
@param        assertionName     a string with an <code>attributeDesc</code> value
@returns      false if the assignment operation fails

<TABLE>
<TR>
	<TD><STRONG>Constraints</STRONG>
A name and the presence of a value must be set.
</TABLE>*/
public boolean setAssertionName(String assertionName)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setAssertionName(String)");
	// A null or empty name is rejected, and any earlier name is kept.
	if (null != assertionName  &&  0 < assertionName.length())
	{
		m_name = assertionName;
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setAssertionName(String)", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setAssertionName(String)", "returning false");
	return false;
}

/** Sets the value to which the name is compared for the assertion to be true.
 @param        value     the assertion value
 @return      return    false if the assignment operation fails

<TABLE>
<TR>
	<TD><STRONG>Constraints</STRONG>
A name and the presence of a value must be set.
</TABLE>*/
public boolean setValue(DsmlValue value)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setValue(DsmlValue)");
	// A null value is rejected, and any earlier value is kept.
	if (null != value)
	{
		m_value = value;
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setValue(DsmlValue)", "returning true");
		return true;
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setValue(DsmlValue)", "returning false");
	return false;
}

/**
 * Builds an element named rootElemName with a name attribute and one value child. Returns null
 * when required fields are unset, so callers must check the result.
 */
public Element toElement(Document doc, String rootElemName)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document, String)");

	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)", "returning null");
		return null;
	}

	Element elem = doc.createElement(rootElemName);

	// name attribute
	elem.setAttribute(ATTR_NAME, m_name);

	// Value child element.
	Element e = doc.createElement(ELEM_VALUE);
	// Appends the element returned by the value's toElement, which need not be e itself.
	elem.appendChild(m_value.toElement(doc, e));

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)");
	return elem;
}

}
