package com.ibm.ldap.dsml;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * DSML attribute value container. A value must contain a string or
 * byte array value:<br><code>&lt;value&gt;</code><i>string</i><code>&lt;/value&gt;</code>.
 */
public class DsmlValue {
	private static final String CLASS = "DsmlValue";
	// <string attributeName='surname'>
	//    <value>Doe</value>
	private static final String ATTR_TYPE = "type";
	// Attributes
	private String m_value = null;
	
	// binary value is supported
	// <attr name='jpegPhoto'>
	//   <value xsi:type='base64Binary'>05580D4A908C24BAAD...674B10AB4A98F05B</value>
	private static final String ATTR_BASE64 = "base64Binary";
	// Attributes
	private byte[] m_binary = null;

	//------------------------------------------------------------------------
	// DSMLValue
	// Methods
	//------------------------------------------------------------------------

	/**
	 * DsmlValue constructor
	 */
	public DsmlValue() {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
		}
		return;
	}

	/**
	 * DsmlValue constructor
	 * @param v Byte value.
	 */
	public DsmlValue(byte[] v) {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(byte[])");
		}
		setBytes(v);
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(byte[])");
		}
		return;
	}

	/**
	 * DsmlValue constructor
	 * @param v String value.
	 */
	public DsmlValue(String v) {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(String)");
		}
		setValue(v);
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(String)");
		}
		return;
	}

	/**
	 * DsmlValue constructor
	 * @param e DsmlValue element
	 * @throws DsmlIllegalArgumentException
	 */
	public DsmlValue(Element e) throws DsmlIllegalArgumentException {
		String attrBase64 = null;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");
		}

		// Check for the binary base64 attribute true?
		attrBase64 = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", ATTR_TYPE);
		if ((attrBase64 != null) && (attrBase64.length() > 0) && 
			(attrBase64.endsWith(ATTR_BASE64))) {
			e.normalize();
			if (e.getFirstChild() != null) {
				setBase64(e.getFirstChild().getNodeValue());
			} else {
				setBase64("");
			}
		} else {
			e.normalize(); // Need to normalize because the parser sometimes allows two nodes here.
			if(e.getFirstChild() != null) {
				setValue(e.getFirstChild().getNodeValue());
			} else {
				setValue("");
			}
		}
		
		if (!isClassRequiredSet()) {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
			}
		    throw new DsmlIllegalArgumentException("DSMLVALUE_NOT_REQUIRED_SET");
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
		}
		return;
	}

	/** 
	 * Returns the binary base64 value
	 * @return binary base64 value as a string or null if the byte[] is null.
	 */
	public String getBase64() {
		String base64 = null;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getBase64()");
		}
		
		if (m_binary != null) {
			base64 = Base64.encode(m_binary);
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getBase64()", "returning " + base64);
		}
		return base64;
	}

	/** 
	 * Returns the binary value
	 * @return binary value (could be null if the value is a string)
	 */
	protected byte[] getBytes() {
		return m_binary;
	}
	
	/** 
	 * Returns the string value
	 * @return String value (could be null if the value is a byte[])
	 */
	public String getValue() {
		return m_value;
	}

	/** 
	 * Returns the String or byte[] value
	 * @return String or byte[] value which ever is set
	 */
	public Object getValueObject() {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "getValueObject()");
		}
		
		if (getValue() != null) {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getValueObject()");
			}
			return getValue();
		} else {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "getValueObject()");
			}
			return getBytes();
		}
	}

	/**
	 * Determines if at least one value is set required to meet the DSML schema's value
	 * requirements. 
	 * @return true if at least one value object is set
	 */
	private boolean isClassRequiredSet() {
		boolean ret = true;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, ".isClassRequiredSet()");
		}
		
		// Determine is the DSML-defined requirement is met
		// At least one value must be set
		if ((m_value == null) && (m_binary == null)) {
			ret	= false;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning " + ret);
		}
		return ret;
	}

	/**
	 * Determines if enough values are set.
	 * @return true if required set
	 */
	public boolean isRequiredSet() {
		boolean ret = true;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
		}
		
		if (!ret || !isClassRequiredSet()) {
			ret = false;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()", "returning " + ret);
		}
		return ret;
	}

	/** 
	 * Sets the binary base64 value
	 * @param base64 base64 value 
 	 * @return true if at least one value object is set.
	 */
	public boolean setBase64(String base64) throws DsmlIllegalArgumentException {
		String ret = null;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setBase64(String)");
		}
	    
		try {
			if (base64 != null) {
				// Make sure we can decode the base64 string
				m_binary = Base64.decode(base64); // Save the decoded object
				
				if(m_binary == null) {
					throw new DsmlIllegalArgumentException("INPUT_IS_NOT_VALID_BASE64", base64);
				}
			}
			
			if (m_binary != null) {
				ret = "returning true";
				return true;
			} else {
				ret = "returning false";
				return false;
			}
		} finally {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setBase64(String)", ret);
			}
		}
	}

	/** 
	 * Sets the binary value
	 * @param v byte[] value 
 	 * @return true if at least one value object is set.
	 */
	protected boolean setBytes(byte[] v) {
		String ret = null;
		boolean result;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setBytes(byte[])");
		}
	    
		m_binary = v;
		
		if (m_binary != null) {
			ret = "returning true";
			result = true;
		} else {
			ret = "returning false";
			result = false;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setBytes(byte[])", ret);
		}
		return result;
	}

	/** 
	 * Sets the string value
	 * @param v String value 
 	 * @return true if the String value is not null.
	 */
	public boolean setValue(String v) {
		String ret = null;
		boolean result;
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setValue(String)");
		}
		
		if (v != null) {
			m_value = v;
			ret = "returning true";
			result = true;
		} else {
			ret = "returning false";
			result = false;
		}
		
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setValue(String)", ret);
		}
		return result;
	}

	/**
	 * Converts DSMLValue object into an XML element. Binary value is 
	 * base64 encoded.
	 * @param doc DOM Document
	 * @param entryElement DSMLValue XML element
	 * @return XML element or null if no children could be added #isRequired set
	 */
	public Element toElement(Document doc, Element entryElement) {
		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document, Element)");
		}

		if (!isRequiredSet()) {
			if(DSMLTrace.isDiagnosticTraceEnabled()) {
				DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, ".toElement(Document, Element)", "returning null");
			}
			return null;
		}
		
		// Set the message node 
		Text tNode = null;

	
		// if binary then base64 encoded
		if (m_binary != null) {
			// add the 'xsi:type' attribute and encoded node value
			entryElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:" + ATTR_TYPE, "xsd:" + ATTR_BASE64);
			tNode = doc.createTextNode(getBase64());
		} else {
			// add the node value
			tNode = doc.createTextNode(m_value);
		}
		entryElement.appendChild(tNode);

		if(DSMLTrace.isDiagnosticTraceEnabled()) {
			DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document, Element)");
		}
		return entryElement;
	}
}
