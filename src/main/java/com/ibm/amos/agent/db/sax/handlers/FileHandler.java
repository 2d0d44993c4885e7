package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.resources.File;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse filesystem resource definitions in XML data.
 * 
 * 
 */
public class FileHandler extends SAXElementHandler {
    private static final String FileHandler_java_sourceCodeID = "$Id: @(#)72  1.4 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/FileHandler.java, oss.agent, ossagent600, 080714a 08/06/19 21:49:59 @(#) $";

    // Return our new object which will be added to the top of the
    // context's stack.
    public Object doStartElement(SAXParsingContext context, String localName,
            Attributes attributes) throws SAXException {

        // Attributes.getValue returns null for an absent source. The key is set later from the
        // filepath text.
        File file = new File();
        file.setSource(attributes.getValue("source"));
        return file;
    }

    // We're interested in filepath, which is
    // encoded in element text
    public void doStartSubElement(SAXParsingContext context, String localName,
            Attributes attributes) throws SAXException {

        // Only filepath is allowed inside a file element.
        if (localName.equals("filepath")) {
            return;
        }

        throw new IllegalStateException("Unexpected element " + localName
                + " inside file");
    }

    // We've closed the element, so the file resource is added to the parent policy
    public Object doEndElement(SAXParsingContext context, String localName)
            throws SAXException {

        // The enclosing object must be a Policy. The file is added only after its filepath has set
        // the key.
        File file = (File) context.getCurrentObject();
        ((Policy) context.getCurrentObjectsParent()).add(file);
        return file;
    }

    // the collected element text of a filepath sub-element is the file's key.
    public void doEndSubElement(SAXParsingContext context, String localName)
            throws SAXException {
        File file = (File) context.getCurrentObject();
        // Without a filepath sub-element, the key is not set here. A repeated filepath keeps the
        // last one.
        if (localName.equals("filepath")) {
            file.setKey(_text);
        }
    }
}
