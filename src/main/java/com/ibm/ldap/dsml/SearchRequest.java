package com.ibm.ldap.dsml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** <code>SearchRequest</code> represents the searchRequest DSML element: the base dn, scope,
 derefAliases, sizeLimit, timeLimit and typesOnly of a search, its filter and the attributes it
 asks for.

 @see SearchResponse
 @see FilterSet
 */
public class SearchRequest extends BatchMessage
{
	private static final String CLASS = "SearchRequest";

	private static final String ATTR_DN = "dn";
	private String m_dn = null;

	// These must be in the order of the SearchControls scopes!
	private static final String ATTR_SCOPE = "scope";
	private static final String[] SCOPES = { "baseObject", "singleLevel", "wholeSubtree" };
	private int m_scope = -1;

	// The JNDI "java.naming.ldap.derefAliases" value of each DSML derefAliases value.
	private static final String ATTR_DEREF = "derefAliases";
	private static final String[] DEREF_ALIASES = { "neverDerefAliases", "derefInSearching", "derefFindingBaseObj", "derefAlways" };
	private static final String[] JNDI_DEREF_ALIASES = { "never", "searching", "finding", "always" };
	private String m_derefAliases = null;

	private static final String ATTR_SIZELIMIT = "sizeLimit";
	private long m_sizeLimit = 0;
	private static final String ATTR_TIMELIMIT = "timeLimit";
	private int m_timeLimit = 0;
	private static final String ATTR_TYPESONLY = "typesOnly";
	private boolean m_typesOnly = false;

	private static final String ELEM_FILTER = "filter";
	private Filter m_filter = null;

	private static final String ELEM_ATTRIBUTES = "attributes";
	private static final String ELEM_ATTRIBUTE = "attribute";
	private static final String ATTR_NAME = "name";
	private Vector m_attributes = null;

/** Constructs an instance of the <code>SearchRequest</code> class using information from a
 searchRequest Element.

 @param        element     an element from a parser
 @exception    DsmlIllegalArgumentException when dn, scope, derefAliases or filter is missing or a
 value is not valid
 */
public SearchRequest(Element element)
	throws DsmlIllegalArgumentException
{
	super(SEARCH_REQUEST, element);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	setDN(element.hasAttribute(ATTR_DN) ? element.getAttribute(ATTR_DN) : null);
	setScope(element.getAttribute(ATTR_SCOPE));
	setDerefAliases(element.getAttribute(ATTR_DEREF));
	String sizeLimit = element.getAttribute(ATTR_SIZELIMIT);
	String timeLimit = element.getAttribute(ATTR_TIMELIMIT);
	String typesOnly = element.getAttribute(ATTR_TYPESONLY);
	try
	{
		m_sizeLimit = sizeLimit.length() == 0 ? 0 : Long.parseLong(sizeLimit);
		m_timeLimit = timeLimit.length() == 0 ? 0 : Integer.parseInt(timeLimit);
	}
	catch (NumberFormatException e)
	{
		throw new DsmlIllegalArgumentException("SEARCH_REQ_ILLEGAL_LIMIT", sizeLimit + " " + timeLimit);
	}
	m_typesOnly = "true".equals(typesOnly)  ||  "1".equals(typesOnly);

	for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
	{
		if (child.getNodeType() != Node.ELEMENT_NODE)
			continue;
		String name = Utils.localName((Element)child);
		if (ELEM_FILTER.equals(name))
		{
			for (Node filter = child.getFirstChild(); filter != null  &&  null == m_filter; filter = filter.getNextSibling())
				if (filter.getNodeType() == Node.ELEMENT_NODE)
					m_filter = new Filter((Element)filter);
		}
		else if (ELEM_ATTRIBUTES.equals(name))
		{
			m_attributes = new Vector();
			NodeList nl = ((Element)child).getElementsByTagName(ELEM_ATTRIBUTE);
			for (int i = 0; i < nl.getLength(); i++)
				m_attributes.add(((Element)nl.item(i)).getAttribute(ATTR_NAME));
		}
	}

	if (! isClassRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
		throw new DsmlIllegalArgumentException("SEARCH_REQ_NOT_REQUIRED_SET");
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
}

/** Returns the attributes asked for, or null for all user attributes. */
public String[] getAttributes()
{
	return null == m_attributes ? null : (String[])m_attributes.toArray(new String[m_attributes.size()]);
}

/** Returns the JNDI value of derefAliases: never, searching, finding or always. */
public String getDerefAliases()
{
	return m_derefAliases;
}

public String getDN()
{
	return m_dn;
}

public Filter getFilter()
{
	return m_filter;
}

/** Returns the SearchControls scope: OBJECT_SCOPE, ONELEVEL_SCOPE or SUBTREE_SCOPE. */
public int getScope()
{
	return m_scope;
}

public long getSizeLimit()
{
	return m_sizeLimit;
}

/** Returns the time limit in seconds. */
public int getTimeLimit()
{
	return m_timeLimit;
}

public boolean isTypesOnly()
{
	return m_typesOnly;
}

private boolean isClassRequiredSet()
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
	boolean required = null != m_dn  &&  m_scope >= 0  &&  null != m_derefAliases  &&  null != m_filter;
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning " + required);
	return required;
}

/** Sets the DSML derefAliases value; false for any other. */
public boolean setDerefAliases(String derefAliases)
{
	for (int i = 0; i < DEREF_ALIASES.length; i++)
	{
		if (DEREF_ALIASES[i].equals(derefAliases))
		{
			m_derefAliases = JNDI_DEREF_ALIASES[i];
			return true;
		}
	}
	return false;
}

/** Sets the base DN, which may be empty; null is refused. */
public boolean setDN(String dn)
{
	if (null != dn)
	{
		m_dn = dn;
		return true;
	}
	return false;
}

/** Sets the DSML scope value; false for any other. */
public boolean setScope(String scope)
{
	for (int i = 0; i < SCOPES.length; i++)
	{
		if (SCOPES[i].equals(scope))
		{
			m_scope = i;
			return true;
		}
	}
	return false;
}
}
