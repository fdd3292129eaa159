package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a DSML FilterSet object. A FilterSet
 * is used by the SearchRequest, In this DSML Toolkit, 
 * these objects are automatically managed by the SearchRequest class. 
 * The user does not need to create any FilterSet objects explicitly. 
 * <br>
 * A DSML filter is comprised of a filter statement and one or more filter  
 * attributes. A DSML filter uses the same syntax that is defined 
 * for search filters in LDAPv3. 
 * <br>
 *
 * Example:<br>
 * The value of cn=a* could alternately be specified as 
 * &lt;substrings name="cn">&lt;initial>a&lt;/initial>&lt;/substrings>
 * <p>
 *
 * For details on the specific capabilities of the DSML API, refer 
 * to the IBM Tivoli Directory Server Documentation.
 *
 * @see com.ibm.ldap.dsml.SearchRequest
 * @see com.ibm.ldap.dsml.Filter
 */
public class FilterSet {
	static private final String	CLASS = "FilterSet";

	// variable defining whether to print debug messages, etc
	static public final boolean DEBUG = false;

	/**
	 * A collection of filter objects.
	 */
	private Vector	m_filters =		new Vector();
	
	/**
	 * Constructor 
	 *
	 * Initializes the filter with String, and sets its filters.
	 * Example:String filterString =	
     *		"((cn=ABC*)(objectClass=*)(|ou=People)(&(sn=Kim)(cn=*)))"
     *	or  "()"
	 * @param filterString	The filters in string format. 
	 * @exception DsmlIllegalArgumentException 	if there is any error in the filter string. 
	 */	 
	public FilterSet(String filterString) throws DsmlIllegalArgumentException {
		// A null filterString throws NullPointerException from length() below.
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(	DSMLTrace.ENTER, CLASS, "constructor(String)");
		
		int len = filterString.length();
		int pos = 0;
		int start = 0;
		int parenCount = 0;
		char currentChar;

		while(pos < len)
		{
			// Only top-level groups are split: text before each outer '(' is skipped, and nested
			// parentheses stay inside their group. "(a=1)(b=2)" gives two filters, while
			// "((a=1)(b=2))" gives one filter, "(a=1)(b=2)".
			pos = filterString.indexOf('(', pos);

			if (pos == -1)
				break;

			pos ++;
			start = pos;
			parenCount ++;

			// Runs until the '(' that opened the group is matched; pos then points just past that
			// ')'.
			while((pos < len) && (parenCount > 0))
			{
				try 
				{
   					currentChar = filterString.charAt(pos);
					switch(currentChar) 
					{
						case '(': parenCount ++; break;

						case ')': parenCount --; break;

					}
					pos ++;
				} 
				catch (IndexOutOfBoundsException ex) 
				{
					//if it reaches the end of the string and isn't at a ')', fall through
						if  (DSMLTrace.isDiagnosticTraceEnabled())
							DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)", "Exception");
						
						throw new DsmlIllegalArgumentException ("FILTERSET_UNMATCHED_PARENS", filterString);
				}
			}

			// The string ended before the group closed, e.g. "(cn=A".
			if ( parenCount > 0) {
				if  (DSMLTrace.isDiagnosticTraceEnabled())
					DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)", "Exception");
				
				throw new DsmlIllegalArgumentException ("FILTERSET_UNMATCHED_PARENS2", filterString);
			}

			// Exclude the open and close parentheses
			int len2 = pos -2 - start; 

			if (len2 > 0) {
					// The end index pos-1 drops the closing ')'.
					m_filters.add( new Filter ( filterString.substring(start,pos-1)) );
			}
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)");
	}

	/**
	 * Constructor
	 * Initializes the FilterSet from the given xml element.
	 * @param xmlElement 
	 * @exception DsmlIllegalArgumentException 
	 */
	public FilterSet(Element xmlElement) throws DsmlIllegalArgumentException {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

		// Only direct children are read; text, whitespace and comment nodes are skipped, and each
		// element child becomes one Filter.
		NodeList children = xmlElement.getChildNodes();
		
		if(children != null && children.getLength() > 0) {
			int len = children.getLength();
			for (int i=0; i<len; i++) {
				Node child = children.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE) 
					setFilter(new Filter((Element)child));
			}		
		}
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
	}
				
				
	// set a Filter object in the FilterSet
	/**
	 * Add a new filter object to this FilterSet.
	 * @param aFilter 		The filter object to add.
	 * @return boolean 			true if the filter is successfully added, false otherwise.
	 *
	 */
	public boolean setFilter(Filter aFilter) {
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setFilter(Filter)");
	
		// only allow non-null filters to be set	
		if (aFilter != null) {
			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setFilter(Filter)", "returning true");

			// Vector.add always returns true, so a non-null filter always gives true.
			return   m_filters.add(aFilter);
		}

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setFilter(Filter)", "returning false");
		
		return   false;
	} 

	/**
	 * Gets the filters contained in this FilterSet.
	 *
	 * @return Vector		a collection of zero or more filter 
	 * objects contained in this FilterSet.
	 */
	public Vector getFilters() {
		// Returns the live Vector, so changes made by the caller change this FilterSet.
		return m_filters;
	}

	/**
	 * Creates an element with the given name containing the elements
	 * of all filters in this FilterSet.
	 */	 
	public Element toElement(Document xmlDoc, String elementName) {
		Enumeration iter;	

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document, String)");

				
		// isRequiredSet always returns true, so this branch is not taken as written.
		if (isRequiredSet() == false) {
			if  (DSMLTrace.isDiagnosticTraceEnabled())
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)", "returning null");

			return null;
		}
		// An empty FilterSet gives an element with no children.
		Element filterSetEl = xmlDoc.createElement(elementName);

		for (iter = m_filters.elements(); iter.hasMoreElements(); ) {
			filterSetEl.appendChild( ((Filter)iter.nextElement()).toElement(xmlDoc, null) );
		}
		
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, String)");

		return filterSetEl;
	}
	
	/**
	 * Checks whether all required fields or properties 
	 * of this object have valid values.
	 */	
	public boolean isRequiredSet() {
		boolean rc = true;

		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");		

		// a filterSet may be empty, no need to check

		if( ! rc || ! isClassRequiredSet())
			rc = false;
	
		if  (DSMLTrace.isDiagnosticTraceEnabled())
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()","returning "+rc);		

		return rc;
	}
	
	private boolean isClassRequiredSet() {
		// No fields need checking here; the filter list may be empty.
		return true;
	}	
}
