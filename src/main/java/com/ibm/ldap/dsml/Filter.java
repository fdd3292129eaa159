/*
 * Parses one search filter into a single object whose m_type decides which fields are used. The
 * filter comes either from LDAP text or from a DSML element, and is written back as a DSML element
 * or as LDAP filter text with numbered placeholders. And, or and not hold nested Filter objects,
 * read recursively from child elements or, for text, through FilterSet. The other kinds hold a
 * name with an assertion, substring pieces or extensible-match parts. Both constructors end with
 * isRequiredSet and throw when a part is missing, so a built Filter passes the same check that
 * toElement makes before writing.
 */
package com.ibm.ldap.dsml;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One DSML filter: and, or, not, equalityMatch, substrings, greaterOrEqual, lessOrEqual, present,
 * approxMatch or extensibleMatch. It is read from an LDAP filter string without its outer
 * parentheses, as FilterSet hands it ("cn=ABC*", "&amp;(sn=Kim)(cn=*)"), or from a DSML filter
 * element, and gives the DSML element or the LDAP filter text for a search.
 *
 * @see com.ibm.ldap.dsml.FilterSet
 */
public class Filter
{
	private static final String CLASS = "Filter";

	/**
	 * Each type constant is the index of its DSML element name in ELEMENT_NAMES and of its LDAP
	 * operator in OPERATORS, and the Element constructor takes the index of the matching name as
	 * the type.
	 */
	private static final int AND = 0;
	private static final int OR = 1;
	private static final int NOT = 2;
	private static final int EQUALITY_MATCH = 3;
	private static final int SUBSTRINGS = 4;
	private static final int GREATER_OR_EQUAL = 5;
	private static final int LESS_OR_EQUAL = 6;
	private static final int PRESENT = 7;
	private static final int APPROX_MATCH = 8;
	private static final int EXTENSIBLE_MATCH = 9;

	// These must be in the order of the type constants!
	private static final String[] ELEMENT_NAMES = { "and", "or", "not", "equalityMatch", "substrings",
		"greaterOrEqual", "lessOrEqual", "present", "approxMatch", "extensibleMatch" };
	// The LDAP filter operator of each type, or the prefix of a filter list.
	private static final String[] OPERATORS = { "&", "|", "!", "=", "=", ">=", "<=", "=*", "~=", ":=" };

	private static final String ATTR_NAME = "name";
	private static final String ATTR_MATCHINGRULE = "matchingRule";
	private static final String ATTR_DNATTRIBUTES = "dnAttributes";
	private static final String ELEM_VALUE = "value";
	private static final String ELEM_INITIAL = "initial";
	private static final String ELEM_ANY = "any";
	private static final String ELEM_FINAL = "final";

	/**
	 * -1 means no type yet; it matches no case in isRequiredSet, so a filter left at -1 is
	 * refused.
	 */
	private int m_type = -1;
	private Vector m_filters = new Vector();                 // and, or, not
	private AttributeValueAssertion m_assertion = null;      // equalityMatch, greaterOrEqual, lessOrEqual, approxMatch
	private String m_name = null;                            // present, substrings, extensibleMatch
	private DsmlValue m_initial = null;                      // substrings
	private Vector m_any = new Vector();                     // substrings
	private DsmlValue m_final = null;                        // substrings
	private DsmlValue m_value = null;                        // extensibleMatch
	private String m_matchingRule = null;                    // extensibleMatch
	private boolean m_dnAttributes = false;                  // extensibleMatch

/**
 * Reads an LDAP filter (RFC 4515) without its outer parentheses.
 * @exception DsmlIllegalArgumentException when the text is no filter
 */
public Filter(String filterString)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(String)", filterString);

