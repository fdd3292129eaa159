/*
 * Loads SSL settings from an XML configuration file into a static table, exposes each setting
 * through a getter, and can copy them into the JVM's javax.net.ssl system properties. There are
 * two ways to load. The servlet variant looks under the web application root, or reads a resource
 * stream when the application has no real path. The no-argument variant searches the user
 * directory and then the class path. Both read the SSL element first and read the other six
 * settings only when it equals "on". setSSLEnvironment reads through the getters, so an init
 * method must run before it to produce anything other than empty strings.
 */
package com.ibm.ldap.dsml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SSLInfo {

		/**
		 * Class name passed to every DSMLTrace call so trace entries can be attributed to this
		 * class.
		 */
		public static final String CLASS = "SSLInfo";
		
		/**
		 * Platform path separator, used to build file paths and, in the servlet variant, replaced
		 * by "/" to form a resource path.
		 */
		private static final String FILESEP = System.getProperty("file.separator");
		
		/**
		 * Indices into paramNames. PARAM_SSL is the last index, so loops bounded by
		 * paramNames.length - 1 visit every setting except SSL.
		 */
		private static final int PARAM_KEY_STORE_PW		= 0;
		private static final int PARAM_TRUST_STORE_PW	= 1;
		private static final int PARAM_TRUST_STORE		= 2;
		private static final int PARAM_TRUST_STORE_TYPE = 3;
		private static final int PARAM_KEY_STORE		= 4;
		private static final int PARAM_KEY_STORE_TYPE	= 5;
		private static final int PARAM_SSL				= 6;	
		
		/**
		 * Namespace URI given to getElementsByTagNameNS; configuration elements outside this
		 * namespace are not found.
		 */
		private static final String SSL_SCHEMA_NS_URI = "sslConfig";
		
		private static final String DEFAULT_SSL_CONFIG_FILENAME = "DSMLSSLConfig.xml";
		/**
		 * Relative to the web application root; on a "/" separator system this is
		 * WEB-INF/classes/security/.
		 */
		private static final String DEFAULT_SSL_CONFIG_PATH = "WEB-INF" + FILESEP + "classes" + FILESEP + "security" + FILESEP;

		/**
		 * Each name serves both as the XML element's local name and as the key under which its
		 * text is stored in params.
		 */
		private static final String[] paramNames =	{	"dsmlKeyRingPassword",
														"dsmlTrustStorePassword",
														"dsmlTrustStoreFile",
														"dsmlTrustStoreFiletype",
														"dsmlKeyRingFile",
														"dsmlKeyRingFiletype",
														"SSL" };

		/**
		 * Null until an init method runs, and every getter returns null in that state. Each init
		 * replaces it with a new table, so values from an earlier load never carry over.
		 */
		private static Hashtable params = null;
		private static String filePath = null;
		
		/**
		 * Set by either init; the no-argument variant returns immediately when it is true, so a
		 * context-based load is never overridden by a class path search.
		 */
		private static boolean isInitialized = false;

		/**
		 *	Initialize the SSL information 
		 * 	@param context the ServletContext of the application.
		 */
		 
		
		public static void InitSSLInfo(ServletContext context)
		{

			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "InitSSLInfo(ServletContext)");
			}	
			
			// With a null context nothing is loaded and isInitialized stays false, so a later call
			// to the no-argument variant can still search the class path.
			if (context == null) {
			    if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo(ServletContext)",
							        "input param was null");
				}
				return;
			}

			filePath = context.getRealPath("/");
			// An unexpanded archive has no real path: its file is then read through the context.
			InputStream inStream = null;
			boolean inArchive = (filePath == null);
			if (inArchive) {
				// Resource paths always use "/", so on a "\" separator system the relative path
				// becomes "/WEB-INF/classes/security/DSMLSSLConfig.xml"; on "/" systems replace
				// changes nothing.
				filePath = "/" + (DEFAULT_SSL_CONFIG_PATH + DEFAULT_SSL_CONFIG_FILENAME).replace(FILESEP, "/");
				inStream = context.getResourceAsStream(filePath);
			} else {
				// Ensures exactly one separator at the join, e.g. "/srv/app" becomes
				// "/srv/app/WEB-INF/classes/security/DSMLSSLConfig.xml".
				if (!filePath.endsWith(FILESEP))
	   				filePath += FILESEP;
				filePath += DEFAULT_SSL_CONFIG_PATH + DEFAULT_SSL_CONFIG_FILENAME;
			}

			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "filePath = " + filePath);
			}				
			
			// The table is replaced before parsing, so the isSSLOn check below sees only the SSL
			// value read from this file.
			params = new Hashtable();
			

			try { 
				File inFile = new File(filePath);
				// Parses when a resource stream was obtained, or when the expanded file exists. In
				// the archive case with no stream, control falls to the else branch, no SSL key is
				// stored, and isSSLOn reports false.
				if (inStream != null || (!inArchive && inFile.exists())) { 
					SSLConfigSchemaValidate validate = new SSLConfigSchemaValidate();			
					// The stream is preferred whenever one was obtained; otherwise the file on
					// disk is parsed.
					Document doc = (inStream != null) ? validate.getDocumentBuilder().parse(inStream) : validate.getDocumentBuilder().parse(inFile);
					Element sslElem = doc.getDocumentElement();
					
					if (DSMLTrace.isDiagnosticTraceEnabled()) {
					    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "Beginning SSL XML parsing");
					}			
					
					String tmpValue = null;
					
					// SSL must be set first
					if((tmpValue = getSSLConfigElementValue(sslElem, paramNames[PARAM_SSL])) != null) {
						params.put(paramNames[PARAM_SSL], tmpValue);				
					}
					// Check to see if SSL is on before checking the rest of
					// the values.
					if (isSSLOn()) {
						// Visits indices 0 to 5 only, because SSL was already read above. A
						// setting with no element or no text leaves its key absent, so its getter
						// returns null.
						for (int i = 0; i < paramNames.length - 1; i++) {
							if((tmpValue = getSSLConfigElementValue(sslElem, paramNames[i]))!= null) {
								if (DSMLTrace.isDiagnosticTraceEnabled()) {
							    	DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "Setting "+ paramNames[i] + " to " +  (i>1 ? tmpValue : "******"));
								}				
								params.put(paramNames[i], tmpValue);
							} else {
								if (DSMLTrace.isDiagnosticTraceEnabled()) {
							    	DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "SSL parameter "+paramNames[i]+" was not specified in the SSL configuration.");
								}			
							}
						}
					}
				} else {
					if (DSMLTrace.isDiagnosticTraceEnabled()) {
					    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "File " + filePath + " does not exist.");
					}					
				}
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "Ending SSL XML parsing");
				}			
				
			} catch (IOException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    	DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "Exception");
				}
				// Every exception listed here comes from obtaining the builder or parsing, which
				// happens before any value is stored. The table therefore ends up holding only SSL
				// set to "off", and the exception is not passed on.
				params.put(paramNames[PARAM_SSL], "off");
			} catch (ParserConfigurationException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "Exception");
				}				
				params.put(paramNames[PARAM_SSL], "off");
			}  catch (SAXException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "Exception");
				}				
				params.put(paramNames[PARAM_SSL], "off");
			}  

			// Reached after success, a missing file or a caught exception alike, so any of these
			// outcomes blocks a later class path search.
			isInitialized = true;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo(ServletContext)");
			}	

		} // End InitSSLInfo(ServletContext context)
