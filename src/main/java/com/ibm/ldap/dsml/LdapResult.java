/*
 * Holds one LDAP operation result: its code, matched DN, error message and referrals. It is built
 * as a plain success, from a JNDI NamingException, or from a DSML element, and written back out as
 * DSML on the element that BatchMessage creates. For a NamingException, the code and message come
 * from the provider's error text when it matches LDAP_ERROR, and otherwise from the exception's
 * class. The setters refuse empty or negative input and keep earlier values, so the constructors
 * can pass raw attribute and text values straight through.
 */
package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DSML v2 LDAPResult: a resultCode, an optional matchedDN, errorMessage and referral URIs. It
 * is the content of every response of the write operations, of authResponse, extendedResponse and
 * searchResultDone.
 */
public class LdapResult extends BatchMessage
{
	private static final String CLASS = "LdapResult";

	/** LDAP result codes that the gateway itself gives or tests for. */
	public static final int SUCCESS = 0;
	public static final int SIZE_LIMIT_EXCEEDED = 4;
	public static final int COMPARE_FALSE = 5;
	public static final int COMPARE_TRUE = 6;
	public static final int REFERRAL = 10;
	public static final int OTHER = 80;

	private static final String ELEM_RESULTCODE = "resultCode";
	private static final String ATTR_CODE = "code";
	private static final String ATTR_DESCR = "descr";
	private static final String ATTR_MATCHEDDN = "matchedDN";
	private static final String ELEM_ERRMSG = "errorMessage";
	private static final String ELEM_REFERRAL = "referral";

	// The DSML v2 descr of each LDAP result code; codes missing here are written without descr.
	private static final String[] DESCR = new String[81];
	/**
	 * Each entry is "code name": the text before the space indexes DESCR and the rest is stored,
	 * so "68 entryAlreadyExists" sets DESCR[68]. The array has 81 slots so that 80, the highest
	 * code listed, fits; codes absent from the list, such as 9, stay null.
	 */
	static
	{
		String[] names = { "0 success", "1 operationsError", "2 protocolError", "3 timeLimitExceeded",
			"4 sizeLimitExceeded", "5 compareFalse", "6 compareTrue", "7 authMethodNotSupported",
			"8 strongAuthRequired", "10 referral", "11 adminLimitExceeded", "12 unavailableCriticalExtension",
			"13 confidentialityRequired", "14 saslBindInProgress", "16 noSuchAttribute",
			"17 undefinedAttributeType", "18 inappropriateMatching", "19 constraintViolation",
			"20 attributeOrValueExists", "21 invalidAttributeSyntax", "32 noSuchObject", "33 aliasProblem",
			"34 invalidDNSyntax", "36 aliasDereferencingProblem", "48 inappropriateAuthentication",
			"49 invalidCredentials", "50 insufficientAccessRights", "51 busy", "52 unavailable",
			"53 unwillingToPerform", "54 loopDetect", "64 namingViolation", "65 objectClassViolation",
			"66 notAllowedOnNonLeaf", "67 notAllowedOnRDN", "68 entryAlreadyExists",
			"69 objectClassModsProhibited", "71 affectsMultipleDSAs", "80 other" };
		for (int i = 0; i < names.length; i++)
		{
			int space = names[i].indexOf(' ');
			DESCR[Integer.parseInt(names[i].substring(0, space))] = names[i].substring(space + 1);
		}
	}

	// The JNDI LDAP provider words an LDAP error as "[LDAP: error code 68 - text]".
	private static final Pattern LDAP_ERROR = Pattern.compile("\\[LDAP: error code (\\d+)(?: - (.*))?\\]", Pattern.DOTALL);

