/*
 * Runs DSML batches against the in-memory directory of the base class and checks the
 * batchResponse. The cases are an extended request answered for the bound user, and error
 * responses for malformed XML, missing request names, unknown elements, a failed bind and a failed
 * connection. They also cover how the batch's onError setting decides whether requests after a
 * failed one still run. Each batch is built from BATCH, whose batchRequest start tag is left open
 * for attributes.
 */
package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

public class BatchRequestTest extends DirectoryTestBase
{
	static final String WHO_AM_I = "<extendedRequest requestID='2'><requestName>1.3.6.1.4.1.4203.1.11.3</requestName></extendedRequest>";
	static final String UNKNOWN_OP = "<extendedRequest requestID='3'><requestName>1.2.3.4</requestName></extendedRequest>";

	@Test
	public void whoAmIAnswersTheBoundUser() throws Exception
	{
		// "requestID='1'>" closes BATCH's open start tag; the batch's ID 1 must come back on
		// batchResponse while the inner request keeps its own ID 2.
		Element resp = run(BATCH + "requestID='1'>" + WHO_AM_I + "</batchRequest>", KIM, "kimpw");
		assertEquals("batchResponse", resp.getLocalName());
		assertEquals("1", resp.getAttribute("requestID"));
		ExtendedResponse ext = new ExtendedResponse(child(resp, "extendedResponse", 0));
		assertEquals("2", ext.getRequestID());
		// The encoded value, read as UTF-8 text, must be "dn:" followed by the DN that run bound
		// with.
		assertEquals("dn:" + KIM, new String(ext.getEncodedValue(), StandardCharsets.UTF_8));

		// an empty requestValue is an empty value
		resp = run(BATCH + ">" + WHO_AM_I.replace("</extendedRequest>", "<requestValue/></extendedRequest>") + "</batchRequest>", KIM, "kimpw");
		assertEquals("0", resultCode(resp));
	}

	@Test
	public void malformedRequestsGiveErrorResponses() throws Exception
	{
		Element resp = run(BATCH + ">\n<extendedRequest>\n</batchRequest>", KIM, "kimpw");
		ErrorResponse err = new ErrorResponse(child(resp, "errorResponse", 0));
		assertEquals("malformedRequest", err.getType());
		assertTrue(err.getMessage(), err.getMessage().startsWith("Error at line 3 column "));

		resp = run(BATCH + "><extendedRequest><requestValue>AAE=</requestValue></extendedRequest></batchRequest>", KIM, "kimpw");
		err = new ErrorResponse(child(resp, "errorResponse", 0));
		assertEquals("malformedRequest", err.getType());
		assertEquals("The extendedRequest needs a requestName. ", err.getMessage());
		// An empty requestName element counts as missing and gives the same message as no element
		// at all.
		resp = run(BATCH + "><extendedRequest><requestName/></extendedRequest></batchRequest>", KIM, "kimpw");
		assertEquals("The extendedRequest needs a requestName. ", new ErrorResponse(child(resp, "errorResponse", 0)).getMessage());

		resp = run(BATCH + "><bogusRequest/></batchRequest>", KIM, "kimpw");
		assertTrue(child(resp, "message", 0).getTextContent().contains("bogusRequest"));
	}

	@Test
	public void connectionFailuresGiveErrorResponses() throws Exception
	{
		Element resp = run(BATCH + ">" + WHO_AM_I + "</batchRequest>", KIM, "wrong");
		assertEquals("authenticationFailed", child(resp, "errorResponse", 0).getAttribute("type"));

		// Shutting the directory down before the run makes the connection fail rather than the
		// bind; stopDirectory shuts it down again after the test.
		m_directory.shutDown(true);
		resp = run(BATCH + ">" + WHO_AM_I + "</batchRequest>", KIM, "kimpw");
		assertEquals("couldNotConnect", child(resp, "errorResponse", 0).getAttribute("type"));
	}

	@Test
	public void onErrorExitStopsAndResumeGoesOn() throws Exception
	{
		// Without onError the batch stops after the unknown request fails: only its response (ID
		// 3) comes back, with a non-zero result code.
		Element resp = run(BATCH + ">" + UNKNOWN_OP + WHO_AM_I + "</batchRequest>", KIM, "kimpw");
		assertEquals(1, resp.getElementsByTagName("extendedResponse").getLength());
		assertEquals("3", child(resp, "extendedResponse", 0).getAttribute("requestID"));
		assertNotEquals("0", resultCode(resp));

		// With onError='resume' the second request still runs, so the second resultCode is its
		// success.
		resp = run(BATCH + "onError='resume'>" + UNKNOWN_OP + WHO_AM_I + "</batchRequest>", KIM, "kimpw");
		assertEquals(2, resp.getElementsByTagName("extendedResponse").getLength());
		assertEquals("0", child(resp, "resultCode", 1).getAttribute("code"));
		assertEquals("success", child(resp, "resultCode", 1).getAttribute("descr"));
	}
}
