/*
 * Checks the DSML message classes on their own, with no directory behind them. Each response type
 * is built from a parsed element, written into a batchResponse by DsmlResponse, serialized, parsed
 * again and read back with the same fields. It also checks how FilterSet turns LDAP filter text
 * into DSML filter elements, and how an assertion becomes escaped LDAP text. The last cases check
 * that DSMLTrace follows a servlet's DSMLTrace init parameter and that
 * SSLConfigSchemaValidate.transform writes indented XML.
 */
package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The message classes as a client uses them: read response elements and write them back. */
public class MessageClassesTest
{
	private static Element parse(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives prefixed attributes such as xsi:type their namespace URI and
		// gives elements local names.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** Writes the message into a batchResponse and reads the document back. */
	private static Element writeAndRead(BatchMessage msg) throws Exception
	{
		DsmlResponse resp = new DsmlResponse();
		resp.setResponse(msg);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
			new javax.xml.transform.dom.DOMSource(resp.toDocument()), new javax.xml.transform.stream.StreamResult(out));
		// The default transformer does not indent, so no whitespace text node comes before the
		// written message as the root's first child.
		return (Element)parse(out.toString("UTF-8")).getFirstChild();
	}

	@Test
	public void errorResponseReadsBackWhatItWrites() throws Exception
	{
		ErrorResponse err = new ErrorResponse(parse("<errorResponse requestID='7' type='gatewayInternalError'><message>down</message><detail>d</detail></errorResponse>"));
		// Round trip: the element written from the parsed error response is read into a new
		// ErrorResponse.
		err = new ErrorResponse(writeAndRead(err));
		assertEquals("7", err.getRequestID());
		assertEquals("gatewayInternalError", err.getType());
		assertEquals("down", err.getMessage());
		assertEquals("d", err.getDetail()[0]);

		// On empty input the two differ: an empty message reads as null, but an empty detail reads
		// as an empty string.
		err = new ErrorResponse(parse("<errorResponse type='other'><message/><detail/></errorResponse>"));
		assertNull(err.getMessage());
		assertEquals("", err.getDetail()[0]);
	}

	@Test
	public void searchResponseReadsBackEntriesReferencesAndDone() throws Exception
	{
		// The xsi prefix is declared on the root so the xsi:type of the binary value resolves;
		// that value must come back as the three bytes asserted below.
		SearchResponse resp = new SearchResponse(parse("<searchResponse xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' requestID='4'>"
			+ "<searchResultEntry dn='cn=a'><attr name='photo'><value xsi:type='xsd:base64Binary'>AAH/</value></attr><attr name='cn'><value>a</value></attr></searchResultEntry>"
			+ "<searchResultReference><ref>ldap://h/o=x</ref></searchResultReference>"
			+ "<searchResultDone><resultCode code='4'/><errorMessage>too many</errorMessage></searchResultDone></searchResponse>"));
		resp = new SearchResponse(writeAndRead(resp));
		assertEquals("4", resp.getRequestID());
		SearchResultEntry entry = (SearchResultEntry)resp.getSearchResultEntry().get(0);
		assertEquals("cn=a", entry.getDN());
		// Attribute order is kept through the round trip: photo first, cn second, as written.
		DsmlAttr photo = (DsmlAttr)entry.getDsmlAttributes().get(0);
		assertEquals("photo", photo.getName());
		assertArrayEquals(new byte[] { 0, 1, -1 }, ((DsmlValue)photo.getValues().get(0)).getBytes());
		assertEquals("a", ((DsmlValue)((DsmlAttr)entry.getDsmlAttributes().get(1)).getValues().get(0)).getValue());
		assertEquals("ldap://h/o=x", ((SearchResultReference)resp.getSearchResultReference().get(0)).getReferenceURIs().get(0));
		// code='4' comes back as the int 4.
		assertEquals(4, resp.getSearchResultDone().getResultCode());
		assertEquals("too many", resp.getSearchResultDone().getErrorMessage());

		try
		{
			// Reading a searchResultDone without a resultCode throws, with the message key checked
			// in the catch.
			new SearchResponse(parse("<searchResponse><searchResultDone/></searchResponse>"));
			fail("a searchResultDone without resultCode was read");
		}
		catch (DsmlIllegalArgumentException e)
		{
			assertEquals("LDAPRESULT_NOT_REQUIRED_SET", e.getMsgKey());
		}
	}

