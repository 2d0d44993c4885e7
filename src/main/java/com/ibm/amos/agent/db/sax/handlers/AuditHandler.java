package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.rules.Audit;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse Audit definitions in XML data.
 * 
 * 
 */
public class AuditHandler extends SAXElementHandler {
    private static final String AuditHandler_java_sourceCodeID = "$Id: @(#)83  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/AuditHandler.java, oss.agent, ossagent600, 080728a 08/07/23 19:45:41 @(#) $";

    public AuditHandler() {
        super();
    }

    // Create our new Audit object.
    public Object doStartElement(SAXParsingContext context, String localName, Attributes attributes)
            throws SAXException {
        // Attributes.getValue returns null for an absent attribute, so the id or source may be
        // null.
        return new Audit(attributes.getValue("id"), attributes.getValue("source"));
    }

    // Only level sub-elements are allowed.
    public void doStartSubElement(SAXParsingContext context, String localName,
            Attributes attributes) {
        // Any number of level sub-elements may appear. Each one adds a level.
        if (localName.equals("level"))
            return;
        throw new IllegalStateException("Unexpected element " + localName
                + " found in ACLEntry");
    }

    // The collected element text is a new level string.
    public void doEndSubElement(SAXParsingContext context, String localName)
            throws SAXException {
        Audit audit = (Audit)context.getCurrentObject();
        // Levels are added in document order, and an empty level element adds an empty string.
        audit.addLevel(_text);
    }

    // We've closed the element, so the Audit is added to the parent policy.
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {
        // The enclosing object must be a Policy. The Audit is added only after all its levels are
        // collected.
        Audit audit = (Audit) context.getCurrentObject();
        ((Policy) context.getCurrentObjectsParent()).add(audit);

        return audit;
    }
}
