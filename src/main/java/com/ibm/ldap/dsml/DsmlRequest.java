package com.ibm.ldap.dsml;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The batchRequest: the requests of one batch, in document order, and the way they are carried
 * out against the directory, one after the other, on one LDAP connection.
 */
public class DsmlRequest
{
	private static final String CLASS = "DsmlRequest";

	private static final String ELEM_BATCHREQ = "batchRequest";
	private static final String ATTR_REQID = "requestID";
	private static final String ATTR_ONERROR = "onError";
	private static final String ONERROR_EXIT = "exit";
	private static final String ONERROR_RESUME = "resume";

	// The proxied authorization control (RFC 4370) that an authRequest sets.
	private static final String PROXIED_AUTH_OID = "2.16.840.1.113730.3.4.18";

	// The response type of each request type; an abandonRequest has none.
	private static final int[] RESPONSE_TYPES = { BatchMessage.AUTH_RESPONSE, BatchMessage.SEARCH_RESPONSE,
		BatchMessage.MODIFY_RESPONSE, BatchMessage.ADD_RESPONSE, BatchMessage.DEL_RESPONSE, BatchMessage.MOD_DN_RESPONSE,
		BatchMessage.COMPARE_RESPONSE, -1, BatchMessage.EXTENDED_RESPONSE };

	private String m_requestID = null;
	private boolean m_exitOnError = true;
	private Vector m_requests = new Vector();

/**
 * Reads a batchRequest element: its requestID, onError (exit, the default, or resume) and its
 * requests. The processing and responseOrder attributes are accepted; the batch is always carried
 * out in order.
 * @exception DsmlIllegalArgumentException when the element or one of its requests is not valid
 */
public DsmlRequest(Element elem)
	throws DsmlIllegalArgumentException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");

	if (!ELEM_BATCHREQ.equals(Utils.localName(elem)))
		throw new DsmlIllegalArgumentException("BATCH_REQ_NOT_BATCH_REQUEST", elem.getNodeName());
	String requestID = elem.getAttribute(ATTR_REQID);
	m_requestID = requestID.length() == 0 ? null : requestID;
	String onError = elem.getAttribute(ATTR_ONERROR);
	if (ONERROR_RESUME.equals(onError))
		m_exitOnError = false;
	else if (onError.length() != 0  &&  !ONERROR_EXIT.equals(onError))
		throw new DsmlIllegalArgumentException("BATCH_REQ_ILLEGAL_ONERROR", onError);

	for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
		if (child.getNodeType() == Node.ELEMENT_NODE)
			m_requests.add(toRequest((Element)child));

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", m_requests.size() + " requests");
}

private static BatchMessage toRequest(Element elem)
	throws DsmlIllegalArgumentException
{
	String name = Utils.localName(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.AUTH_REQUEST]))
		return new AuthRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.SEARCH_REQUEST]))
		return new SearchRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.MODIFY_REQUEST]))
		return new ModifyRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.ADD_REQUEST]))
		return new AddRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.DEL_REQUEST]))
		return new DelRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.MOD_DN_REQUEST]))
		return new ModDNRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.COMPARE_REQUEST]))
		return new CompareRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.ABANDON_REQUEST]))
		return new AbandonRequest(elem);
	if (name.equals(BatchMessage.ELEMENT_NAMES[BatchMessage.EXTENDED_REQUEST]))
		return new ExtendedRequest(elem);
	throw new DsmlIllegalArgumentException("BATCH_REQ_UNKNOWN_REQUEST", elem.getNodeName());
}

/**
 * Opens an LDAP connection to ldapServer, bound as userid with password when a userid is given
 * and anonymous otherwise, over SSL when DSMLSSLConfig.xml sets it on, and carries out the
 * requests in order. A connection, bind or SSL configuration failure gives an errorResponse; the
 * LDAP error of a request becomes the result of its response, and with onError exit the batch
 * stops after the first request that fails.
 */
