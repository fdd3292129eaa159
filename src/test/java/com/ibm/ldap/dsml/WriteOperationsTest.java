/*
 * Runs DSML batches of write requests against the in-memory directory and checks both the entries
 * left behind and the responses returned. Small string helpers build the request XML, runAsAdmin
 * from the base class sends each batch, and responses() turns the reply into "name requestID
 * resultCode" lines that can be compared in order. The first test saves a snapshot and restores it
 * between its two runs, so both runs start from the same directory. Other tests check that an
 * authRequest changes who the later requests run as, that onError='exit' stops at the first
 * failure, and what comes back for malformed requests.
 */
package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;

public class WriteOperationsTest extends DirectoryTestBase
{
	static final String SAM = "uid=sam,ou=People,dc=example,dc=com";
	static final String MOVED = "uid=sam2,dc=example,dc=com";
	static final String ANN = "uid=ann,ou=People,dc=example,dc=com";

	static String attr(String elem, String name, String value)
	{
		// The closing tag keeps only the text before the first space, so elem may carry
		// attributes: attr("modification operation='add'", "sn", "x") gives <modification
		// operation='add' name='sn'><value>x</value></modification>.
		return "<" + elem + " name='" + name + "'><value>" + value + "</value></" + elem.split(" ")[0] + ">";
	}

	static String modification(String operation, String name, String value)
	{
		return attr("modification operation='" + operation + "'", name, value);
	}

	static String modify(String id, String dn, String operation, String name, String value)
	{
		return "<modifyRequest requestID='" + id + "' dn='" + dn + "'>" + modification(operation, name, value) + "</modifyRequest>";
	}

	static String compare(String id, String name, String value)
	{
		// Every compare built here targets SAM, the entry the first test adds.
		return "<compareRequest requestID='" + id + "' dn='" + SAM + "'>" + attr("assertion", name, value) + "</compareRequest>";
	}