	// An empty string gets a blank as its first character, so it falls to the comparison branch,
	// where the missing '=' throws.
	char first = filterString.length() == 0 ? ' ' : filterString.charAt(0);
	if (first == '&'  ||  first == '|'  ||  first == '!')
	{
		m_type = first == '&' ? AND : first == '|' ? OR : NOT;
		// The list text after the operator, such as "(sn=Kim)(cn=*)", is split and parsed by
		// FilterSet; a not must end up with exactly one filter or isRequiredSet fails.
		m_filters = new FilterSet(filterString.substring(1)).getFilters();
	}
	else
	{
		// The first '=' splits name from value, so the value may itself contain '='; no '=' at
		// all, or '=' as the first character, throws.
		int eq = filterString.indexOf('=');
		if (eq <= 0)
			throw illegal(filterString);
		String value = filterString.substring(eq + 1);
		char op = filterString.charAt(eq - 1);
		// The character before '=' picks the operator: for "cn>=5" eq is 3, op is '>' and the name
		// is "cn", while for equality the name keeps every character up to '='.
		int type = op == '~' ? APPROX_MATCH : op == '>' ? GREATER_OR_EQUAL : op == '<' ? LESS_OR_EQUAL : op == ':' ? EXTENSIBLE_MATCH : EQUALITY_MATCH;
		String name = filterString.substring(0, type == EQUALITY_MATCH ? eq : eq - 1);
		if (type == EXTENSIBLE_MATCH)
		{
			// For "cn:dn:1.2.3:=x" the name is "cn:dn:1.2.3" and the parts are "cn", "dn" and
			// "1.2.3": the first becomes the name, a "dn" part sets dnAttributes, and any other
			// non-empty part becomes the matching rule, the last one winning. An empty first part,
			// as in ":1.2.3:=x", leaves the name null, which isRequiredSet allows when a rule is
			// given.
			String[] parts = name.split(":", -1);
			m_type = type;
			setName(parts[0]);
			for (int i = 1; i < parts.length; i++)
			{
				if ("dn".equalsIgnoreCase(parts[i]))
					m_dnAttributes = true;
				else if (parts[i].length() > 0)
					m_matchingRule = parts[i];
			}
			m_value = unescape(value);
		}
		else if (type == EQUALITY_MATCH  &&  "*".equals(value))
		{
			m_type = PRESENT;
			setName(name);
		}
		else if (type == EQUALITY_MATCH  &&  value.indexOf('*') >= 0)
		{
			m_type = SUBSTRINGS;
			setName(name);
			// The limit -1 keeps empty pieces, so the first and last pieces show whether the value
			// starts or ends with '*'. "AB*C*D" gives initial AB, any C and final D, while "*x*"
			// gives only any x. Escapes are decoded per piece after the split, so an escaped star
			// stays a literal character. A value of stars only sets no piece and fails
			// isRequiredSet.
			String[] parts = value.split("\\*", -1);
			if (parts[0].length() > 0)
				m_initial = unescape(parts[0]);
			for (int i = 1; i < parts.length - 1; i++)
				if (parts[i].length() > 0)
					m_any.add(unescape(parts[i]));
			if (parts[parts.length - 1].length() > 0)
				m_final = unescape(parts[parts.length - 1]);
		}
		else
		{
			// Equality, greater, less and approximate comparisons keep the name and decoded value
			// in an AttributeValueAssertion, whose own isRequiredSet decides later.
			m_type = type;
			m_assertion = new AttributeValueAssertion();
			m_assertion.setAssertionName(name);
			m_assertion.setValue(unescape(value));
		}
	}

	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)", "Exception");
		throw illegal(filterString);
	}
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)");
}

/**
 * Reads a DSML filter element, such as the child of a searchRequest's filter.
 * @exception DsmlIllegalArgumentException when the element is no filter or lacks a part
 */
