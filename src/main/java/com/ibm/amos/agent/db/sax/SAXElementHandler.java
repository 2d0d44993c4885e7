package com.ibm.amos.agent.db.sax;

import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Provides an abstract class for handling individual element types. Unknown
 * namespaces and elements are mapped dynamically to handlers configured via
 * a handler mappings file.
 * 
 * 
 */
public abstract class SAXElementHandler {
    private static final String SAXElementHandler_java_sourceCodeID = "$Id: @(#)66  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/SAXElementHandler.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:37 @(#) $";

    // content of the current SAX element
    protected String _text;

    /**
     * _text is never null, so subclasses may read it even for an element with no content.
     */
    public SAXElementHandler() {
        _text = "";
    }

    // SAX handler method called when a new element starts. If an
    // object is returned, it is assumed to be the object which is
    // being parsed and is added to the context. doStartElement is called
    // before the new object is added to the context, so
    // context.getCurrentObject() will return the object's parent.
    public void startElement(SAXParsingContext context, String namespaceURI,
                             String localName, String qnameName,
                             Attributes attributes) throws SAXException {
        // Text is cleared at each start so one shared handler instance does not carry text over
        // from an earlier element.
        _text = "";
        // Returning null means nothing is pushed, and then doEndElement must also return null to
        // keep the context's stack balanced.
        Object parsedObject = doStartElement(context, localName, attributes);
        if (parsedObject != null) {
            context.startObject(parsedObject);
        }
    }

    // SAX handler method called when a new subelement starts. A subelement
    // is an XML element which occurs inside a parsed element, but does
    // not represent a new object of interest.
    public void startSubElement(SAXParsingContext context,
                                String namespaceURI, String localName,
                                String qnameName, Attributes attributes)
            throws SAXException {
        // After a sub-element ends, _text still holds its text until the next start, which is when
        // doEndSubElement reads it.
        _text = "";
        doStartSubElement(context, localName, attributes);
    }

    // SAX handler method called when the current element ends. If doEndElement
    // returns non-null, endObject() is called after endElement() and the
    // parsing context is reset to the parent object.
    public boolean endElement(SAXParsingContext context,
                              String namespaceURI, String localName,
                              String qnameName) throws SAXException {
        // Returns true only when an object was popped. A non-null result without a matching push
        // would pop the wrong object or an empty stack.
        if (doEndElement(context, localName) != null) {
            context.endObject();
            return true;
        } else
            return false;
    }

    // SAX handler method called when the current subelement ends.
    public void endSubElement(SAXParsingContext context,
                              String namespaceURI, String localName,
                              String qnameName) throws SAXException {
        doEndSubElement(context, localName);
    }

    // SAX handler method which collects the element's content.
    public void characters(String newText) {
        // Only tabs and newlines are dropped, not spaces or carriage returns. For example,
        // "\n\tadmin \n" becomes "admin ".
        newText = newText.replace("\t", "");
        newText = newText.replace("\n", "");
        // SAX may deliver one text node in several chunks, so the pieces are appended, not
        // replaced.
        _text += newText;
    }

    // Handles element start. The return value will be pushed onto the
    // context's object stack
    public abstract Object doStartElement(SAXParsingContext context,
                                          String localName,
                                          Attributes attributes)
            throws SAXException;

    // Handles sub-element start. The object must hold a reference to the
    // context's current object in order to perform any required
    // collection of sub-elements.
    public void doStartSubElement(SAXParsingContext context,
                                  String localName, Attributes attributes)
            throws SAXException {
        // By default a handler accepts no sub-elements. Subclasses that expect them override this
        // and doEndSubElement.
        throw new SAXException(MessageCatalog.formatMessage(
                pdopmidx.opm_m_handler_mapping_not_found, localName));
    }

    // Handles element end. The element's object is the context's current
    // object and its accumulated characters are available in _text.
    public abstract Object doEndElement(SAXParsingContext context,
                                        String localName) throws SAXException;

    // Handles sub-element end. The object must hold a reference to the
    // context's current object in order to perform any required
    // collection of sub-elements.
    public void doEndSubElement(SAXParsingContext context, String localName)
            throws SAXException {
        // Reached only for a subclass that overrides the start method but not this one.
        throw new SAXException(MessageCatalog.formatMessage(
                pdopmidx.opm_m_handler_mapping_not_found, localName));
    }
}
