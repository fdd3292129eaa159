/*
 * Starts the webapp in embedded Jetty on a free localhost port for each test, after the base class
 * has started the directory. It posts SOAP envelopes carrying DSML batches with HTTP Basic
 * credentials. post checks the HTTP status and the envelope element, then returns the
 * batchResponse found in the body. The tests check which LDAP server a batch goes to (an
 * ldapServer SOAP header or the ldapServer context parameter), that errors come back inside the
 * envelope, and that binary and non-ASCII values read back unchanged.
 */
package com.ibm.ldap.dsml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * Posts SOAP envelopes to the webapp of src/main/webapp, run in embedded Jetty, so that each batch
 * goes through Apache SOAP's message router to DsmlServer.batchRequest.
 */
public class SoapEndpointTest extends DirectoryTestBase
{
	/**
	 * Finds kim under People by uid and asks for cn and jpegPhoto, one text attribute and one
	 * binary.
	 */
	static final String SEARCH = "<searchRequest requestID='1' dn='ou=People,dc=example,dc=com' scope='singleLevel' derefAliases='neverDerefAliases'><filter><equalityMatch name='uid'><value>kim</value></equalityMatch></filter><attributes><attribute name='cn'/><attribute name='jpegPhoto'/></attributes></searchRequest>";

	private Server m_server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port; post reads the actual one from the first
		// connector.
		m_server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		m_server.setHandler(webapp);
		m_server.start();
		// after start, since web.xml's context-param replaces one set before
		webapp.setInitParameter("ldapServer", ldapUrl());
	}

	@After
	public void stopServer() throws Exception
	{
		m_server.stop();
	}

	/** Posts the batch in a SOAP envelope, with an ldapServer header where one is given, and returns the batchResponse. */
	private Element post(String ldapServer, String batch, String user, String password) throws Exception
	{
		// The port is read per call because it is chosen anew each time the server starts.
		int port = ((ServerConnector)m_server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/servlet/messagerouter").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"\"");
		// Credentials are user:password in base64; Utils.getUseridPassword splits them at the
		// first colon, so a password may itself hold colons.
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8)));
		// With a null ldapServer no Header element is written, so the server falls back to the
		// context parameter.
		String header = ldapServer == null ? "" : "<SOAP-ENV:Header><ldapServer>" + ldapServer + "</ldapServer></SOAP-ENV:Header>";
		conn.getOutputStream().write(("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>" + header
			+ "<SOAP-ENV:Body>" + batch + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(UTF_8));
		// DSML failures still return HTTP 200; they arrive as errorResponse elements inside the
		// batchResponse, as errorsComeBackInTheEnvelope checks.
		assertEquals(200, conn.getResponseCode());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(conn.getInputStream());
		assertEquals("Envelope", doc.getDocumentElement().getLocalName());
		assertEquals("http://schemas.xmlsoap.org/soap/envelope/", doc.getDocumentElement().getNamespaceURI());
		// Searched by namespace and local name, so the batchResponse is found at any depth in the
		// body.
		return (Element)doc.getElementsByTagNameNS("urn:oasis:names:tc:DSML:2:0:core", "batchResponse").item(0);
	}

	private Element search(String ldapServer) throws Exception
	{
		// Bound as admin with batch requestID 9, which the first test expects echoed on
		// batchResponse.
		return post(ldapServer, BATCH + "requestID='9'>" + SEARCH + "</batchRequest>", ADMIN, "secret");
	}

	/** The DN of the only entry found, through SearchResponse(Element). */
	private static String foundDN(Element resp) throws Exception
	{
		Vector entries = new SearchResponse(child(resp, "searchResponse", 0)).getSearchResultEntry();
		assertEquals(1, entries.size());
		return ((SearchResultEntry)entries.get(0)).getDN();
	}

	@Test
	public void ldapServerHeaderWinsElseTheContextParam() throws Exception
	{
		Element resp = search(ldapUrl());
		assertEquals("9", resp.getAttribute("requestID"));
		assertEquals(KIM, foundDN(resp));

		// a header naming a closed port is used over the good context-param
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		// Binding and then closing a socket yields a local port nothing listens on, so
		// couldNotConnect proves the header's URL was used.
		resp = search("ldap://127.0.0.1:" + socket.getLocalPort() + "/");
		assertEquals("couldNotConnect", child(resp, "errorResponse", 0).getAttribute("type"));

		// neither that header (scope Request) nor one that is not an ldap:// URL or empty sticks
		assertEquals(KIM, foundDN(search(null)));
		assertEquals(KIM, foundDN(search("localhost:389")));
		assertEquals(KIM, foundDN(search("")));
	}

	@Test
	public void errorsComeBackInTheEnvelope() throws Exception
	{
		// An extendedRequest with no requestName is malformed.
		Element resp = post(ldapUrl(), BATCH + "><extendedRequest/></batchRequest>", ADMIN, "secret");
		assertEquals("malformedRequest", child(resp, "errorResponse", 0).getAttribute("type"));
		// kim with a wrong password fails the bind.
		resp = post(ldapUrl(), BATCH + ">" + SEARCH + "</batchRequest>", KIM, "wrong");
		assertEquals("authenticationFailed", child(resp, "errorResponse", 0).getAttribute("type"));
	}

	@Test
	public void binaryAndNonAsciiValuesReadBackIntact() throws Exception
	{
		// A non-ASCII cn value, sent and read back through the UTF-8 envelope.
		m_directory.modify(KIM, new Modification(ModificationType.ADD, "cn", "José"));
		SearchResultEntry kim = (SearchResultEntry)new SearchResponse(child(search(null), "searchResponse", 0)).getSearchResultEntry().get(0);
		Vector values = new Vector();
		byte[] photo = null;
		for (Object a : kim.getDsmlAttributes())
		{
			for (Object v : ((DsmlAttr)a).getValues())
			{
				// jpegPhoto is kept as bytes; every other value is collected as text.
				if (((DsmlAttr)a).getName().equals("jpegPhoto"))
					photo = ((DsmlValue)v).getBytes();
				else
					values.add(((DsmlValue)v).getValue());
			}
		}
		assertArrayEquals(Base64.getDecoder().decode("/9j/4AAQSkZJRgABAQ=="), photo);
		assertTrue(values.toString(), values.contains("José"));
	}
}