public DsmlResponse processRequests(String ldapServer, String userid, String password, Locale locale)
	throws DsmlException
{
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processRequests(String, String, String, Locale)", ldapServer);

	DsmlResponse dsmlResp = new DsmlResponse();
	dsmlResp.setRequestID(m_requestID);

	Hashtable env = new Hashtable();
	env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	env.put(Context.PROVIDER_URL, ldapServer);
	env.put(Context.REFERRAL, "throw");
	if (null != userid  &&  0 < userid.length())
	{
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userid);
		env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
	}
	else
		env.put(Context.SECURITY_AUTHENTICATION, "none");

	LdapContext ctx = null;
	try
	{
		SSLInfo.InitSSLInfo();
		if (SSLInfo.isSSLOn())
		{
			SSLInfo.setSSLEnvironment();
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		ctx = new InitialLdapContext(env, null);
	}
	catch (Exception e)
	{
		if(DSMLTrace.isErrorTraceEnabled()) 
			DSMLTrace.logError(DSMLTrace.NONE, CLASS, "processRequests(String, String, String, Locale)", e);
		dsmlResp.setErrorResponse(new ErrorResponse(e));
		return dsmlResp;
	}

	try
	{
		Enumeration requests = m_requests.elements();
		while (requests.hasMoreElements())
		{
			BatchMessage request = (BatchMessage)requests.nextElement();
			BatchMessage response = process(ctx, request);
			if (null == response)
				continue;
			response.setRequestID(request.getRequestID());
			dsmlResp.setResponse(response);
			if (m_exitOnError  &&  isError(response))
				break;
		}
	}
	finally
	{
		try
		{
			ctx.close();
		}
		catch (NamingException e)
		{
			// the answer is complete; a failed unbind changes nothing in it
		}
	}

	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processRequests(String, String, String, Locale)");
	return dsmlResp;
}

/**
 * A response fails unless its result code is success, compareTrue or compareFalse.
 */
private static boolean isError(BatchMessage response)
{
	if (response instanceof SearchResponse)
		response = ((SearchResponse)response).getSearchResultDone();
	if (!(response instanceof LdapResult))
		return true;
	int code = ((LdapResult)response).getResultCode();
	return code != LdapResult.SUCCESS  &&  code != LdapResult.COMPARE_TRUE  &&  code != LdapResult.COMPARE_FALSE;
}

/**
 * A DN as a name of one component, so that JNDI takes it whole and the directory reads it; the
 * empty DN (the root DSE) as the empty name, since JNDI reads one empty component as a federation
 * boundary.
 */
private static Name toName(String dn)
	throws NamingException
{
	return dn.length() == 0 ? new CompositeName() : new CompositeName().add(dn);
}

/**
 * Carries out one request and returns its response; an abandonRequest has none.
 */
private BatchMessage process(LdapContext ctx, BatchMessage request)
{
	int type = request.getMsgType();
	if(DSMLTrace.isDiagnosticTraceEnabled()) 
		DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "process(LdapContext, BatchMessage)", BatchMessage.ELEMENT_NAMES[type]);
	try
	{
		switch (type)
		{
			case BatchMessage.AUTH_REQUEST:
				String principal = ((AuthRequest)request).getPrincipal();
				if (!principal.startsWith("dn:")  &&  !principal.startsWith("u:"))
					principal = "dn:" + principal;
				ctx.setRequestControls(new Control[] { new BasicControl(PROXIED_AUTH_OID, true, principal.getBytes(StandardCharsets.UTF_8)) });
				return new LdapResult(RESPONSE_TYPES[type]);
			case BatchMessage.SEARCH_REQUEST:
				return search(ctx, (SearchRequest)request);
			case BatchMessage.MODIFY_REQUEST:
				ModifyRequest modify = (ModifyRequest)request;
				ctx.modifyAttributes(toName(modify.getDN()), modify.getModificationItems());
				return new LdapResult(RESPONSE_TYPES[type]);
			case BatchMessage.ADD_REQUEST:
				AddRequest add = (AddRequest)request;
				Attributes attrs = new BasicAttributes(true);
				Enumeration dsmlAttrs = add.getDsmlAttributes().elements();
				while (dsmlAttrs.hasMoreElements())
					attrs.put(((DsmlAttr)dsmlAttrs.nextElement()).toAttribute());
				ctx.createSubcontext(toName(add.getDN()), attrs).close();
				return new LdapResult(RESPONSE_TYPES[type]);
			case BatchMessage.DEL_REQUEST:
				// JNDI answers success for the delete of a missing entry whose parent exists; reading
				// the entry first gives the directory's noSuchObject.
				ctx.getAttributes(toName(((DelRequest)request).getDN()), new String[] { "1.1" });
				ctx.destroySubcontext(toName(((DelRequest)request).getDN()));
				return new LdapResult(RESPONSE_TYPES[type]);
			case BatchMessage.MOD_DN_REQUEST:
				ModDNRequest modDN = (ModDNRequest)request;
				String superior = modDN.getNewSuperior();
				if (null == superior)
				{
					LdapName dn = new LdapName(modDN.getDN());
					superior = dn.size() == 0 ? "" : dn.getPrefix(dn.size() - 1).toString();
				}
				ctx.addToEnvironment("java.naming.ldap.deleteRDN", String.valueOf(modDN.isDeleteOldRDN()));
				ctx.rename(toName(modDN.getDN()), toName(superior.length() == 0 ? modDN.getNewRDN() : modDN.getNewRDN() + "," + superior));
				return new LdapResult(RESPONSE_TYPES[type]);
			case BatchMessage.COMPARE_REQUEST:
				// JNDI carries a base-object search for (name=value) that asks for no attributes
				// out as an LDAP compare.
				AttributeValueAssertion ava = ((CompareRequest)request).getAssertion();
				NamingEnumeration match = ctx.search(toName(((CompareRequest)request).getDN()), ava.getLdapFilterExpression(0),
					new Object[] { ava.getLdapFilterArgument() }, new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, new String[0], false, false));
				LdapResult compare = new LdapResult(RESPONSE_TYPES[type]);
				compare.setResultCode(match.hasMore() ? LdapResult.COMPARE_TRUE : LdapResult.COMPARE_FALSE);
				match.close();
				return compare;
			case BatchMessage.ABANDON_REQUEST:
				// The batch runs in order, so nothing is outstanding that could be abandoned.
				return null;
			case BatchMessage.EXTENDED_REQUEST:
				return (ExtendedResponse)ctx.extendedOperation((ExtendedRequest)request);
		}
	}
	catch (NamingException ne)
	{
		if(DSMLTrace.isWarningTraceEnabled()) 
			DSMLTrace.logWarning(DSMLTrace.NONE, CLASS, "process(LdapContext, BatchMessage)", ne);
		if (type == BatchMessage.EXTENDED_REQUEST)
			return new ExtendedResponse(ne);
		return new LdapResult(RESPONSE_TYPES[type], ne);
	}
	return null;
}

