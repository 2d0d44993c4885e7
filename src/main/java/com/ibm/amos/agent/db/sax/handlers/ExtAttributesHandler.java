package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.DBObject;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse extended attributes of resources in XML data.
 * 
 * 
 */
public class ExtAttributesHandler extends SAXElementHandler {
    private static final String ExtAttributesHandler_java_sourceCodeID = "$Id: @(#)71  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/ExtAttributesHandler.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:38 @(#) $";

    public ExtAttributesHandler() {
        super();
    }

    /**
     * Holds name and value while both sub-elements are read, since the parent gets the pair only
     * when the element closes.
     */
    private static class ExtAttrState {
        public String name;
        public String value;
    }

    // Return our new collector object
    public Object doStartElement(SAXParsingContext context,
                                 String localName, Attributes attributes)
            throws SAXException {
        // The collector becomes the current object, which keeps the real owner reachable as the
        // parent.
        return new ExtAttrState();
    }

    // Collect the subelement and its text
    public void doStartSubElement(SAXParsingContext context,
            String localName, Attributes attributes) throws SAXException {

        if (localName.equals("name") || localName.equals("value"))
            return;

        throw new IllegalStateException("Unexpected element " + localName
                + " found in extended attributes");
    }

    // We've closed the element, so the attribute pair is added to the
    // parent object's extended attributes
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {

        // A missing name or value sub-element leaves that field null when it is passed to
        // addExtAttribute, and a repeated one keeps the last value.
        ExtAttrState eas = (ExtAttrState) context.getCurrentObject();

        // The enclosing object must be a DBObject, or the cast fails.
        DBObject obj = (DBObject) context.getCurrentObjectsParent();
        obj.addExtAttribute(eas.name, eas.value);

        // return the collector object to make sure the context is reset
        // to the parent object.
        return eas;
    }

    // associate the element text with the correct field
    public void doEndSubElement(SAXParsingContext context, String localName)
            throws SAXException {
        ExtAttrState eas = (ExtAttrState) context.getCurrentObject();
        if (localName.equals("name"))
            eas.name = _text;
        else if (localName.equals("value"))
            eas.value = _text;
    }
}
