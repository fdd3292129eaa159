/*
 * Holds one DSML searchResultReference: an ordered list of reference URIs, at least one of which
 * is required. The element constructor reads the text of every ref element into that list through
 * setReferenceURI and throws when a ref has no text value or when none is found. toElement writes
 * each URI as its own ref element with a single text node, the form the constructor reads back.
 * The getter returns the live list, so callers can change what is written.
 */
package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchResultReference extends BatchMessage
{
   private static final String CLASS = "SearchResultReference";

   private static final String ELEM_REF = "ref";
   /**
    * URI strings in the order added; must hold at least one for the object to be complete.
    */
   private Vector m_refURIs = new Vector(); //may not be null

public SearchResultReference()
{
   super(SEARCH_RESULT_REFERENCE);

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
   }
}

/**
 * Creates a SearchResultReference DSML message from the element.
 */
public SearchResultReference(Element elem) throws DsmlIllegalArgumentException
{
   super(SEARCH_RESULT_REFERENCE, elem);

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");
   }

   // Matches ref elements at any depth in document order.
   NodeList nlist = elem.getElementsByTagName(ELEM_REF);
   if (nlist != null)
   {
      for (int j=0, jMax=nlist.getLength(); j < jMax; j++)
      {
         Element ref = (Element)nlist.item(j);
         // normalize merges adjacent text nodes, so text held as two nodes "a" and "b" is read as
         // "ab" from the first child.
         ref.normalize();
         Node text = ref.getFirstChild();
         // An empty ref has no first child, and an element child has a null node value under DOM,
         // so either case passes null, which setReferenceURI rejects, and parsing fails.
         if (!setReferenceURI(text == null ? null : text.getNodeValue())) //this is required so we know there is at least one
         {
            if (DSMLTrace.isDiagnosticTraceEnabled())
            {
               DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
            }
            throw new DsmlIllegalArgumentException("SEARCHRESREF_ILLEGAL_REFURI");
         }
      }
   }

   // Reached with an empty list only when no ref element exists at all.
   if (!isClassRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
      }
      throw new DsmlIllegalArgumentException("SEARCHRESREF_NOT_REQUIRED_SET");
   }
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
   }
}

//required
public Vector getReferenceURIs()
{
   return m_refURIs;
}

//returns true if all class required fields are set otherwise false
private boolean isClassRequiredSet()
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
   }

   boolean rc = true;
   // One URI is enough; empty strings count.
   if (m_refURIs.isEmpty())
   {
      rc = false;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning "+rc);
   }
   return rc;
}

//returns true if super class required fields are set and one reference URI has been set
@Override
public boolean isRequiredSet()
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
   }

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

//required, returns true if successful, otherwise false
public boolean setReferenceURI(String uri)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setReferenceURI(String)");
   }

   // Null is rejected and returns false; duplicates are appended.
   if (uri != null)
   {
      boolean rc = m_refURIs.add(uri);
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setReferenceURI(String)", "returning "+rc);
      }
      return rc;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setReferenceURI(String)", "returning false");
   }
   return false;
}

//returns searchResultReference DSML message
@Override
public Element toElement(Document doc)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
   }

   // Returns null while the list is empty.
   if (!isRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
      }
      return null;
   }

   Element elem = super.toElement(doc);

   Enumeration uris = m_refURIs.elements();
   while (uris.hasMoreElements())
   {
      // Each URI gets a fresh ref element holding a single text node.
      Element uri = doc.createElement(ELEM_REF);
      uri.appendChild(doc.createTextNode((String)uris.nextElement()));
      elem.appendChild(uri);
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
   }
   return elem;
}
} //end class
