package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Element;

public class BatchRequestTest extends DirectoryTestBase
{
	static final String WHO_AM_I = "<extendedRequest requestID='2'><requestName>1.3.6.1.4.1.4203.1.11.3</requestName></extendedRequest>";

	@Test
	public void whoAmIAnswersTheBoundUser() throws Exception
	{
		Element resp = run(BATCH + "requestID='1'>" + WHO_AM_I + "</batchRequest>", KIM, "kimpw");
		assertEquals("batchResponse", resp.getLocalName());
		assertEquals("1", resp.getAttribute("requestID"));
		ExtendedResponse ext = new ExtendedResponse(child(resp, "extendedResponse", 0));
		assertEquals("2", ext.getRequestID());
		assertEquals("dn:" + KIM, new String(ext.getEncodedValue(), StandardCharsets.UTF_8));
	}
}