	/**
	 * A new result is a success until a code is set.
	 */
	private int m_resultCode = SUCCESS;
	private String m_matchedDN = null;
	private String m_errorMessage = null;
	private Vector m_referrals = new Vector();

/** A successful result of the type. */
public LdapResult(int type)
{
	super(type);
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor(int)");
}

/** The result of the type that the directory's error gave. */
public LdapResult(int type, NamingException ne)
{
	super(type);
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(int, NamingException)");

	String text = ne.getMessage();
	// find() looks anywhere in the message, and DOTALL lets the text after " - " span lines. For
	// "[LDAP: error code 32 - No Such Object]" the code is 32 and the error message becomes "No
	// Such Object".
	Matcher m = text == null ? null : LDAP_ERROR.matcher(text);
	if (m != null  &&  m.find())
	{
		setResultCode(Integer.parseInt(m.group(1)));
		// When the bracket has no " - text" part, group 2 is null and setErrorMessage keeps no
		// message, rather than the raw bracket text.
		text = m.group(2);
	}
	else if (ne instanceof SizeLimitExceededException)
		setResultCode(SIZE_LIMIT_EXCEEDED);
	else if (ne instanceof TimeLimitExceededException)
		setResultCode(3);
	else if (ne instanceof ReferralException)
		setResultCode(REFERRAL);
	else
		setResultCode(OTHER);
	// A ReferralException adds its referral info as a URI whichever branch set the code.
	if (ne instanceof ReferralException)
		setReferral(String.valueOf(((ReferralException)ne).getReferralInfo()));
	// When the pattern did not match, the whole exception message is kept; a null message leaves
	// none.
	setErrorMessage(text);

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(int, NamingException)", "resultCode " + m_resultCode);
}

/** Reads the result of the type from its element. */
public LdapResult(int type, Element elem)
	throws DsmlIllegalArgumentException
{
	super(type, elem);
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(int, Element)");

	// The first resultCode descendant is used, and its code attribute is trimmed before parsing.
	NodeList nl = elem.getElementsByTagName(ELEM_RESULTCODE);
	boolean coded = false;
	if (nl.getLength() != 0)
	{
		try
		{
			coded = setResultCode(Integer.parseInt(((Element)nl.item(0)).getAttribute(ATTR_CODE).trim()));
		}
		catch (NumberFormatException e)
		{
			// A missing code attribute reads as "" and fails parseInt, so it ends here like
			// non-numeric text; a negative number is refused by setResultCode instead.
			coded = false;
		}
	}
	if (!coded)
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(int, Element)", "Exception");
		throw new DsmlIllegalArgumentException("LDAPRESULT_NOT_REQUIRED_SET");
	}
	// An absent matchedDN attribute reads as empty and is refused, leaving null.
	setMatchedDN(elem.getAttribute(ATTR_MATCHEDDN));
	nl = elem.getElementsByTagName(ELEM_ERRMSG);
	if (nl.getLength() != 0)
		setErrorMessage(getText((Element)nl.item(0)));
	nl = elem.getElementsByTagName(ELEM_REFERRAL);
	// Every referral descendant is added in document order; empty ones are refused.
	for (int i = 0; i < nl.getLength(); i++)
		setReferral(getText((Element)nl.item(i)));

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(int, Element)");
}

private static String getText(Element elem)
{
	// normalize merges adjacent text nodes, so text split across several nodes comes back whole
	// from the first child; an element with no children gives null.
	elem.normalize();
	Node text = elem.getFirstChild();
	return text == null ? null : text.getNodeValue();
}

public String getErrorMessage()
{
	return m_errorMessage;
}

public String getMatchedDN()
{
	return m_matchedDN;
}

public Vector getReferrals()
{
	return m_referrals;
}

public int getResultCode()
{
	return m_resultCode;
}

/** A null or empty message is refused and the earlier one kept. */
public boolean setErrorMessage(String message)
{
	if (null != message  &&  0 < message.length())
	{
		m_errorMessage = message;
		return true;
	}
	return false;
}

/** A null or empty DN is refused and the earlier one kept. */
public boolean setMatchedDN(String dn)
{
	if (null != dn  &&  0 < dn.length())
	{
		m_matchedDN = dn;
		return true;
	}
	return false;
}

/** Adds a referral URI; null or empty is refused. */
public boolean setReferral(String uri)
{
	// Vector.add always returns true, so duplicates are kept and the result tells only whether the
	// URI was non-empty.
	return null != uri  &&  0 < uri.length()  &&  m_referrals.add(uri);
}

/** A negative code is refused and the earlier one kept. */
public boolean setResultCode(int code)
{
	if (code >= 0)
	{
		m_resultCode = code;
		return true;
	}
	return false;
}

@Override
public Element toElement(Document doc)
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
	if (!isRequiredSet())
	{
		if(DSMLTrace.isDiagnosticTraceEnabled()) 
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
		return null;
	}

	// The result's own element comes from BatchMessage; the matchedDN attribute and the children
	// below are added to it.
	Element elem = super.toElement(doc);
	if (null != m_matchedDN)
		elem.setAttribute(ATTR_MATCHEDDN, m_matchedDN);

	Element code = doc.createElement(ELEM_RESULTCODE);
	code.setAttribute(ATTR_CODE, String.valueOf(m_resultCode));
	// Codes above 80 or missing from DESCR, such as 9, get a code attribute but no descr; 68 gives
	// code "68" and descr "entryAlreadyExists".
	if (m_resultCode < DESCR.length  &&  null != DESCR[m_resultCode])
		code.setAttribute(ATTR_DESCR, DESCR[m_resultCode]);
	elem.appendChild(code);

	if (null != m_errorMessage)
	{
		Element msg = doc.createElement(ELEM_ERRMSG);
		msg.appendChild(doc.createTextNode(m_errorMessage));
		elem.appendChild(msg);
	}

	// Each referral URI gets its own referral element, after the errorMessage.
	Enumeration referrals = m_referrals.elements();
	while (referrals.hasMoreElements())
	{
		Element ref = doc.createElement(ELEM_REFERRAL);
		ref.appendChild(doc.createTextNode((String)referrals.nextElement()));
		elem.appendChild(ref);
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
	return elem;
}
}