	/** Each response of the batchResponse, in order, as "name requestID resultCode". */
	static List<String> responses(Element resp)
	{
		List<String> got = new ArrayList<String>();
		// Only Element children are counted, so whitespace text between responses adds no entry.
		for (Node n = resp.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				got.add(n.getNodeName() + " " + ((Element)n).getAttribute("requestID") + " " + resultCode((Element)n));
		return got;
	}

	@Test
	public void addModifyCompareRenameAndDeleteAnEntry() throws Exception
	{
		String batch = BATCH + ">"
			+ "<addRequest requestID='1' dn='" + SAM + "'>" + attr("attr", "objectClass", "inetOrgPerson") + attr("attr", "uid", "sam")
			+ attr("attr", "cn", "Sam") + attr("attr", "sn", "Old") + "<attr name='mail'><value>a@x</value><value>b@x</value></attr></addRequest>"
			+ "<modifyRequest requestID='2' dn='" + SAM + "'>" + modification("add", "description", "new")
			+ modification("replace", "sn", "Stone") + modification("delete", "mail", "b@x") + "</modifyRequest>"
			+ compare("3", "sn", "Stone") + compare("4", "mail", "b@x")
			+ "<modDNRequest requestID='5' dn='" + SAM + "' newrdn='uid=sam2' deleteoldrdn='false' newSuperior='dc=example,dc=com'/>";
		// The batch adds SAM and then moves it, so restoring this snapshot removes MOVED and lets
		// the add succeed again on the second run.
		InMemoryDirectoryServerSnapshot start = m_directory.createSnapshot();
		runAsAdmin(batch + "</batchRequest>");
		assertNull(m_directory.getEntry(SAM));
		Entry moved = m_directory.getEntry(MOVED);
		// deleteoldrdn='false' keeps the old RDN value, so uid holds both sam and sam2.
		assertArrayEquals(new String[] { "sam", "sam2" }, moved.getAttributeValues("uid"));
		// Request 2 deleted only the value b@x, so a@x stays.
		assertArrayEquals(new String[] { "a@x" }, moved.getAttributeValues("mail"));
		assertEquals("Stone", moved.getAttributeValue("sn"));
		assertEquals("new", moved.getAttributeValue("description"));

		m_directory.restoreSnapshot(start);
		// Request 3 gets 6 (compareTrue) because sn was replaced with Stone; request 4 gets 5
		// (compareFalse) because b@x was deleted before it ran.
		assertEquals(Arrays.asList("addResponse 1 0", "modifyResponse 2 0", "compareResponse 3 6", "compareResponse 4 5", "modDNResponse 5 0",
			"delResponse 6 0"), responses(runAsAdmin(batch + "<delRequest requestID='6' dn='" + MOVED + "'/></batchRequest>")));
		assertNull(m_directory.getEntry(MOVED));
		assertNull(m_directory.getEntry(SAM));
	}

	@Test
	public void authRequestMakesTheLaterRequestsRunForThePrincipal() throws Exception
	{
		Element resp = runAsAdmin(BATCH + "><authRequest requestID='1' principal='" + KIM + "'/>" + modify("2", ANN, "replace", "sn", "Abel2")
			+ "</batchRequest>");
		assertEquals(Arrays.asList("authResponse 1 0", "modifyResponse 2 0"), responses(resp));
		assertEquals("Abel2", m_directory.getEntry(ANN).getAttributeValue("sn"));
		// "+" asks for operational attributes; modifiersName shows that the modify ran as KIM, not
		// as the admin.
		assertEquals(KIM, m_directory.getEntry(ANN, "+").getAttributeValue("modifiersName"));

		// a principal that already starts with dn: is taken as it is
		String bob = "uid=bob,ou=People,dc=example,dc=com";
		// This authRequest has no requestID, and only the entry's modifiersName is checked.
		runAsAdmin(BATCH + "><authRequest principal='dn:" + bob + "'/>" + modify("2", ANN, "replace", "sn", "Abel3") + "</batchRequest>");
		assertEquals(bob, m_directory.getEntry(ANN, "+").getAttributeValue("modifiersName"));
	}

	@Test
	public void aFailedRequestEndsTheBatchWithItsLdapResult() throws Exception
	{
		String kim = "<addRequest requestID='2' dn='" + KIM + "'>" + attr("attr", "objectClass", "inetOrgPerson") + attr("attr", "uid", "kim")
			+ attr("attr", "cn", "Kim") + attr("attr", "sn", "Kim") + "</addRequest>";
		// KIM already exists, so the add fails with 68 (entryAlreadyExists) and onError='exit'
		// ends the batch there; the abandonRequest adds no response line.
		Element resp = runAsAdmin(BATCH + "onError='exit'><abandonRequest requestID='1' abandonID='9'/>" + kim
			+ "<delRequest requestID='3' dn='" + ANN + "'/></batchRequest>");
		assertEquals(Arrays.asList("addResponse 2 68"), responses(resp));
		assertEquals("entryAlreadyExists", child(resp, "resultCode", 0).getAttribute("descr"));
		try
		{
			// Repeating the add directly gets the server's own diagnostic message, which must
			// match the errorMessage in the batch response.
			m_directory.add("dn: " + KIM, "objectClass: inetOrgPerson", "uid: kim", "cn: Kim", "sn: Kim");
			fail();
		}
		catch (LDAPException e)
		{
			assertEquals(e.getDiagnosticMessage(), child(resp, "errorMessage", 0).getTextContent());
		}
		// ANN still exists, so delete request 3 never ran after the failure.
		assertNotNull(m_directory.getEntry(ANN));

		// JNDI takes the delete of a missing entry under an existing parent for done
		resp = runAsAdmin(BATCH + "><delRequest requestID='1' dn='uid=nobody,ou=People,dc=example,dc=com'/></batchRequest>");
		assertEquals(Arrays.asList("delResponse 1 32"), responses(resp));
	}

	@Test
	public void malformedRequestsGiveAnErrorResponseWithTheBundleText() throws Exception
	{
		// increment is not one of add, delete or replace, so the request is rejected before it
		// reaches the directory.
		Element resp = runAsAdmin(BATCH + ">" + modify("1", ANN, "increment", "sn", "x") + "</batchRequest>");
		ErrorResponse error = new ErrorResponse(child(resp, "errorResponse", 0));
		assertEquals("malformedRequest", error.getType());
		assertEquals("The operation of a modification must be add, delete or replace: increment", error.getMessage());

		// This compareRequest has a dn but no assertion.
		resp = runAsAdmin(BATCH + "><compareRequest requestID='1' dn='" + ANN + "'/></batchRequest>");
		error = new ErrorResponse(child(resp, "errorResponse", 0));
		assertEquals("malformedRequest", error.getType());
		// trim() is applied because the message may carry surrounding whitespace.
		assertEquals("The compareRequest needs a dn and an assertion.", error.getMessage().trim());
	}
}
