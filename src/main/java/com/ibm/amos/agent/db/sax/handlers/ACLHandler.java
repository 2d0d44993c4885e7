package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.rules.ACL;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse ACL definitions in XML data.
 * 
 * 
 */
public class ACLHandler extends SAXElementHandler {
    private static final String ACLHandler_java_sourceCodeID = "$Id: @(#)68  1.3 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/ACLHandler.java, oss.agent, ossagent600, 080714a 08/06/19 21:49:59 @(#) $";

    public ACLHandler() {
        super();
    }

    // Return our new object which will be added to the top of the
    // context's stack.
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {
        ACL acl = new ACL();
        // Attributes.getValue returns null for an absent attribute, so the key or source may be
        // null.
        acl.setKey(attributes.getValue("id"));
        acl.setSource(attributes.getValue("source"));

        return acl;
    }

    // We've closed the element, so the ACL is added to the parent policy
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {

        // The enclosing object must be a Policy. The ACL is added only when its element closes,
        // after any entries have been attached to it.
        ACL acl = (ACL) context.getCurrentObject();
        ((Policy) context.getCurrentObjectsParent()).add(acl);
        return acl;
    }
}
