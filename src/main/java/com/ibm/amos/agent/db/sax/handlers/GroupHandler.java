package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.resources.Group;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse group definitions in XML data.
 * 
 * 
 */
public class GroupHandler extends SAXElementHandler {
    private static final String GroupHandler_java_sourceCodeID = "$Id: @(#)74  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/GroupHandler.java, oss.agent, ossagent600, 080728a 08/07/23 00:05:06 @(#) $";

    public GroupHandler() {
        super();
    }

    // Return our new object which will be added to the top of the
    // context's stack.
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {

    	// The id and source attributes are null when absent. The base class rejects any
    	// sub-element.
    	return new Group(attributes.getValue("id"), attributes.getValue("source"));
    }

    // We've closed the element, so the group resource is added to the parent policy
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {
        // The enclosing object must be a Policy, or the cast fails. The group is added when its
        // element closes.
        Group group = (Group) context.getCurrentObject();
        ((Policy) context.getCurrentObjectsParent()).add(group);
        return group;
    }

}
