package com.ibm.amos.agent.db.sax;

import com.ibm.amos.agent.util.ObviousEntityResolver;
import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the dynamic element handler mapping file, and creates handler classes
 * on request.
 * 
 * 
 */
public class SAXDynamicElementHandlerFactory {
    private static final String SAXDynamicElementHandler_java_sourceCodeID = "$Id: @(#)65  1.4 src/oss/java/classes/com/ibm/amos/agent/db/sax/SAXDynamicElementHandlerFactory.java, oss.agent, ossagent600, 080714a 08/06/02 20:55:25 @(#) $";
    /**
     * Keyed by namespace + "_" + element. One handler instance serves every occurrence of its
     * element type, so handlers keep per-element state only in fields that are reset at each
     * start.
     */
    private Map<String, SAXElementHandler> _handlers;

    /**
     * Fails on a null or empty file name, an unparsable file, a wrong root tag, a malformed entry,
     * or a handler class that cannot be created. It never yields a partly built factory.
     */
    public SAXDynamicElementHandlerFactory(String mappingFile)
            throws HandlerMappingException {
        super();
        _handlers = new HashMap<String, SAXElementHandler>();

        if (mappingFile == null || mappingFile.equals("")) {
            throw new HandlerMappingException(pdopmidx.opm_s_xml_handler_mapping_file_error);
        }

        Document mDOM = checkFormat(mappingFile);

        // Any other root tag is rejected. A correct root with no handler entries gives a factory
        // whose getHandler always returns null.
        if (!mDOM.getDocumentElement().getTagName().equals("handlermappings")) {
            throw new HandlerMappingException(pdopmidx.opm_s_xml_handler_missing_data);
        }

        // Walk through the handler mapping file and create mappings
        NodeList handlerEntries = mDOM.getElementsByTagName("handler");
        // getElementsByTagName matches descendants at any depth, not only direct children.
        for (int handlerIndex = 0; handlerIndex < handlerEntries.getLength(); handlerIndex++) {
            Element handlerElement = (Element) handlerEntries.item(handlerIndex);
            NodeList namespaceElements = handlerElement.getElementsByTagName("namespace");
            NodeList elementElements = handlerElement.getElementsByTagName("element");
            NodeList classElements = handlerElement.getElementsByTagName("class");

            //only one entry in each element
            if (namespaceElements.getLength() != 1 || elementElements.getLength() != 1
                    || classElements.getLength() != 1) {
                // Each handler entry needs exactly one namespace, one element and one class child.
                // A missing or repeated one fails the whole load.
                throw new HandlerMappingException(pdopmidx.opm_s_xml_handler_format_error);
            }

            // Text content is taken as is, without trimming, so surrounding whitespace becomes
            // part of the key or class name.
            String namespaceText = ((Element) namespaceElements.item(0)).getTextContent();
            String elementText = ((Element) elementElements.item(0)).getTextContent();
            // For example, namespace "urn:a" and element "acl" give the key "urn:a_acl".
            // getHandler must build keys the same way.
            String key = namespaceText + "_" + elementText;
            String className = ((Element) classElements.item(0)).getTextContent();

            try {
                // The class needs a public no-argument constructor and must extend
                // SAXElementHandler. A failed cast surfaces here like a failed load.
                SAXElementHandler handler = (SAXElementHandler) Class.forName(className).newInstance();
                // A later entry with the same key replaces an earlier one.
                _handlers.put(key, handler);
            } catch (Throwable t) {
                throw new HandlerMappingException(
                        pdopmidx.opm_m_xml_handler_mapping_failed, new Object[] {className, t.getMessage()});
            }
        }

    }

    /**
     * Retrieve the handler for the XML tags associated with the
     * specified namespace and element type, as created from the
     * handler mappings file.
     * 
     * @param namespace
     *            XML namespace
     * @param element
     *            XML element type
     * @return Handler for this XML element, or null if none is mapped
     */
    public SAXElementHandler getHandler(String namespace, String element) {
        // A null namespace or element is concatenated as the text "null", so the lookup normally
        // finds nothing and returns null.
        String key = namespace + "_" + element;
        return _handlers.get(key);
    }

    /**
     * Confirms that the mappings file is a valid and well-formed XML document
     * If the handler mappings file cannot be parsed into a usable
     * <code>Document</code>, an error is thrown.
     */
    private Document checkFormat(String mappingFile)
            throws HandlerMappingException {
        Document doc = null;

        try {
            // Create a factory for a builder for document trees
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Now, of course, we need to get one of those builders
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setEntityResolver(new ObviousEntityResolver());
            // Look up the handler mappings file, falling back to the classpath
            if (new File(mappingFile).exists()) {
                // A file that exists on disk takes precedence over a classpath resource of the
                // same name.
                doc = builder.parse(mappingFile);
            } else {
                // The leading "/" resolves the name from the classpath root, not relative to this
                // package. If the resource is missing, the stream is null and parse throws, which
                // is reported below.
                doc = builder.parse(this.getClass().getResourceAsStream("/"
                        + mappingFile));
            }
        } catch (Exception e) {
            // Parser configuration, I/O and parse errors all collapse into one message id that
            // carries only the cause's message.
            throw new HandlerMappingException(
                    pdopmidx.opm_m_xml_handler_parse_error,
                    new Object[] {e.getMessage()});
        }

        return doc;
    }
}
