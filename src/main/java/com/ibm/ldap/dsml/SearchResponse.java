/*
 * Holds a DSML searchResponse: any number of search result entries and result references plus one
 * required searchResultDone result. It is built either empty and filled through the setters, or
 * parsed from a DOM element, whose constructor fills the same fields through those setters and
 * then rejects input that lacks a done result. toElement writes the message back out as a DOM
 * element only when isRequiredSet holds, otherwise it returns null. The getters return the live
 * lists, so any change made to them also changes what toElement writes.
 */
package com.ibm.ldap.dsml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchResponse extends BatchMessage
{
   private static final String CLASS = "SearchResponse";

   /**
    * SearchResultEntry objects in the order they were added; never null, starts empty.
    */
   private Vector m_resultEntries = new Vector();

   /**
    * SearchResultReference objects in the order they were added; never null, starts empty.
    */
   private Vector m_resultRefs = new Vector();

   /**
    * Stays null until setSearchResultDone receives a non-null result; while null, isRequiredSet is
    * false and toElement returns null.
    */
   private LdapResult m_result = null;

/**
 * Creates an empty searchResponse DSML message.
 */
public SearchResponse()
{
   // Leaves m_result null, so this object cannot be turned into an element until
   // setSearchResultDone is called.
   super(SEARCH_RESPONSE);
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.BOTH, CLASS, "constructor()");
   }
}

/**
 * Creates a searchResponse DSML element message from the element.
 */
public SearchResponse(Element elem) throws DsmlIllegalArgumentException
{
   super(SEARCH_RESPONSE, elem);
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "constructor(Element)");
   }

   // getElementsByTagName matches descendants at any depth, in document order; each match is
   // parsed by the SearchResultEntry constructor, whose exception ends this constructor too.
   NodeList entryNodes = elem.getElementsByTagName(ELEMENT_NAMES[SEARCH_RESULT_ENTRY]);
   if (entryNodes != null)
   {
      for (int j=0, jMax=entryNodes.getLength(); j < jMax; j++)
      {
         setSearchResultEntry(new SearchResultEntry((Element)entryNodes.item(j)));
      }
   }

   // References are collected the same way as entries, into their own list.
   NodeList refNodes = elem.getElementsByTagName(ELEMENT_NAMES[SEARCH_RESULT_REFERENCE]);
   if (refNodes != null)
   {
      for (int k=0, kMax=refNodes.getLength(); k < kMax; k++)
      {
         setSearchResultReference(new SearchResultReference((Element)refNodes.item(k)));
      }
   }

   // Only the first done element found is used; any further ones are ignored.
   NodeList doneNodes = elem.getElementsByTagName(ELEMENT_NAMES[SEARCH_RESULT_DONE]);
   if (doneNodes != null && doneNodes.getLength() != 0)
   {
      setSearchResultDone(new LdapResult(SEARCH_RESULT_DONE, (Element)doneNodes.item(0)));
   }

   // Checked after all parsing, so an element with two entries and one reference but no done
   // element builds all three children and then throws.
   if (!isClassRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)", "Exception");
      }
      throw new DsmlIllegalArgumentException("SEARCHRESP_NOT_REQUIRED_SET");
   }
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "constructor(Element)");
   }
}

//this is required
public LdapResult getSearchResultDone()
{
   return m_result;
}

//this is optional
public Vector getSearchResultEntry()
{
   return m_resultEntries;
}

//this is optional
public Vector getSearchResultReference()
{
   return m_resultRefs;
}

//returns true if searchDone has been set otherwise false
private boolean isClassRequiredSet()
{
   // Only the done result is required; empty entry and reference lists still pass.
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isClassRequiredSet()");
   }

   boolean rc = true;
   if (m_result == null)
   {
      rc = false;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "isClassRequiredSet()", "returning "+rc);
   }

   return rc;
}

//returns true if super class required fields are set and searchDone has been set
@Override
public boolean isRequiredSet()
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "isRequiredSet()");
   }

   // Both the base-class check and this class's check must hold for true.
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

//this is required, returns true if successful, otherwise false
public boolean setSearchResultDone(LdapResult result)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setSearchResultDone(LdapResult)");
   }

   // A null result is rejected and any earlier result is kept.
   if (result != null)
   {
      m_result = result;
      // The given result is retagged as SEARCH_RESULT_DONE whatever type it was built with.
      m_result.setMsgType(SEARCH_RESULT_DONE);
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultDone(LdapResult)", "returning true");
      }
      return true;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultDone(LdapResult)", "returning false");
   }
   return false;
}

//this is optional, returns true if successful, otherwise false
public boolean setSearchResultEntry(SearchResultEntry entry)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setSearchResultEntry(SearchResultEntry)");
   }

   // Null is ignored and returns false; the same entry can be added twice, since Vector.add always
   // appends.
   if (entry != null)
   {
      boolean rc = m_resultEntries.add(entry);
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultEntry(SearchResultEntry)", "returning "+rc);
      }
      return rc;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultEntry(SearchResultEntry)", "returning false");
   }
   return false;
}

//this is optional, returns true if successful, otherwise false
public boolean setSearchResultReference(SearchResultReference ref)
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "setSearchResultReference(SearchResultEntry)");
   }

   // Same rules as setSearchResultEntry: null returns false, repeats are appended.
   if (ref != null)
   {
      boolean rc = m_resultRefs.add(ref);
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultReference(SearchResultEntry)", "returning "+rc);
      }
      return rc;
   }

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "setSearchResultReference(SearchResultEntry)", "returning false");
   }
   return false;
}

//returns searchResponse DSML element message
@Override
public Element toElement(Document doc )
{
   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.ENTER, CLASS, "toElement(Document)");
   }

   //cannot create a correct SearchResponse element
   if (!isRequiredSet())
   {
      if (DSMLTrace.isDiagnosticTraceEnabled())
      {
         DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)", "returning null");
      }
      return null;
   }

   // The element from the base class is the parent that every child below is appended to.
   Element elem = super.toElement(doc);

   //optional stuff
   Enumeration entries = m_resultEntries.elements();
   while (entries.hasMoreElements())
   {
      elem.appendChild(((SearchResultEntry)entries.nextElement()).toElement(doc));
   }

   Enumeration refs = m_resultRefs.elements();
   while (refs.hasMoreElements())
   {
      elem.appendChild(((SearchResultReference)refs.nextElement()).toElement(doc));
   }

   //required stuff
   elem.appendChild(m_result.toElement(doc));

   if (DSMLTrace.isDiagnosticTraceEnabled())
   {
      DSMLTrace.logDiagnostic(DSMLTrace.EXIT, CLASS, "toElement(Document)");
   }
   return elem;
}
} //end class