/**
 * Searches the directory and answers with a searchResponse: an entry for each entry found, a
 * reference for each continuation reference and the done result, which carries the LDAP error
 * where one ended the search.
 */
private static SearchResponse search(LdapContext ctx, SearchRequest request)
{
	SearchResponse resp = new SearchResponse();
	LdapResult done = new LdapResult(BatchMessage.SEARCH_RESULT_DONE);
	StringBuffer expr = new StringBuffer();
	Vector args = new Vector();
	request.getFilter().getLdapFilterExpression(expr, args);
	NamingEnumeration results = null;
	try
	{
		ctx.addToEnvironment("java.naming.ldap.derefAliases", request.getDerefAliases());
		results = ctx.search(toName(request.getDN()), expr.toString(), args.toArray(), new SearchControls(request.getScope(),
			request.getSizeLimit(), request.getTimeLimit() * 1000, request.getAttributes(), false, false));
		while (results.hasMore())
		{
			SearchResult result = (SearchResult)results.next();
			SearchResultEntry entry = new SearchResultEntry();
			entry.setDN(result.getNameInNamespace());
			NamingEnumeration attrs = result.getAttributes().getAll();
			while (attrs.hasMore())
				entry.setDsmlAttribute(new DsmlAttr((Attribute)attrs.next(), request.isTypesOnly()));
			resp.setSearchResultEntry(entry);
		}
	}
	catch (ReferralException re)
	{
		// With Context.REFERRAL "throw", the continuation references come after the entries, one
		// exception each, chained; a referral in place of the base itself is the search's result
		// instead.
		if (null == results)
			done = new LdapResult(BatchMessage.SEARCH_RESULT_DONE, re);
		else
		{
			boolean more = true;
			while (more)
			{
				more = false;
				SearchResultReference ref = new SearchResultReference();
				for (Object uri = re.getReferralInfo(); null != uri; uri = re.getReferralInfo())
				{
					ref.setReferenceURI(String.valueOf(uri));
					more = re.skipReferral();
				}
				resp.setSearchResultReference(ref);
				// skipReferral steps through the URIs of one reference and stays true while more
				// references follow; the search repeated on the skipped referral context throws
				// the next one and follows none.
				try
				{
					if (more)
						((DirContext)re.getReferralContext()).search(toName(request.getDN()), expr.toString(), args.toArray(), null);
					more = false;
				}
				catch (ReferralException next)
				{
					re = next;
				}
				catch (NamingException ne)
				{
					done = new LdapResult(BatchMessage.SEARCH_RESULT_DONE, ne);
					more = false;
				}
			}
		}
	}
	catch (NamingException ne)
	{
		done = new LdapResult(BatchMessage.SEARCH_RESULT_DONE, ne);
	}
	resp.setSearchResultDone(done);
	return resp;
}
}
