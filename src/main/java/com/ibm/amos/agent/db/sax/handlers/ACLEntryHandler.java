package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.rules.ACL;
import com.ibm.amos.agent.db.rules.ACLEntry;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse ACL Entries in XML definitions.
 * 
 * 
 */
public class ACLEntryHandler extends SAXElementHandler {
    private static final String ACLEntryHandler_java_sourceCodeID = "$Id: @(#)76  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/ACLEntryHandler.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:39 @(#) $";

    public ACLEntryHandler() {
        super();
    }

    // Return our new object which will be added to the top of the
    // context's stack
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {

        // The entry becomes the current object, so its sub-elements fill it and its parent, an
        // ACL, is reachable at the end.
        return new ACLEntry();
    }

    // We're interested in class, subject, and permissions. All are
    // encoded in element text
    public void doStartSubElement(SAXParsingContext context,
            String localName, Attributes attributes) {

        // Only these three sub-elements are allowed. Their values come from text collected in
        // doEndSubElement.
        if (localName.equals("class") || localName.equals("subject")
                || localName.equals("permissions")) {
            return;
        }

        // This is unchecked, so it leaves the SAX callbacks as a runtime exception, not a
        // SAXException.
        throw new IllegalStateException("Unexpected element " + localName
                + " found in ACLEntry");
    }

    // We've closed the element, so the context's current object
    // (the ACLEntry) should be inserted into its parent's acl list
    // and returned through the handler chain
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {

        // The parent must be an ACL, or the cast fails. Unset fields reach the ACL as they are.
        ACLEntry entry = (ACLEntry) context.getCurrentObject();
        ((ACL) context.getCurrentObjectsParent()).addACLEntry(entry);

        return entry;
    }

    // the collected element text belongs to either a class, subject,
    // or permissions value.
    public void doEndSubElement(SAXParsingContext context, String localName)
            throws SAXException {

        ACLEntry entry = (ACLEntry) context.getCurrentObject();
        // A repeated sub-element overwrites the earlier value.
        if (localName.equals("class"))
            entry.entryClass = _text;
        else if (localName.equals("subject"))
            entry.subject = _text;
        else if (localName.equals("permissions"))
            entry.permission = _text;
    }

}