// **********************************************************************************
		public static void InitSSLInfo() throws IOException, ParserConfigurationException, SAXException
		{
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "InitSSLInfo()");
			}			
			
			// Either init having run already, including a failed context-based load, makes this a
			// no-op.
			if (isInitialized) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()", "already Initialized");
				}				
				return;
			}
			
			String path = findClassPathFile(DEFAULT_SSL_CONFIG_FILENAME);
			// Nothing is found: params is left as it was (null if no init ever ran) and
			// isInitialized stays false, so the next call searches again.
			if (path == null) {
				System.out.println("Did not find "+DEFAULT_SSL_CONFIG_FILENAME+" in CLASSPATH.");
				System.out.println("SSL will not be used.");
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()");
				}				
				return;
			} else {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo()", "Using SSL Config file: " + path);
				}					
			}

			params = new Hashtable();

			try { 
				File inFile = new File(path);
				// findClassPathFile already returned an existing path; this repeats the check just
				// before parsing. If the file is missing, isInitialized is still set below with
				// SSL off.
				if (inFile.exists()) {
					SSLConfigSchemaValidate validate = new SSLConfigSchemaValidate();
					Document doc = validate.getDocumentBuilder().parse(inFile);

					Element sslElem = doc.getDocumentElement();

					String tmpValue = null;
					
					// SSL must be set first
					if((tmpValue = getSSLConfigElementValue(sslElem, paramNames[PARAM_SSL])) != null) {
						params.put(paramNames[PARAM_SSL], tmpValue);
					}
					// Check to see if SSL is on before checking the rest of
					// the values.
					if (isSSLOn()) {
						for (int i = 0; i < paramNames.length - 1; i++) {
							if((tmpValue = getSSLConfigElementValue(sslElem, paramNames[i]))!= null) {
								if (DSMLTrace.isDiagnosticTraceEnabled()) {
							    	DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "Setting "+ paramNames[i] + " to " +  (i>1 ? tmpValue : "******"));
								}			
								params.put(paramNames[i], tmpValue);
							} else {
								if (DSMLTrace.isDiagnosticTraceEnabled()) {
							    	DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "SSL parameter "+paramNames[i]+" was not specified in the SSL configuration.");
								}			
							}			
						}
					}
				} else {
					if (DSMLTrace.isDiagnosticTraceEnabled()) {
						DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "InitSSLInfo", "File " + path + " does not exist.");
					}			
				}
			
				// Only reached without an exception. On failure the flag stays false, and params
				// remains the new, empty table, so isSSLOn reports false until a later call
				// succeeds.
				isInitialized = true;
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()");
				}				
			} catch (IOException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()", "Exception");
				}				
				// Unlike the servlet variant, failures are passed to the caller after tracing
				// rather than converted to SSL "off".
				throw e;
			} catch (ParserConfigurationException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()", "Exception");
				}				
				throw e;
			}  catch (SAXException e) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "InitSSLInfo()", "Exception");
				}				
				throw e;
			}  
	
		} // End InitSSLInfo()