	@Test
	public void extendedResponseReadsBackItsBinaryResponse() throws Exception
	{
		// Built from a name and bytes rather than XML; a zero and a negative byte must both
		// survive base64 and back.
		ExtendedResponse ext = new ExtendedResponse("1.2.3", new byte[] { 9, 0, -128 });
		ext = new ExtendedResponse(writeAndRead(ext));
		assertEquals("1.2.3", ext.getResponseName());
		assertArrayEquals(new byte[] { 9, 0, -128 }, ext.getEncodedValue());
		// The test expects result code 0 although none was given.
		assertEquals(0, ext.getResultCode());

		// an empty response is an empty value, and base64 text in several text nodes is read whole
		assertEquals(0, new ExtendedResponse(parse("<extendedResponse><resultCode code='0'/><response/></extendedResponse>")).getEncodedValue().length);
		Element value = parse("<value xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='xsd:base64Binary'>AA</value>");
		// The base64 text is now split over two text nodes, "AA" and "H/"; getBytes must join them
		// before decoding to give the same three bytes as "AAH/" above.
		value.appendChild(value.getOwnerDocument().createTextNode("H/"));
		assertArrayEquals(new byte[] { 0, 1, -1 }, new DsmlValue(value).getBytes());
	}

	@Test
	public void filterSetWritesDsmlFiltersAndAssertionsLdapText() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Two filters in one string: the and-filter becomes the first child of filter and the
		// present-filter its next sibling; cn=ABC* becomes substrings with initial ABC.
		Element filter = new FilterSet("(&(sn=Kim)(cn=ABC*))(objectClass=*)").toElement(doc, "filter");
		Element and = (Element)filter.getFirstChild();
		assertEquals("and", and.getTagName());
		Element eq = (Element)and.getFirstChild();
		assertEquals("equalityMatch", eq.getTagName());
		assertEquals("sn", eq.getAttribute("name"));
		assertEquals("Kim", eq.getTextContent());
		Element sub = (Element)eq.getNextSibling();
		assertEquals("substrings", sub.getTagName());
		assertEquals("ABC", ((Element)sub.getElementsByTagName("initial").item(0)).getTextContent());
		Element present = (Element)and.getNextSibling();
		assertEquals("present", present.getTagName());
		assertEquals("objectClass", present.getAttribute("name"));

		// The Java literal ends the value with one backslash; each of *, (, ) and \ is written in
		// LDAP text as a backslash and two hex digits, e.g. * as \2a.
		AttributeValueAssertion ava = new AttributeValueAssertion(parse("<assertion name='cn'><value>a*(b)\\</value></assertion>"));
		assertEquals("(cn=a\\2a\\28b\\29\\5c)", ava.getLdapFilter());
	}

	@Test
	public void traceIsSwitchedOnByTheServletsSetting() throws Exception
	{
		// The test needs trace to start off, so no earlier initialization may have turned it on.
		assertFalse(DSMLTrace.isDiagnosticTraceEnabled());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The trace is read from System.err, so that stream is swapped for a buffer and restored
		// in finally even if a step throws.
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try
		{
			DSMLTrace.AssertInitialized(servlet("diagnostic"));
			new DsmlValue("x");
			// Initializing again with "off" must turn trace off, so the second DsmlValue writes no
			// lines.
			DSMLTrace.AssertInitialized(servlet("off"));
			new DsmlValue("y");
		}
		finally
		{
			System.setErr(err);
		}
		String trace = out.toString("UTF-8");
		assertTrue(trace, trace.contains("ENTER DsmlValue.constructor(String)"));
		assertTrue(trace, trace.contains("EXIT  DsmlValue.constructor(String)"));
		// the second value is made with trace off again
		assertEquals(trace, 2, trace.split("DsmlValue.constructor\\(String\\)", -1).length - 1);
	}

	private static HttpServlet servlet(final String level) throws Exception
	{
		// An anonymous subclass makes the abstract HttpServlet concrete; init stores the config so
		// its getInitParameter returns level for "DSMLTrace".
		HttpServlet servlet = new HttpServlet() {};
		servlet.init(new ServletConfig() {
			public String getServletName() { return "router"; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter(String name) { return "DSMLTrace".equals(name) ? level : null; }
			public Enumeration getInitParameterNames() { return Collections.enumeration(Collections.singleton("DSMLTrace")); }
		});
		return servlet;
	}

	@Test
	public void transformWritesIndentedXml() throws Exception
	{
		File file = File.createTempFile("out", ".xml");
		file.deleteOnExit();
		SSLConfigSchemaValidate.transform(parse("<a><b>c</b></a>").getOwnerDocument(), file.toURI().toString());
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The indentation's line break may be \n or the platform separator, so either form passes;
		// the two-space indent is required in both.
		assertTrue(xml, xml.contains("<a>\n  <b>c</b>\n</a>") || xml.contains("<a>" + System.lineSeparator() + "  <b>c</b>"));
	}
}