public Filter(Element elem)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	// The local name's position in ELEMENT_NAMES becomes the type; an unknown name leaves -1 and
	// ends in the exception below.
	String elemName = Utils.localName(elem);
	for (int i = 0; i < ELEMENT_NAMES.length; i++)
		if (ELEMENT_NAMES[i].equals(elemName))
			m_type = i;

	switch (m_type)
	{
		case AND: case OR: case NOT:
			// Each child element is parsed recursively as a filter; text and other nodes between
			// them are skipped.
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
				if (child.getNodeType() == Node.ELEMENT_NODE)
					m_filters.add(new Filter((Element)child));
			break;
		case EQUALITY_MATCH: case GREATER_OR_EQUAL: case LESS_OR_EQUAL: case APPROX_MATCH:
			m_assertion = new AttributeValueAssertion(elem);
			break;
		case SUBSTRINGS:
			setName(elem.getAttribute(ATTR_NAME));
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String part = Utils.localName((Element)child);
				// Each part element is read as a DsmlValue before its name is checked; other
				// element names are dropped, and a second initial or final replaces the first.
				DsmlValue value = new DsmlValue((Element)child);
				if (ELEM_INITIAL.equals(part))
					m_initial = value;
				else if (ELEM_FINAL.equals(part))
					m_final = value;
				else if (ELEM_ANY.equals(part))
					m_any.add(value);
			}
			break;
		case EXTENSIBLE_MATCH:
			setName(elem.getAttribute(ATTR_NAME));
			String rule = elem.getAttribute(ATTR_MATCHINGRULE);
			m_matchingRule = rule.length() == 0 ? null : rule;
			String dn = elem.getAttribute(ATTR_DNATTRIBUTES);
			m_dnAttributes = "true".equals(dn)  ||  "1".equals(dn);
			// getElementsByTagName searches all descendants, so the first value element at any
			// depth is used; without one the value stays null and the filter is refused.
			NodeList nl = elem.getElementsByTagName(ELEM_VALUE);
			if (nl.getLength() != 0)
				m_value = new DsmlValue((Element)nl.item(0));
			break;
		// present and an unknown element both take only the name attribute; for an unknown element
		// isRequiredSet still fails because the type is -1.
		default:
			setName(elem.getAttribute(ATTR_NAME));
	}

	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("FILTER_NOT_REQUIRED_SET", elemName);
	}
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

private static DsmlIllegalArgumentException illegal(String filterString)
{
	return new DsmlIllegalArgumentException("FILTER_ILLEGAL", filterString);
}

/**
 * Turns an LDAP filter value into its text: each \XX escape is the byte XX, read as UTF-8.
 */