//   **********************************************************************************
		/**
		 *	Is SSL turned on?
		 * 	@return true if SSL is turned on.
		 */
		public static boolean isSSLOn()
		{
			boolean ret = false;
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "IsSSLOn()");
			}

			// Returns false when nothing was loaded or no SSL value was stored. Otherwise it
			// returns true only for "on" in any letter case, e.g. "ON" gives true and "yes" gives
			// false. The text is not trimmed, so " on " gives false.
			if (params == null) {
				ret = false;
			} else {
				String sslStr = null;
				if ((sslStr = (String)params.get(paramNames[PARAM_SSL])) == null) {
					ret = false;
				} else {
					ret = sslStr.equalsIgnoreCase("on");
				}
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "IsSSLOn()", "returning "+ ret);
			}	
			
			return(ret);
			
		} // End isSSLOn()
//		 **********************************************************************************
		/**
		 * Get the trust store file.
		 * @return the trust store path and file.
		 */
		public static String getTrustStore( )
		{
			String tmpStr = null;
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getTrustStore()");
			}				
			
			if (params == null) {
				tmpStr = null;
			} else {				
				// Null when no init has run, when SSL is not on (only the SSL key is stored then),
				// or when the file lacked this element. The other getters below behave the same
				// way for their own keys.
				tmpStr = (String)params.get(paramNames[PARAM_TRUST_STORE]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getTrustStore()", "returning " + tmpStr);
			}	

			return(tmpStr);
			
		} // End getTrustStore()
