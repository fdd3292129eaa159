/*
 * Holds one DSML searchResultEntry: a DN and an ordered list of DsmlAttr values. The element
 * constructor reads every attr element through DsmlAttr and takes the dn attribute through setDN,
 * then throws if the class requirements fail. toElement writes the attributes back as attr
 * children and the DN as the dn attribute, using the same names the constructor reads, so a
 * written element can be parsed again. A default-constructed entry has no DN and produces no
 * element until setDN is called.
 */
package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchResultEntry extends BatchMessage
{
   private static final String CLASS = "SearchResultEntry";

   private static final String ELEM_DSMLATTR = "attr";
   /**
    * DsmlAttr values in the order added; the getter returns this live list.
    */
   private Vector m_dsmlAttrs = new Vector();  // may not be null

   private static final String ATTR_DN  = "dn";
   /**
    * Null only until setDN is first called; afterwards it is a string, possibly empty.
    */
   private String m_dn = null; //dn of the entry

public SearchResultEntry()
{
   super(SEARCH_RESULT_ENTRY);

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
   }
}

/**
 * Creates a SearchResultEntry DSML message from the element.
 */
public SearchResultEntry(Element elem) throws DsmlIllegalArgumentException
{
   super(SEARCH_RESULT_ENTRY, elem);

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");
   }

   // Matches attr elements at any depth in document order; a DsmlAttr constructor exception ends
   // this constructor.
   NodeList nlist = elem.getElementsByTagName(ELEM_DSMLATTR);
   if (nlist != null)
   {
      for (int j=0, jMax=nlist.getLength(); j < jMax; j++)
      {
         setDsmlAttribute(new DsmlAttr((Element)nlist.item(j)));
      }
   }

   // DOM getAttribute gives an empty string when the attribute is absent, so a missing dn becomes
   // an empty DN.
   setDN(elem.getAttribute(ATTR_DN)); //this is required

   // Fails only when m_dn is still null.
   if (!isClassRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
      }
      throw new DsmlIllegalArgumentException("SEARCHRESENTRY_NOT_REQUIRED_SET");
   }
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
   }
}

//required
public String getDN()
{
   return m_dn;
}

public Vector getDsmlAttributes()
{
   return m_dsmlAttrs;
}

//returns true if all class required fields are set otherwise false
private boolean isClassRequiredSet()
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
   }

   boolean rc = true;
   // An empty DN passes; only null fails.
   if (m_dn == null)
   {
      rc = false;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning "+rc);
   }
   return rc;
}

//returns true if super class required fields are set and DN has been set
@Override
public boolean isRequiredSet()
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
   }

   // Both the base-class check and the DN check must hold for true.
   boolean rc = super.isRequiredSet();
   if (rc && isClassRequiredSet())
   {
      rc = true;
   }
   else
   {
      rc = false;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isRequiredSet()", "returning "+rc);
   }

   return rc;
}

//required, may be empty string, null is stored as empty string; always returns false
public boolean setDN(String dn)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setDN(String)");
   }

   // Mapping null to an empty string keeps m_dn non-null after any call, so the required check
   // passes from then on.
   m_dn = (dn == null) ? "" : dn;
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setDN(String)", "returning false");
   }
   return false;
}

//returns true if successful, otherwise false
public boolean setDsmlAttribute(DsmlAttr dattr)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setDsmlAttribute(DsmlAttr)");
   }

   // Null is ignored and returns false; for any other value Vector.add appends and returns true.
   if (dattr != null)
   {
      boolean rc = m_dsmlAttrs.add(dattr);
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setDsmlAttribute(DsmlAttr)", "returning "+rc);
      }
      return rc;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setDsmlAttribute(DsmlAttr)", "returning false");
   }
   return false;
}

//returns searchResultEntry DSML message
@Override
public Element toElement(Document doc)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
   }

   // Without a DN no element is produced and the caller gets null.
   if (!isRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
      }
      return null;
   }

   Element elem = super.toElement(doc);
   Enumeration attrs = m_dsmlAttrs.elements();
   while (attrs.hasMoreElements())
   {
      // Each attribute is written under the name attr, the same name the element constructor
      // searches for.
      elem.appendChild(((DsmlAttr)attrs.nextElement()).toElement(doc,ELEM_DSMLATTR));
   }

   // The DN is set after the children are appended; in DOM this order does not change the result.
   elem.setAttribute(ATTR_DN, (m_dn == null) ? "" : m_dn);

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
   }
   return elem;
}
} //end class
