package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.resources.AuditAttachable;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse an Audit reference attached to a resource in XML data.
 * 
 * 
 */
public class AttachedAuditHandler extends SAXElementHandler {
    private static final String AttachedAuditHandler_java_sourceCodeID = "$Id: @(#)84  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/AttachedAuditHandler.java, oss.agent, ossagent600, 080728a 08/07/23 20:05:04 @(#) $";

    public AttachedAuditHandler() {
        super();
    }

    // The Audit reference belongs to the current object, which must be
    // able to take an Audit; it is returned again as the object of interest.
    public Object doStartElement(SAXParsingContext context, String localName, Attributes attributes)
            throws SAXException {
        // The current object is returned again, so the context pushes it on top of itself and the
        // end pop leaves it current.
        Object currentObject = context.getCurrentObject();
        if (!(currentObject instanceof AuditAttachable))
            throw new IllegalStateException("Unexpected attached Audit ID on "
                    + currentObject.getClass().getName() + " object");
        return currentObject;
    }

    // We've closed the element.
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {
        AuditAttachable current = (AuditAttachable) context.getCurrentObject();
        // The text collected for the element is the Audit ID. Sub-elements are rejected by the
        // base class, so it is plain element text.
        current.setAuditID(_text);
        return current;
    }
}
