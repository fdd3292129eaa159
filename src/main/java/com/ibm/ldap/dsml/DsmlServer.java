package com.ibm.ldap.dsml;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.Body;
import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Header;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.DOM2Writer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DsmlServer {
	// class name used in trace output
	private static final String CLASS = "DSMLServer";
	
	private static final String HTTP_HEADER_AUTH = "Authorization";
	private static final String PROP_LDAPSERVER = "ldapServer";
	
	// The default LDAP server
	public static final String DEFAULT_LDAPSERVER = "ldap://localhost:389/";
	
	// The LDAP URL of the server that requests are sent to.
	private String m_ldapServer = null;

	
	/**
	 * DSMLServer constructor 
	 */
	public DsmlServer() {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
		}
		return;
	}

	/**
	 * DSMLServer constructor 
	 * @param ldapServer LDAP server configuration
	 */
	public DsmlServer(String ldapServer) {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(String)", null);
		}
		
		if (ldapServer != null) 
			m_ldapServer = ldapServer;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)");
		}
		return;
	}

	/**
	 * SOAP server request handler.
	 * @param sreq SOAP request
	 * @param ctx SOAP request context
	 * @param respctx SOAP response context
	 * @throws IOException
	 * @throws MessagingException
	 * @throws ParserConfigurationException
	 */
	public void batchRequest(Envelope sreq, SOAPContext ctx, SOAPContext respctx) 
		throws IOException, MessagingException, ParserConfigurationException {
		// response document (or error response document)
		Document doc = null;
		
		HttpServlet servlet = (HttpServlet) ctx.getProperty(Constants.BAG_HTTPSERVLET);
		HttpServletRequest hreq = (HttpServletRequest) ctx.getProperty(Constants.BAG_HTTPSERVLETREQUEST);

		Locale locale = hreq.getLocale();		
		
		try {			
			DSMLTrace.AssertInitialized(servlet);
			
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", null);
			}
			
			SSLInfo.InitSSLInfo(servlet.getServletContext());			

			// Read the LDAP server configured in the servlet context
			String cfgLdapServer = servlet.getServletConfig().getServletContext().getInitParameter(PROP_LDAPSERVER);

			// Get the LDAP server URL from the SOAP header.
			// Declare variables to handle soap ldapServers
			Header header = null;
			Vector headerEntries = null;
			Enumeration entries = null;
			Element e = null;   
			String hdrLdapServer = null;
			
			header = sreq.getHeader();
			if (header != null) {
				headerEntries = header.getHeaderEntries();
				entries = headerEntries.elements();
				while (entries.hasMoreElements()) {
					e = (Element)entries.nextElement();
					
					// ldapServer is the only element that should be coming here but still
					// check just to make sure
					if (e.getTagName().endsWith(PROP_LDAPSERVER)) {
						// an empty element is an invalid server name, as one that is not an ldap:// URL
						hdrLdapServer = e.getFirstChild() != null ? e.getFirstChild().getNodeValue() : "";
					}
				}
			} 
			if (hdrLdapServer != null) {
				if(!setLdapServer(hdrLdapServer)) {
					if(DSMLTrace.isWarningTraceEnabled()) {
						DSMLTrace.logWarning(DSMLTrace.NONE, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", "LDAP server name specified in SOAP header file is invalid.  It is: " + hdrLdapServer);
					}
				} else {
					if(DSMLTrace.isDiagnosticTraceEnabled()) {
						DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", "Using server specified in SOAP header: " + hdrLdapServer);
					}
				}
			}
			
			// set ldapServer if not already set by header value
			if (!isLdapServerSet() && cfgLdapServer != null)  {
				if (!setLdapServer(cfgLdapServer)) {
					if(DSMLTrace.isWarningTraceEnabled()) {
						DSMLTrace.logWarning(DSMLTrace.NONE, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", "LDAP server name specified in config file is invalid.  It is: " + cfgLdapServer);
					}
				} else {
					if(DSMLTrace.isDiagnosticTraceEnabled()) {
						DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", "Using server specified in config file: " + cfgLdapServer);
					}
				}
			} 
			if (!isLdapServerSet()) {
				setLdapServer(DEFAULT_LDAPSERVER);
				if(DSMLTrace.isDiagnosticTraceEnabled()) {
					DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)", "Using default ldap server: " + DEFAULT_LDAPSERVER);
				}
			}

			// get the authorization and parse out the userid/password
			// If no authorization information is present, then pass in nulls.
			String userid = null;
			String password = null;
			
			if (hreq != null) {
				String authentication = hreq.getHeader(HTTP_HEADER_AUTH);
				String[] userPass = Utils.getUseridPassword(authentication);
				
				if(userPass != null && (userPass.length == 2)) {
					userid = userPass[0];
					password = userPass[1];
				}
			}
			
			// Get the DSML message from the SOAP request
			Vector bodyEntries = null;
			Body body = sreq.getBody();
			bodyEntries = body.getBodyEntries();
			Element soapElement = (Element)bodyEntries.elementAt(0); // Just get one element
			
			// process the DSML request
			doc = processDsmlRequest(soapElement, userid, password, locale);
		} catch(DsmlException dsmle) {
			DsmlResponse dsmlResp = new DsmlResponse();
			ErrorResponse errResp = new ErrorResponse(dsmle, locale);
			dsmlResp.setErrorResponse(errResp);
			doc = dsmlResp.toDocument();
		}

		// Create Envelope response
		Element envelope = DsmlSOAPServer.addSOAPEnvelope(doc).getDocumentElement();
		// Write document to an output string
		String stringOut = DOM2Writer.nodeToString(envelope);
	
		// set the document that is to be sent back to the client.
		respctx.setRootPart(stringOut, "text/xml; charset=utf-8");
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "batchRequest(Envelope, SOAPContext, SOAPContext)");
		}
		return;
	}
	
	/**
	 * Returns the LDAP server configuration
	 * @return LDAP server configuration
	 */	
	public String getLdapServer() {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getLdapServer()", null);
		}
		
		if (m_ldapServer != null) {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getLdapServer()", "returning " + m_ldapServer);
			}
			return m_ldapServer;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getLdapServer()", "returning " + DEFAULT_LDAPSERVER);
		}
		return DEFAULT_LDAPSERVER;
	}
	
	/**
	 * Determines if the LDAP server configuration is set
	 * @return true if the LDAP server configuration is set
	 */
	public boolean isLdapServerSet() {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isLdapServerSet()", null);
		}
		
		if (m_ldapServer != null) {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isLdapServerSet()", "returning true");
			}
			return true;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isLdapServerSet()", "returning false");
		}
		return false;
	}

	/**
	 * Processes a DSML request with authentication information.
	 * @param dsmlReq DSML request
	 * @param userid user identity
	 * @param password user password
	 * @param locale user locale
	 * @return response document
	 * @throws DsmlException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public Document processDsmlRequest(DsmlRequest dsmlReq, String userid, String password, Locale locale) 
		throws ParserConfigurationException, IOException, DsmlException {
			
		try {			
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processDsmlRequest(DsmlRequest, String, String, Locale)", null); 
			}
			
			DsmlResponse dsmlResp = dsmlReq.processRequests(getLdapServer(), userid, password, locale);
			
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(DsmlRequest, String, String, Locale)"); 
			}
			return dsmlResp.toDocument();
		} catch (DsmlException dsmle) {
			DsmlResponse dsmlResp = new DsmlResponse();
			ErrorResponse errResp = new ErrorResponse(dsmle, locale);
			dsmlResp.setErrorResponse(errResp);
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(DsmlRequest, String, String, Locale)", "Exception");
			}
			return dsmlResp.toDocument();
		}
	}

	/**
	 * Processes a DSML request with authentication information.
	 * @param dsmlRequestDoc DSML request
	 * @param userid user identity
	 * @param password user password
	 * @param locale user locale
	 * @return response document
	 * @throws DsmlException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public Document processDsmlRequest(String dsmlRequestDoc, String userid, String password, Locale locale) 
		throws ParserConfigurationException, IOException, DsmlException {
			
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processDsmlRequest(String, String, String, Locale)", null);
		}
	
		// Validating document builder, also supplies the error response on parse errors
		DsmlSchemaValidate dsmlValidate = null;
		Document doc = null;
		Document errResp = null;
		
		try {
			dsmlValidate = new DsmlSchemaValidate();
			doc = processDsmlRequest(dsmlValidate.getDocumentBuilder().parse(dsmlRequestDoc), userid, password, locale);
		} catch(SAXException se) {
			// Get the response from the Schema Validate throw the doc builder
			errResp = dsmlValidate.getErrorResponseDocument();
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(String, String, String, Locale)", "Exception");
			}
			return errResp;
		} catch(DsmlException dsmle) {
			DsmlResponse dsmlResp = new DsmlResponse();
			ErrorResponse dsmlErr = new ErrorResponse(dsmle, locale);
			dsmlResp.setErrorResponse(dsmlErr);
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(String, String, String, Locale)", "Exception");
			}
			return dsmlResp.toDocument();
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(String, String, String)");
		}
		return doc;
	} 


	/**
	 * Process a DSML request with authentication information from an HTTP request.
	 * @param httpReq HTTP Request
	 * @param servlet Servlet containing this request
	 * @param dsmlRequestDoc DSML request document
	 * @param userid user identity
	 * @param password user password
	 * @return response document
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws DsmlException
	 */
	public Document processDsmlRequest(HttpServletRequest httpReq, HttpServlet servlet, String dsmlRequestDoc, String userid, String password) 
		throws ParserConfigurationException, IOException, DsmlException {
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processDsmlRequest(HttpServletRequest, HttpServlet, Document, String, String)");
		}
	
		DsmlResponse dsmlResp = null;
		try {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(HttpServletRequest, HttpServlet, Document, String, String)");
			}
			
			return processDsmlRequest(dsmlRequestDoc, userid, password, httpReq.getLocale());
		} catch (DsmlException dsmle) {
			dsmlResp = new DsmlResponse();
			dsmlResp.setErrorResponse(new ErrorResponse(dsmle, httpReq.getLocale()));
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(HttpServletRequest, HttpServlet, Document, String, String) (Exception)");
			}
			return dsmlResp.toDocument();
		}
		
	}

	/**
	 * Processes a DSML request with authentication information (uses 
	 * DsmlRequest(Element) constructor).
	 * @param dsmlRequestDoc DSML request
	 * @param userid user identity
	 * @param password user password
	 * @param locale user locale
	 * @return response document
	 * @throws DsmlException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public Document processDsmlRequest(Document dsmlRequestDoc, String userid, String password, Locale locale) 
		throws ParserConfigurationException, IOException, DsmlException {
			
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processDsmlRequest(Document, String, String, Locale)");
		}
		DsmlResponse dsmlResp = null;
		try {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(Document, String, String, Locale)");
			}
			
			return processDsmlRequest(dsmlRequestDoc.getDocumentElement(), userid, password, locale);
		} catch (DsmlException dsmle) {
			dsmlResp = new DsmlResponse();
			dsmlResp.setErrorResponse(new ErrorResponse(dsmle, locale));
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(Document, String, String, Locale) (Exception)");
			}
			return dsmlResp.toDocument();
		}
	}

	/**
	 * Processes a DSML request with authentication information.
	 * @param dsmlRequestElement DSML request element
	 * @param userid user identity
	 * @param password user password
	 * @param locale user locale
	 * @return response document
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws DsmlException
	 */
	public Document processDsmlRequest(Element dsmlRequestElement, String userid, String password, Locale locale) 
		throws ParserConfigurationException, IOException, DsmlException {
		if (DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "processDsmlRequest(Element, String, String, Locale)", null);
		}
		
		DsmlRequest dsmlReq = null;
		
		try {
			dsmlReq = new DsmlRequest(dsmlRequestElement);
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(Element, String, String, Locale)");
			}
			return processDsmlRequest(dsmlReq, userid, password, locale);
		} catch (DsmlException dsmle) {
			DsmlResponse dsmlResp = new DsmlResponse();
			ErrorResponse errResp = new ErrorResponse(dsmle, locale);
			dsmlResp.setErrorResponse(errResp);
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "processDsmlRequest(Element, String, String, Locale) (Exception)");
			}
			return dsmlResp.toDocument();
		}

	}

	/**
	 * Sets the LDAP server configuration
	 * @param newLdapServer LDAP server configuration
	 * @return true for a successful configuration
	 */	
	public boolean setLdapServer(String newLdapServer) {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setLdapServer(String)", null);
		}
		boolean ret = false;
		if ((newLdapServer != null) && 
			(newLdapServer.startsWith("ldap://"))) {
			m_ldapServer = newLdapServer;
			ret = true;
		}
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setLdapServer(String)", "returning " + ret);
		}
		return ret;
	}
}
