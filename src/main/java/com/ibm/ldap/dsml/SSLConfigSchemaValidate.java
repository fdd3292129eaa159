/*
 * Configures a namespace-aware JAXP DocumentBuilder for a DSML SSL configuration file. It points
 * the builder's schema-language and schema-source attributes at an .xsd in the java.home
 * directory, turns off external entity and external DTD loading, and registers the instance as the
 * builder's SAX ErrorHandler, so every warning, error and fatal error is traced and then rethrown.
 * Callers get the builder from getDocumentBuilder and parse with it. On a separate path,
 * errorResponse records a malformedRequest DsmlResponse, which getErrorResponseDocument wraps in a
 * new Document. The static transform methods write such documents out with two-space indentation,
 * and the print helpers only produce diagnostic trace of DOM and JNDI structures.
 */
package com.ibm.ldap.dsml;

import java.io.File;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Each instance owns one DocumentBuilder and remembers the most recent error response; the static
 * print and transform helpers need no instance.
 */
public class SSLConfigSchemaValidate implements ErrorHandler {

	/**
	 * Class label passed as the second argument to every DSMLTrace call in this class.
	 */
	private static final String CLASS = "SSLConfigSchemaValidate";

	// This is for file seperator of the running platform.
	private static final String FILESEP = System.getProperty("file.separator");
			
    //
    // Constants
    //

    // feature ids
    protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
    /**
     * Xerces feature and property identifiers, kept alongside the JAXP attribute names used in the
     * constructor.
     */
    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";
    // property ids	
    protected static final String SCHEMA_EXTERNAL_LOCATION_ID = "http://apache.org/xml/properties/schema/external-schemaLocation";
   
    // default settings
	// location of the schema file, under java.home
    protected static String SCHEMA_LOCATION = null;
	/**
	 * Schema file name, appended to java.home by the static initializer to form SCHEMA_LOCATION.
	 */
	protected static final String SCHEMA_FILE_NAME = "DSMLSSLConfigFileSchema.xsd";

    /**
     * JAXP factory lookup key and the Xerces factory implementation class name, kept as constants.
     */
    protected static final String DOCUMENT_FACTORY_ID = "javax.xml.parsers.DocumentBuilderFactory";
    protected static final String DOCUMENT_FACTORY_XERCES = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

    //
    // Data members
    //

    private DocumentBuilder m_docBuilder = null;

    /**
     * Null until errorResponse is first called; each later call replaces it, so only the latest
     * response is kept.
     */
    private DsmlResponse m_errResponse = null;

	// static initialization code segment
	static {
		// Builds the schema path once per class load; java.home is a standard JVM property, so it
		// is set.
		SCHEMA_LOCATION = System.getProperty("java.home");
		// Adds a separator only when one is missing, so the path never gets a doubled separator:
		// java.home "/opt/jre" and "/opt/jre/" both give "/opt/jre/DSMLSSLConfigFileSchema.xsd".
		if (!SCHEMA_LOCATION.endsWith(FILESEP))
			SCHEMA_LOCATION += FILESEP;
		SCHEMA_LOCATION += SCHEMA_FILE_NAME;
	}

    //
    // Constructors
    //

    public SSLConfigSchemaValidate() throws ParserConfigurationException {
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "constructor()" );

