/*
 * Runs SAX parsing with this object as both content handler and error handler. A stack of handlers
 * sends each element either to a newly matched handler or, when the factory has no mapping for it,
 * to the handler on top of the stack as a sub-element. All handlers share one SAXParsingContext
 * that is created at the start of each document, and at the end its root object is taken as the
 * resulting Policy. Any schema error, schema warning or other failure stops the parse, is logged,
 * and makes parse return null. The stack and the result are kept in instance fields, so one
 * instance must not parse two documents at once.
 */
package com.ibm.amos.agent.db;

import com.ibm.amos.agent.db.sax.HandlerMappingException;
import com.ibm.amos.agent.db.sax.SAXDynamicElementHandlerFactory;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a schema-validated policy document, delegating each element to the
 * handler configured for it, and yields the resulting Policy.
 */
public class RPDBParser extends DefaultHandler {
    private static final String RPDBParser_java_sourceCodeID =
        "$Id: @(#)87  1.1 src/oss/java/classes/com/ibm/amos/agent/db/RPDBParser.java, oss.agent, ossagent600, 080811a 08/08/05 01:37:08 @(#) $";

    private SAXDynamicElementHandlerFactory _handlerFactory;

    private SAXParsingContext _context = null;

    private Policy _parsedPolicy = null;

    private SAXParserFactory _factory = null;

    /**
     * The top of the stack is index 0; pushes and pops both happen at the front.
     */
    private List<SAXElementHandler> _handlerStack = new LinkedList<SAXElementHandler>();

    private Schema _schema = null;

    private Logger _messageLogger;

    public RPDBParser(Logger logger, String handlerConfigPath) throws HandlerMappingException, SAXException {
        super();
        _messageLogger = logger;
        _handlerFactory = new SAXDynamicElementHandlerFactory(handlerConfigPath);
        _factory = SAXParserFactory.newInstance();
        // policy documents never need external entities
        try {
            // If these features cannot be set, the failure is logged as a warning and construction
            // carries on.
            _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            _messageLogger.warning(e.toString());
        }
        SchemaFactory schemafactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // Errors found while compiling the schema go to this class's error methods, which rethrow
        // them, so a malformed schema makes the constructor throw a SAXException.
        schemafactory.setErrorHandler(this);
        // Loads the schema by name from the root of the classpath. An IOException is only logged
        // and leaves _schema null, and setSchema(null) then leaves the parser without schema
        // validation.
        try (InputStream policySchemaStream = this.getClass().getResourceAsStream("/" + PolicyConstants.POLICYSCHEMA)) {
            _schema = schemafactory.newSchema(new StreamSource(policySchemaStream));
        } catch (IOException e) {
            _messageLogger.warning(e.toString());
        }
        _factory.setNamespaceAware(true);
        _factory.setSchema(_schema);
    }

    public Policy parse(File xmlFile) {
        try {
            // Each call builds a new SAXParser from the shared factory. Throwable is caught so
            // that exceptions and errors from handlers also yield null instead of propagating.
            _factory.newSAXParser().parse(xmlFile, this);
        } catch (Throwable t) {
            _messageLogger.warning(t.toString());
            return null;
        }
        // Set by endDocument; stays null if the document produced no root object.
        return _parsedPolicy;
    }

    public Policy parse(InputStream xmlStream) {
        try {
            _factory.newSAXParser().parse(xmlStream, this);
        } catch (Throwable t) {
            _messageLogger.warning(t.toString());
            return null;
        }
        return _parsedPolicy;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        _context = new SAXParsingContext();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Elements are looked up by namespace URI and local name. A mapped element opens a new
        // handler scope, an unmapped element goes to the innermost open handler, and an unmapped
        // outermost element fails the parse.
        SAXElementHandler handler = _handlerFactory.getHandler(uri, localName);
        if (handler == null) {
            // no handler for this element, delegate to the current one
            if (_handlerStack.size() == 0) {
                throw new SAXException(MessageCatalog.formatMessage(pdopmidx.opm_m_handler_mapping_not_found, localName));
            }
            SAXElementHandler currentHandler = _handlerStack.get(0);
            currentHandler.startSubElement(_context, uri, localName, qName, attributes);
        } else {
            // push handler on the stack.
            _handlerStack.add(0, handler);
            handler.startElement(_context, uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Uses the same lookup as startElement to decide whether to pop, so each mapped element's
        // push and pop stay paired.
        SAXElementHandler handler = _handlerFactory.getHandler(uri, localName);
        if (handler != null) {
            handler.endElement(_context, uri, localName, qName);
            // pop the stack.
            _handlerStack.remove(0);
        } else {
            if (_handlerStack.size() == 0) {
                throw new SAXException(MessageCatalog.formatMessage(pdopmidx.opm_m_handler_mapping_not_found, localName));
            }
            SAXElementHandler currentHandler = _handlerStack.get(0);
            currentHandler.endSubElement(_context, uri, localName, qName);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // The cast assumes the handlers left a Policy as the root object; anything else throws
        // ClassCastException, which parse catches and turns into a null result.
        _parsedPolicy = (Policy) _context.getRootObject();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text that is empty after trimming, such as indentation between elements, is dropped, and
        // other text goes to the innermost handler. SAX may split one text node across several
        // calls, so a handler can receive it in pieces.
        String characters = new String(ch, start, length).trim();
        if (!characters.equals("")) {
            SAXElementHandler currentHandler = _handlerStack.get(0);
            currentHandler.characters(characters);
        }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // Every error and warning is rethrown, so schema violations and even warnings stop the
        // parse.
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        throw e;
    }
}