//		 **********************************************************************************
		/**
		 * Get the trust store password
		 * @return the trust store password.
		 */
		public static String getTrustStorePassword( )
		{
			String tmpStr = null;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getTrustStorePassword()");
			}				
			
			if (params == null) {
				tmpStr = null;
			} else {							
				tmpStr = (String)params.get(paramNames[PARAM_TRUST_STORE_PW]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    // The exit trace does not include the returned value, unlike the file and type
			    // getters; getKeyRingPassword below does the same.
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getTrustStorePassword()");
			}	
			
			return(tmpStr);
			
		} // End getTrustStorePassword()
//		 **********************************************************************************
		/**
		 * Get the trust store file type
		 * @return the trust store file type
		 */
		public static String getTrustStoreFileType( )
		{
			String tmpStr = null;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getTrustStoreFileType()");
			}				
			
			if (params == null) {
				tmpStr = null;
			} else {			
				tmpStr = (String)params.get(paramNames[PARAM_TRUST_STORE_TYPE]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getTrustStoreFileType()", "returning " + tmpStr);
			}	
			
			return(tmpStr);
			
		} // End getTrustStoreFileType()
//		 **********************************************************************************
		/**
		 * Get the key ring file.
		 * @return the key ring path and file.
		 */

		public static String getKeyRing( )
		{
			String tmpStr = null;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getTrustStoreFileType()");
			}				

			if (params == null) {
				tmpStr = null;
			} else {			
				// Looks up the dsmlKeyRingFile key; its trace entries are logged under the
				// getTrustStoreFileType name.
				tmpStr = (String)params.get(paramNames[PARAM_KEY_STORE]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getTrustStoreFileType()", "returning " + tmpStr);
			}	
			
			return(tmpStr);
			
		} // End getKeyRing()
//		 **********************************************************************************
		/**
		 * Get the password for the key ring.
		 * @return the password for the key ring.
		 */
		public static String getKeyRingPassword( )
		{
			String tmpStr = null;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getKeyRingPassword()");
			}				
			
			if (params == null) {
				tmpStr = null;
			} else {							
				tmpStr = (String)params.get(paramNames[PARAM_KEY_STORE_PW]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getKeyRingPassword()");
			}	
			
			return(tmpStr);
			
		} // End getKeyRingPassword()
//		 **********************************************************************************
		/**
		 * Get the file type of the key ring file
		 * @return the file type of the key ring file
		 */
		public static String getKeyRingFileType( )
		{
			String tmpStr = null;
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getKeyRingFileType()");
			}				
			
			if (params == null) {
				tmpStr = null;
			} else {							
				tmpStr = (String)params.get(paramNames[PARAM_KEY_STORE_TYPE]);
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getKeyRingFileType()","returning " + tmpStr);
			}	
			
			return(tmpStr);
			
		} // End getKeyRingFileType()
//		 **********************************************************************************
		/**
		 * Find a file in the user directory or on the class path
		 * @param fileName The file name to search for.
		 * @return the file name with path information or null if nothing was found.
		 */

//		 **********************************************************************************
		private static String findClassPathFile(String fileName)
		{
			// The user's working directory is checked before the class path, so a copy there takes
			// precedence over any on the class path.
			String userDir = System.getProperty("user.dir");
			String pathSep = System.getProperty("path.separator");
			
			String filePath;
			filePath = userDir + FILESEP + fileName;
			if((new File(filePath)).exists()) {
				return(filePath);
			}					
			
			String classPath = System.getProperty("java.class.path");
			// Entries are tried in class path order and the first existing match is returned. Each
			// entry is treated as a directory, so an entry naming a jar only matches if a file of
			// that name exists beneath it.
			StringTokenizer tokenizer = new StringTokenizer(classPath, pathSep);
			while (tokenizer.hasMoreTokens()) {
				String path = tokenizer.nextToken();
				// Strips every trailing separator so the join adds exactly one, e.g. "/opt/conf//"
				// gives "/opt/conf/DSMLSSLConfig.xml".
				while(path.endsWith(FILESEP)) {
					path = path.substring(0, path.length() - 1);
				}
				filePath = path + FILESEP + fileName;
				if((new File(filePath)).exists()) {
					return(filePath);
				}
			}
			return(null);
		} // End findClassPathFile(String )

		/**
		 * Find the propertyName node in the element and return its value
		 *
		 * @param e The element to look in
		 * @param propertyName The name of the property to get.
		 * @return the value for propertyName
		 */