private static DsmlValue unescape(String value)
	throws DsmlIllegalArgumentException
{
	// The value is handled as UTF-8 bytes, so escaped bytes and plain multi-byte characters are
	// joined in one buffer and decoded once at the end.
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
	for (int i = 0; i < utf8.length; i++)
	{
		if (utf8[i] != '\\')
			bytes.write(utf8[i]);
		else if (i + 2 < utf8.length)
		{
			bytes.write(hex(value, utf8[i + 1]) * 16 + hex(value, utf8[i + 2]));
			i += 2;
		}
		else
			throw illegal(value);
	}
	return new DsmlValue(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
}

private static int hex(String value, byte b)
	throws DsmlIllegalArgumentException
{
	// Character.digit accepts 0-9 and a-f in either case and gives -1 for anything else, which is
	// refused.
	int digit = Character.digit((char)b, 16);
	if (digit < 0)
		throw illegal(value);
	return digit;
}

/**
 * Appends this filter's LDAP text to expr, with a {i} placeholder for each value and the value
 * itself, a String or a byte[], added to args at index i, for
 * <code>DirContext.search(name, filterExpr, filterArgs, controls)</code>.
 */
public void getLdapFilterExpression(StringBuffer expr, Vector args)
{
	// Every filter, nested or not, is wrapped in its own parentheses.
	expr.append('(');
	switch (m_type)
	{
		case AND: case OR: case NOT:
			expr.append(OPERATORS[m_type]);
			Enumeration items = m_filters.elements();
			while (items.hasMoreElements())
				((Filter)items.nextElement()).getLdapFilterExpression(expr, args);
			break;
		case EQUALITY_MATCH: case GREATER_OR_EQUAL: case LESS_OR_EQUAL: case APPROX_MATCH:
			// Values go into args and only their {i} index goes into the text, so special
			// characters in values need no escaping here; DirContext.search encodes each argument.
			expr.append(m_assertion.getName()).append(OPERATORS[m_type]);
			argument(expr, args, m_assertion.getLdapFilterArgument());
			break;
		case PRESENT:
			expr.append(m_name).append(OPERATORS[m_type]);
			break;
		case SUBSTRINGS:
			// With initial AB, any C and final D and an empty args, this appends "cn={0}*{1}*{2}".
			// Without an initial the text starts "cn=*", and each any piece is followed by its own
			// '*'.
			expr.append(m_name).append('=');
			if (null != m_initial)
				argument(expr, args, m_initial.getValueObject());
			expr.append('*');
			items = m_any.elements();
			while (items.hasMoreElements())
				argument(expr, args, ((DsmlValue)items.nextElement()).getValueObject()).append('*');
			if (null != m_final)
				argument(expr, args, m_final.getValueObject());
			break;
		case EXTENSIBLE_MATCH:
			if (null != m_name)
				expr.append(m_name);
			if (m_dnAttributes)
				expr.append(":dn");
			if (null != m_matchingRule)
				expr.append(':').append(m_matchingRule);
			// The operator is ":=", so name cn, dnAttributes and rule 1.2.3 give
			// "(cn:dn:1.2.3:={0})".
			expr.append(OPERATORS[m_type]);
			argument(expr, args, m_value.getValueObject());
			break;
	}
	expr.append(')');
}

private static StringBuffer argument(StringBuffer expr, Vector args, Object value)
{
	// The index is the size of args before the add, so numbering runs on across nested filters
	// that share args: "(&(sn=Kim)(cn=A*))" becomes "(&(sn={0})(cn={1}*))".
	expr.append('{').append(args.size()).append('}');
	args.add(value);
	return expr;
}

public boolean isRequiredSet()
{
	// Each type has its minimum: and and or need at least one nested filter, not exactly one,
	// substrings a name and at least one piece, and extensibleMatch a value plus a name or rule.
	// Type -1 falls through to false.
	switch (m_type)
	{
		case AND: case OR:
			return !m_filters.isEmpty();
		case NOT:
			return m_filters.size() == 1;
		case EQUALITY_MATCH: case GREATER_OR_EQUAL: case LESS_OR_EQUAL: case APPROX_MATCH:
			return m_assertion.isRequiredSet();
		case SUBSTRINGS:
			return null != m_name  &&  (null != m_initial  ||  null != m_final  ||  !m_any.isEmpty());
		case PRESENT:
			return null != m_name;
		case EXTENSIBLE_MATCH:
			return null != m_value  &&  (null != m_name  ||  null != m_matchingRule);
	}
	return false;
}

/** A null or empty name is refused and the earlier one kept. */
private boolean setName(String name)
{
	if (null != name  &&  0 < name.length())
	{
		m_name = name;
		return true;
	}
	return false;
}

/**
 * Builds the DSML element of this filter, named elemName, or by the filter's own kind when
 * elemName is null.
 */
public Element toElement(Document doc, String elemName)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document, String)");
	// An incomplete filter yields null instead of an element.
	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)", "returning null");
		return null;
	}
	if (null == elemName)
		elemName = ELEMENT_NAMES[m_type];

	// Comparison types are written by the assertion itself under elemName.
	if (null != m_assertion)
		return m_assertion.toElement(doc, elemName);

	// One builder serves the other kinds because only the fields of the filter's own type are set;
	// nested filters get their own kind's element name.
	Element elem = doc.createElement(elemName);
	if (null != m_name)
		elem.setAttribute(ATTR_NAME, m_name);
	Enumeration items = m_filters.elements();
	while (items.hasMoreElements())
		elem.appendChild(((Filter)items.nextElement()).toElement(doc, null));
	if (null != m_initial)
		elem.appendChild(m_initial.toElement(doc, doc.createElement(ELEM_INITIAL)));
	items = m_any.elements();
	while (items.hasMoreElements())
		elem.appendChild(((DsmlValue)items.nextElement()).toElement(doc, doc.createElement(ELEM_ANY)));
	if (null != m_final)
		elem.appendChild(m_final.toElement(doc, doc.createElement(ELEM_FINAL)));
	if (null != m_matchingRule)
		elem.setAttribute(ATTR_MATCHINGRULE, m_matchingRule);
	if (m_dnAttributes)
		elem.setAttribute(ATTR_DNATTRIBUTES, "true");
	if (null != m_value)
		elem.appendChild(m_value.toElement(doc, doc.createElement(ELEM_VALUE)));

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)");
	return elem;
}
}
