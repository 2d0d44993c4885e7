package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.resources.Global;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse Global definitions in XML data.
 * 
 * 
 */
public class GlobalHandler extends SAXElementHandler {
    private static final String GlobalHandler_java_sourceCodeID = "$Id: @(#)21  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/GlobalHandler.java, oss.agent, ossagent600, 080728a 08/07/22 20:42:01 @(#) $";

    public GlobalHandler() {
        super();
    }

    // Return our new object which will be added to the top of the
    // context's stack.
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {

    	// Only the source attribute is read, and it is null when absent. The base class rejects
    	// any sub-element.
    	return new Global(attributes.getValue("source"));
    }

    // We've closed the element, so the global resource is added to the parent policy
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {
        // The enclosing object must be a Policy, or the cast fails. The global is added when its
        // element closes.
        Global global = (Global) context.getCurrentObject();
        ((Policy) context.getCurrentObjectsParent()).add(global);
        return global;
    }

}