//		 **********************************************************************************
		private static String getSSLConfigElementValue(Element e, String propertyName)
		{
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getSSLConfigElementValue(Element, String)");
			}				

			String value = null;	
			Node 	tmpNode = null;
			NodeList nl;

			// Searches all descendants of the root element in the configuration namespace; a name
			// with no matching element yields null.
			if (	((nl = e.getElementsByTagNameNS(SSL_SCHEMA_NS_URI, propertyName) ) == null) ||
					(nl.getLength()== 0)) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
		    		DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getSSLConfigElementValue(Element, String)", "returning null");
				}	
		   		return(null);
			}
			// When the name occurs more than once, only the first match in document order is used.
			Element el = ((Element)nl.item(0));
			// The value is the node value of the element's first child. For <SSL>on</SSL> this is
			// "on". An empty element, or one whose first child is an element (which has a null
			// node value), gives null. Surrounding whitespace in the text is kept as is.
			if ((el != null) &&
				((tmpNode = el.getFirstChild()) != null) && 
				((value = tmpNode.getNodeValue()) != null)) {
				if (DSMLTrace.isDiagnosticTraceEnabled()) {
				    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getSSLConfigElementValue(Element, String)");
				}	
				return(value);
				
			}
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getSSLConfigElementValue(Element, String)", "returning null");
			}	
			return(null);
		} // End getSSLConfigElementValue(Element, String)	
//	 **********************************************************************************
		public static void setSSLEnvironment() {
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setSSLEnvironment()");
			}				

			// Set on every call, whether or not SSL is on.
			System.setProperty("java.protocol.handler.pkgs","com.ibm.net.ssl.internal.www.protocol");
			
			// Null values are set as empty strings.
			
			String value = null;
			// The values are copied whether or not isSSLOn is true. When SSL is off, only the SSL
			// key is stored, so all six properties become empty strings. Each getter adds its own
			// enter and exit trace entries.
			System.setProperty("javax.net.ssl.trustStore", ((value = getTrustStore()) == null) ? "":value);
			System.setProperty("javax.net.ssl.trustStorePassword", ((value = getTrustStorePassword()) == null) ? "":value);
			System.setProperty("javax.net.ssl.trustStoreType", ((value = getTrustStoreFileType()) == null) ? "":value);

			System.setProperty("javax.net.ssl.keyStore", ((value = getKeyRing()) == null) ? "":value);
			System.setProperty("javax.net.ssl.keyStorePassword", ((value = getKeyRingPassword()) == null) ? "":value);
			System.setProperty("javax.net.ssl.keyStoreType", ((value = getKeyRingFileType()) == null) ? "":value);
			
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    // Logs the store file names and types again through the getters. The two passwords
			    // are left out of these trace lines.
			    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "setSSLEnvironment()", "trustStore: "+ ( ((value = getTrustStore()) == null) ? "\"\"":value));
			    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "setSSLEnvironment()", "trustStoreType: "+ ( ((value = getTrustStoreFileType()) == null) ? "\"\"":value) );
			    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "setSSLEnvironment()", "keyRing: "+ ( ((value = getKeyRing()) == null) ? "\"\"":value));
			    DSMLTrace.logDiagnostic(DSMLTrace.NONE, CLASS, "setSSLEnvironment()", "keyRingType: "+ ( ((value = getKeyRingFileType()) == null) ? "\"\"":value) );
			}	
			if (DSMLTrace.isDiagnosticTraceEnabled()) {
			    DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSSLEnvironment()");
			}	
			
		}
	
} // End class SSLInfo
