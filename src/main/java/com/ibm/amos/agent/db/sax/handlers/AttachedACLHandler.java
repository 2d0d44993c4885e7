package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.resources.ACLAttachable;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse an ACL reference attached to a resource in XML data.
 * 
 * 
 */
public class AttachedACLHandler extends SAXElementHandler {
    private static final String AttachedACLHandler_java_sourceCodeID = "$Id: @(#)69  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/AttachedACLHandler.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:38 @(#) $";

    public AttachedACLHandler() {
        super();
    }

    // The ACL reference belongs to the current object, which must be
    // able to take an ACL; it is returned again as the object of interest.
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {
        // The current object is returned again, so the context pushes it on top of itself and the
        // end pop leaves it current.
        Object currentObject = context.getCurrentObject();
        if (!(currentObject instanceof ACLAttachable))
            throw new IllegalStateException("Unexpected attached ACL ID on "
                    + currentObject.getClass().getName() + " object");
        return currentObject;
    }

    // We've closed the element.
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {
        ACLAttachable current = (ACLAttachable) context.getCurrentObject();
        // The text collected for the element is the ACL ID. Sub-elements are rejected by the base
        // class, so it is plain element text.
        current.setACLID(_text);
        return current;
    }
}