        // A new factory is created for each instance, so this configuration does not leak into
        // factories used elsewhere.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Namespace awareness must be on for the W3C XML Schema language attribute to be
            // accepted by the factory.
            factory.setNamespaceAware( true );	
            factory.setValidating( true );	
            // schema language and schema source
			factory.setAttribute( "http://java.sun.com/xml/jaxp/properties/schemaLanguage","http://www.w3.org/2001/XMLSchema" );
			// The schema is passed as a File built from SCHEMA_LOCATION, which the static
			// initializer has already resolved to an absolute path under java.home.
			factory.setAttribute( "http://java.sun.com/xml/jaxp/properties/schemaSource",new File(SCHEMA_LOCATION));
        } catch (IllegalArgumentException e) {
            // A factory that does not recognize these attributes throws IllegalArgumentException;
            // it is reported on standard error and construction continues without them.
            System.err.println("Cannot set attribute error: "+e); 
        }

        factory.setValidating(false);	
        // do not resolve external entities or DTDs
        try {
            // Turning off general and parameter external entities and external DTD loading stops
            // the parser from reading any resource that the document names.
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            // The load-external-dtd feature is Xerces-specific, so other parsers may reject it, as
            // may either SAX feature.
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // ParserConfigurationException from here is not caught and propagates out of the
        // constructor, so a failed construction leaves no usable builder.
        m_docBuilder = factory.newDocumentBuilder();
        // Routes all parse diagnostics for this builder to warning, error and fatalError below.
        m_docBuilder.setErrorHandler(this);
        
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
                DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "constructor()" );

    } // constructor

    //
    // ErrorHandler methods
    //

    public void error(SAXParseException error) throws SAXParseException {
        // Called by the parser for recoverable problems, such as schema violations when validation
        // is active.
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "error(SAXParseException)" );

        // File, line, column, message and the exception itself are traced only when error tracing
        // is on; the rethrow below happens either way.
        if ( DSMLTrace.isErrorTraceEnabled() ) {
            DSMLTrace.logError( DSMLTrace.NONE, CLASS, "error(SAXParseException)", 
							  	"Error at File: " + error.getSystemId() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "error(SAXParseException)", 
							  	"   Line: " + error.getLineNumber() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "error(SAXParseException)", 
							  	"   Column: " + error.getColumnNumber() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "error(SAXParseException)", 
						  		error.getMessage() );
			DSMLTrace.logError( DSMLTrace.NONE, CLASS, "error(SAXParseException)", error );
        }

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "error(SAXParseException)" );
			
		// Rethrowing stops the parse, and this exception is what reaches the caller of
		// DocumentBuilder.parse, so a recoverable error is treated as fatal.
		throw error;
	
    } // error(SAXParseException)

    /**
     * Builds a malformedRequest response carrying msg and keeps it for getErrorResponse and
     * getErrorResponseDocument, replacing any earlier one.
     */
    public DsmlResponse errorResponse(String msg) {
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "errorResponse(String)" );

        m_errResponse = new DsmlResponse();
        m_errResponse.setErrorResponse( "malformedRequest", msg );
        
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "errorResponse(String)" );

        return m_errResponse;
        
    } // errorResponse(String)

    /**
     * Called for well-formedness failures; the parser cannot continue after these, and the rethrow
     * passes the exception on unchanged.
     */
    public void fatalError(SAXParseException error) throws SAXParseException {
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "fatalError(SAXParseException)" );

        if ( DSMLTrace.isErrorTraceEnabled() ) {
            DSMLTrace.logError( DSMLTrace.NONE, CLASS, "fatalError(SAXParseException)", 
							  	"Fatal Error File: " + error.getSystemId() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "fatalError(SAXParseException)", 
							  	"   Line: " + error.getLineNumber() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "fatalError(SAXParseException)", 
							  	"   Column: " + error.getColumnNumber() );
		    DSMLTrace.logError( DSMLTrace.NONE, CLASS, "fatalError(SAXParseException)", 
						  		error.getMessage() );
			DSMLTrace.logError( DSMLTrace.NONE, CLASS, "fatalError(SAXParseException)", error );
        }

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "fatalError(SAXParseException)" );

		throw error;
		
    } // fatalError(SAXParseException)

    //
    //  Methods
    //

    public DocumentBuilder getDocumentBuilder() {
        // Returns the configured builder; because its error handler is this instance, any parse
        // through it stops on the first reported problem.
        return m_docBuilder;

    } // getDocumentBuilder():DocumentBuilder

    public DsmlResponse getErrorResponse() {
        // Null if errorResponse has not been called on this instance.
        return m_errResponse;

    } // getErrorResponse():DsmlResponse

    /**
     * Must follow errorResponse; otherwise m_errResponse is null and the method returns null
     * without creating a document.
     */
    public Document getErrorResponseDocument() {
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "getErrorResponseDocument()" );

        Document doc = null;
        if ( m_errResponse != null ) {
            // The new document comes from the same builder, and toElement needs it as the owner
            // for the elements it creates.
            doc = m_docBuilder.newDocument();
            // The response element becomes the document's single root.
            doc.appendChild( m_errResponse.toElement(doc) );
        }

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "getErrorResponseDocument()" );
        
        return doc;

    } // getErrorResponseDocument():Document

    /**
     * Returns a new identity Transformer on each call; with no stylesheet it copies its source
     * unchanged to the result, adding only formatting.
     */
    public static Transformer getTransformer() throws TransformerConfigurationException {
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "getTransformer()" );

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The indent-amount key is an Apache Xalan output property; processors that do not
        // recognize it may ignore it or reject it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "getTransformer()" );

        return transformer;

    } // getTransformer():Transformer
    
    /**
     * Loops over every attribute even when diagnostic trace is off, but only logs name, value,
     * namespace URI, prefix and local name when it is on.
     */
    protected static void printAllAttributes( Element element ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printAllAttributes(Attributes)" );

        // Namespace declarations such as xmlns:prefix also appear in this map when the document
        // was parsed namespace-aware.
        NamedNodeMap attrs = element.getAttributes();
        int length = attrs.getLength();
        for ( int i = 0; i < length; i++ ) {
            Node node  = attrs.item(i);
            if ( DSMLTrace.isDiagnosticTraceEnabled() )
			{
            	DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllAttributes", 
										"Attribute name: " + node.getNodeName() +
										" value: " + node.getNodeValue() );
				DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllAttributes", 
										"\tgetNodeName(): " + node.getNodeName() );
				DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllAttributes", 
										"\tgetNamespaceURI(): " + node.getNamespaceURI() );
				DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllAttributes", 
										"\tgetPrefix(): " + node.getPrefix() );
				DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllAttributes", 
										"\tgetLocalName(): " + node.getLocalName() );
            } // if DSMLTrace
        }

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printAllAttributes(Attributes)" );
           
    } // printAllAttributes(Element)

    /**
     * Only produces diagnostic trace; the tree is not read for any other purpose, apart from the
     * normalize side effect below.
     */
    protected static void printAllChildren( Element rootElement,
                                            String rootTagName ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printAllChildren(Element, String)" );

        // Matches only descendants of rootElement, not rootElement itself, in document order; a
        // rootTagName of "*" matches every descendant element.
        NodeList nodes = rootElement.getElementsByTagName( rootTagName );
        if ( nodes != null ) {
            int length = nodes.getLength();
            for ( int i = 0; i < length; i++ ) {
                // The cast always holds, because getElementsByTagName returns only Element nodes.
                Element rootElem = (Element)(nodes.item( i ));
                // normalize changes the tree by merging adjacent text nodes, so the child count
                // taken next reflects the merged structure, for example two adjacent text nodes
                // count as one.
                rootElem.normalize();
                NodeList children = rootElem.getChildNodes();
                int numOfChildren = children.getLength();
            	if ( DSMLTrace.isDiagnosticTraceEnabled() )
					DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printAllChildren", 
											" Num of children: " + numOfChildren );

                printElement( rootElem );
                printAllAttributes( rootElem );

                // Walks direct children only; grandchildren are reached only if they match
                // rootTagName themselves.
                for ( int j = 0; j < numOfChildren; j++ ) {
					if ( DSMLTrace.isDiagnosticTraceEnabled() )
						DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllChildren", 
												" Child number: " + (j+1) );	
                	Node node = children.item( j );
                	// Element children get their name and attributes traced, and text children get
                	// their value traced; comments, CDATA sections and other node types are passed
                	// over.
                	if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                    	Element child = (Element)node;
						printElement( child );
						printAllAttributes( child );
                	} // if node is an element
                    else
                    if ( node.getNodeType() == Node.TEXT_NODE ) {
                        Text node_txt = (Text)node;
						if ( DSMLTrace.isDiagnosticTraceEnabled() )
							DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAllChildren", 
													" Text node: " + node_txt.getNodeValue() );
                    } // if node is text node
                } // for each child	
            } // for each root node
		} // if nodes isn't null

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printAllChildren(Element, String)" );
			
    } // printAllChildren(Element, String)

    /**
     * Traces a JNDI attribute set, one attribute ID per entry followed by its values; a null set
     * is traced as "No attributes".
     */
    protected static void printAttrs( Attributes attrs ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printAttrs(Attributes)" );

		if ( attrs == null) {
			if ( DSMLTrace.isDiagnosticTraceEnabled() )
            	DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAttrs", "No attributes" );
		} else {
            try {
                NamingEnumeration values;
                // getAll and the enumeration calls can throw NamingException; the catch below
                // prints the stack trace and skips the remaining attributes.
                NamingEnumeration enm = attrs.getAll();
                while (enm.hasMore()) {
                    Attribute attr = (Attribute)enm.next();
                    if ( DSMLTrace.isDiagnosticTraceEnabled() )
                    	DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAttrs", "attribute: " +attr.getID() );
                    values = attr.getAll();
                    while (values.hasMore()) {
                        if ( DSMLTrace.isDiagnosticTraceEnabled() )
							DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printAttrs", "\t\t" +values.next() );
                    }
                }
            } catch (NamingException e ) {
                e.printStackTrace();
            }
		}

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printAttrs(Attributes)" );

    } // printAttrs(Attributes)

    /**
     * Traces only the document node and its count of direct children; nothing below those children
     * is visited.
     */
    protected static void printDocument( Document document ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printDocument(Document)" );

        // For a Document node, DOM gives "#document" as the node name and null for the namespace
        // URI, prefix and local name.
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printDocument", 
									"Document name: " + document.getNodeName() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printDocument", 
									"\tgetNamespaceURI(): " + document.getNamespaceURI() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printDocument", 
								 		"\tgetPrefix(): " + document.getPrefix() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printDocument", 
								  		"\tgetLocalName(): " + document.getLocalName() );
        // A Document's direct children are the root element plus any top-level comments,
        // processing instructions and doctype.
        NodeList children = document.getChildNodes();
        int numOfChildren = children.getLength();
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printDocument", 
									"Num of children: " + numOfChildren );

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printDocument(Document)" );

    } // printDocument(Document)

    /**
     * Each line is traced separately, and none are traced when diagnostic trace is off; the local
     * name is null for elements created without namespace support.
     */
    protected static void printElement( Element element ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printElement(Element)" );

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
			DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printElement", 
									"Element name: " + element.getNodeName() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printElement", 
								  		"\tgetNodeName(): " + element.getNodeName() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printElement", 
								  		"\tgetNamespaceURI(): " + element.getNamespaceURI() );
        if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printElement", 
								  		"\tgetPrefix(): " + element.getPrefix() );
		if ( DSMLTrace.isDiagnosticTraceEnabled() )
		    DSMLTrace.logDiagnostic( DSMLTrace.NONE, CLASS, "printElement", 
								  		"\tgetLocalName(): " + element.getLocalName() );

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printElement(Element)" );

    } // printElement(Element)

    /**
     * Like printAllChildren but without normalizing and without visiting children: each matching
     * descendant's name and attributes are traced.
     */
    protected static void printElementAndAttributes( Element rootElement, 
    									   			String rootTagName ) {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "printElementAndAttributes(Element, String)" );

        NodeList nodes = rootElement.getElementsByTagName( rootTagName );
        if ( nodes != null ) {
            int length = nodes.getLength();
            for ( int i = 0; i < length; i++ ) {
                Element rootElem = (Element)(nodes.item( i ));
                printElement( rootElem );
                printAllAttributes( rootElem );
            } // for 
		} // if nodes isn't null

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "printElementAndAttributes(Element, String)" );

    } // printElementAndAttributes(Element, String)

    /**
     * Does nothing when either argument is null, so the caller gets no sign that nothing was
     * written.
     */
    public static void transform( DOMSource source, StreamResult result ) throws TransformerException {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "transform(DOMSource, StreamResult)" );

        if ( source != null && result != null ) {
            // A new transformer is built on every call, so concurrent callers do not share one
            // Transformer instance.
            Transformer transformer = getTransformer();
            transformer.transform( source, result );
        } // if

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "transform(DOMSource, StreamResult)" );

    } // transform(DOMSource, StreamResult)

    /**
     * systemId is used as the URI string of the output; StreamResult opens it when the transformer
     * writes.
     */
    public static void transform( Document doc, String systemId ) throws TransformerException {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "transform(Document, String)" );

        // A null doc or systemId skips the write without raising an exception.
        if ( doc != null && systemId != null ) {
            DOMSource source = new DOMSource( doc );
            StreamResult result = new StreamResult( systemId );
            Transformer transformer = getTransformer();
            transformer.transform( source, result );
        } // if

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "transform(Document, String)" );

    } // transform(Document, String)

    /**
     * Warnings are also rethrown, so under this handler a parser warning ends the parse just like
     * an error.
     */
    public void warning(SAXParseException warning) throws SAXParseException {

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.ENTER, CLASS, "warning(SAXParseException)" );

        // Details go to the warning trace, while entry and exit go to the diagnostic trace; the
        // rethrow is unconditional.
        if ( DSMLTrace.isWarningTraceEnabled() ) {
            DSMLTrace.logWarning( DSMLTrace.NONE, CLASS, "warning(SAXParseException)", 
							  	"Warning at file: " + warning.getSystemId() );
		    DSMLTrace.logWarning( DSMLTrace.NONE, CLASS, "warning(SAXParseException)", 
							  	"   Line: " + warning.getLineNumber() );
		    DSMLTrace.logWarning( DSMLTrace.NONE, CLASS, "warning(SAXParseException)", 
							  	"   Column: " + warning.getColumnNumber() );
		    DSMLTrace.logWarning( DSMLTrace.NONE, CLASS, "warning(SAXParseException)", 
						  		warning.getMessage() );
			DSMLTrace.logWarning( DSMLTrace.NONE, CLASS, "warning(SAXParseException)", warning );
        }

        if ( DSMLTrace.isDiagnosticTraceEnabled() )
            DSMLTrace.logDiagnostic( DSMLTrace.EXIT, CLASS, "warning(SAXParseException)" );

		throw warning;
		
    } // warning(SAXParseException)

} // class SSLConfigSchemaValidate
