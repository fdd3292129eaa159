/*
 * Runs searchRequests as the admin against the in-memory directory and checks the entries,
 * attributes, result codes and references in each searchResponse. An interceptor added through
 * configure records each search filter as the directory received it. That lets filter kinds the
 * directory refuses still be checked by their LDAP text. The helpers build a one-request batch,
 * reduce a response to its sorted first RDN values, and write a single assertion element.
 */
package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.util.Base64;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;

public class SearchTest extends DirectoryTestBase
{
	static final String PEOPLE = "ou=People,dc=example,dc=com";

	/** The filter of the last search as the directory received it. */
	volatile String m_received;

	@Override
	protected void configure(InMemoryDirectoryServerConfig config)
	{
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor()
		{
			@Override
			public void processSearchRequest(InMemoryInterceptedSearchRequest request)
			{
				// The interceptor only records the filter text; it changes nothing on the request.
				m_received = request.getRequest().getFilter().toString();
			}
		});
	}

	/** Runs one searchRequest with the given attributes and content; returns its searchResponse. */
	Element search(String attrs, String body) throws Exception
	{
		// Every search has requestID 1 and neverDerefAliases; attrs supplies the dn, scope and any
		// limits, body the filter and attribute list.
		Element resp = runAsAdmin(BATCH + "><searchRequest requestID='1' derefAliases='neverDerefAliases' " + attrs + ">"
			+ body + "</searchRequest></batchRequest>");
		return child(resp, "searchResponse", 0);
	}

	/** The first RDN values of the entries found by a singleLevel search below People. */
	String found(String filter) throws Exception
	{
		Element resp = search("dn='" + PEOPLE + "' scope='singleLevel'", "<filter>" + filter + "</filter><attributes><attribute name='uid'/></attributes>");
		assertEquals("0", resultCode(resp));
		return rdns(resp);
	}

	static String rdns(Element resp)
	{
		TreeSet<String> rdns = new TreeSet<String>();
		// child returns null once i passes the last entry, since NodeList.item gives null beyond
		// its length, and that ends the loop.
		for (int i = 0; child(resp, "searchResultEntry", i) != null; i++)
		{
			String dn = child(resp, "searchResultEntry", i).getAttribute("dn");
			// Takes the text between the first '=' and the first ','; for uid=kim,ou=People,...
			// that is "kim". The TreeSet sorts and drops duplicates, so results compare as text
			// like "bob kim".
			rdns.add(dn.substring(dn.indexOf('=') + 1, dn.indexOf(',')));
		}
		return String.join(" ", rdns);
	}

	static String eq(String kind, String name, String value)
	{
		// eq("equalityMatch", "uid", "kim") gives <equalityMatch
		// name='uid'><value>kim</value></equalityMatch>; the value goes in unescaped.
		return "<" + kind + " name='" + name + "'><value>" + value + "</value></" + kind + ">";
	}

	@Test
	public void subtreeSearchReturnsMatchingEntriesWithRequestedAttributes() throws Exception
	{
		// The test expects only ann to match cn containing "b" and sn "abel", which the directory
		// matches against the stored "Abel" returned below.
		Element resp = search("dn='dc=example,dc=com' scope='wholeSubtree'", "<filter><and><substrings name='cn'><any>b</any></substrings>"
			+ eq("equalityMatch", "sn", "abel") + "</and></filter><attributes><attribute name='sn'/><attribute name='mail'/></attributes>");
		SearchResponse sr = new SearchResponse(resp);
		assertEquals(1, sr.getSearchResultEntry().size());
		SearchResultEntry ann = (SearchResultEntry)sr.getSearchResultEntry().get(0);
		assertEquals("uid=ann," + PEOPLE, ann.getDN());
		TreeSet<String> names = new TreeSet<String>();
		for (Object a : ann.getDsmlAttributes())
			names.add(((DsmlAttr)a).getName() + "=" + ((DsmlValue)((DsmlAttr)a).getValues().get(0)).getValue());
		// Collected in a TreeSet so the check ignores attribute order; only the requested sn and
		// mail come back.
		assertEquals("[mail=ann@example.com, sn=Abel]", names.toString());
		assertEquals(LdapResult.SUCCESS, sr.getSearchResultDone().getResultCode());

		resp = search("dn='" + KIM + "' scope='baseObject'", "<filter><present name='objectClass'/></filter><attributes><attribute name='jpegPhoto'/></attributes>");
		Element value = child(resp, "value", 0);
		// The xsi:type prefix is not fixed, so only the ending base64Binary is checked.
		assertTrue(value.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type").endsWith(":base64Binary"));
		DsmlAttr photo = (DsmlAttr)((SearchResultEntry)new SearchResponse(resp).getSearchResultEntry().get(0)).getDsmlAttributes().get(0);
		assertArrayEquals(Base64.getDecoder().decode("/9j/4AAQSkZJRgABAQ=="), (byte[])((DsmlValue)photo.getValues().get(0)).getValueObject());
	}

	@Test
	public void eachFilterKindSelectsItsEntries() throws Exception
	{
		// extensibleObject lets both entries carry dnQualifier; their cn values hold filter
		// special characters, differing only where star has *.
		m_directory.add("dn: uid=star," + PEOPLE, "objectClass: inetOrgPerson", "objectClass: extensibleObject", "uid: star", "sn: Star", "cn: a*(b", "dnQualifier: 1");
		m_directory.add("dn: uid=other," + PEOPLE, "objectClass: inetOrgPerson", "objectClass: extensibleObject", "uid: other", "sn: Other", "cn: ax(b", "dnQualifier: 2");
		assertEquals("bob kim", found("<or>" + eq("equalityMatch", "uid", "kim") + eq("equalityMatch", "uid", "bob") + "</or>"));
		assertEquals("ann kim", found("<present name='mail'/>"));
		// The not of present mail gives bob and both added entries.
		assertEquals("bob other star", found("<not><present name='mail'/></not>"));
		// dnQualifier 2 is at least 2 and 1 is not, so only other; lessOrEqual 1 likewise gives
		// only star.
		assertEquals("other", found(eq("greaterOrEqual", "dnQualifier", "2")));
		assertEquals("star", found(eq("lessOrEqual", "dnQualifier", "1")));
		// The in-memory directory refuses approxMatch and extensibleMatch (inappropriateMatching),
		// so for these the filter it received is what shows.
		String people = "dn='" + PEOPLE + "' scope='singleLevel'";
		assertEquals("18", resultCode(search(people, "<filter>" + eq("approxMatch", "cn", "kim lee") + "</filter>")));
		assertEquals("(cn~=kim lee)", m_received);
		search(people, "<filter><extensibleMatch name='cn' matchingRule='caseIgnoreMatch'><value>ANN ABEL</value></extensibleMatch></filter>");
		assertEquals("(cn:caseIgnoreMatch:=ANN ABEL)", m_received);
		search(people, "<filter><extensibleMatch name='ou' dnAttributes='true'><value>People</value></extensibleMatch></filter>");
		assertEquals("(ou:dn:=People)", m_received);
		// Only star is found: the * in the value must be sent as a literal character, since as a
		// wildcard it would also match other's "ax(b".
		assertEquals("star", found(eq("equalityMatch", "cn", "a*(b")));
		// The initial a* is literal too, so other's "ax(b" does not match.
		assertEquals("star", found("<substrings name='cn'><initial>a*</initial></substrings>"));
	}

	@Test(timeout = 60000)
	public void scopesLimitsMissingBaseTypesOnlyAndReferrals() throws Exception
	{
		String person = "<filter>" + eq("equalityMatch", "objectClass", "person") + "</filter>";
		// singleLevel below the suffix finds no person, since the people sit one level lower under
		// ou=People.
		assertEquals("", rdns(search("dn='dc=example,dc=com' scope='singleLevel'", person)));
		assertEquals("ann bob kim", rdns(search("dn='dc=example,dc=com' scope='wholeSubtree'", person)));

		Element resp = search("dn='" + PEOPLE + "' scope='singleLevel' sizeLimit='1'", person);
		assertNotNull(child(resp, "searchResultEntry", 0));
		assertNull(child(resp, "searchResultEntry", 1));
		// sizeLimit 1 returns one entry, and searchResultDone reports code 4.
		assertEquals("4", resultCode(child(resp, "searchResultDone", 0)));

		// An empty dn with baseObject reads the root entry, whose namingContexts is the suffix the
		// directory was configured with.
		assertEquals("dc=example,dc=com", child(search("dn='' scope='baseObject'", "<filter><present name='objectClass'/></filter><attributes><attribute name='namingContexts'/></attributes>"), "value", 0).getTextContent());
		// A base that does not exist gives 32 (noSuchObject).
		assertEquals("32", resultCode(search("dn='ou=Nobody,dc=example,dc=com' scope='wholeSubtree'", person)));

		// typesOnly returns the attr element with its name but no value elements.
		resp = search("dn='" + KIM + "' scope='baseObject' typesOnly='true'", person + "<attributes><attribute name='cn'/></attributes>");
		assertEquals("cn", child(resp, "attr", 0).getAttribute("name"));
		assertNull(child(resp, "value", 0));

		// Two continuation references, the first with two URIs (on closed local ports: none is followed).
		m_directory.add("dn: ou=far," + PEOPLE, "objectClass: referral", "objectClass: extensibleObject", "ou: far", "ref: ldap://127.0.0.1:1/ou=far", "ref: ldap://127.0.0.1:2/ou=far");
		m_directory.add("dn: ou=near," + PEOPLE, "objectClass: referral", "objectClass: extensibleObject", "ou: near", "ref: ldap://127.0.0.1:3/ou=near");
		// Referral entries come back as searchResultReference elements rather than entries, each
		// with its URIs in order, and the search still ends with code 0.
		resp = search("dn='" + PEOPLE + "' scope='wholeSubtree'", person);
		assertEquals("ann bob kim", rdns(resp));
		Vector<Object> refs = new Vector<Object>();
		for (Object ref : new SearchResponse(resp).getSearchResultReference())
			refs.add(((SearchResultReference)ref).getReferenceURIs());
		assertEquals("[[ldap://127.0.0.1:1/ou=far, ldap://127.0.0.1:2/ou=far], [ldap://127.0.0.1:3/ou=near]]", refs.toString());
		assertEquals("0", resultCode(child(resp, "searchResultDone", 0)));

		// This request has no scope, so the batch holds an errorResponse of type malformedRequest
		// instead of a searchResponse.
		resp = runAsAdmin(BATCH + "><searchRequest requestID='1' dn='" + PEOPLE + "' derefAliases='neverDerefAliases'>" + person + "</searchRequest></batchRequest>");
		Element error = child(resp, "errorResponse", 0);
		assertEquals("malformedRequest", error.getAttribute("type"));
		assertTrue(child(error, "message", 0).getTextContent().startsWith("The searchRequest needs a dn, a scope"));
	}
}
