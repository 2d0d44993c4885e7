/*
 * Creates the Policy object that the rule and user handlers later add themselves to, taking its
 * serial number from the element's serial attribute.
 */
package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles Policy records.
 *
 */
public class PolicyHandler extends SAXElementHandler {

	private static final String Handler_java_sourceCodeID = "$Id: @(#)77  1.3 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/PolicyHandler.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:39 @(#) $";

	public PolicyHandler() {
	}

	@Override
	public Object doStartElement(SAXParsingContext context, String elementName, Attributes attributes)
			throws SAXException {
			Policy p = new Policy();
			try {
				// Integer.parseInt throws NumberFormatException for a missing attribute (null) or
				// text such as "12a". That is rethrown as a SAXException carrying a catalog
				// message with the parse error text.
				p.setSerial(Integer.parseInt(attributes.getValue("serial")));
			} catch (NumberFormatException nfe) {
				throw new SAXException(MessageCatalog.formatMessage(pdopmidx.opm_s_policy_serial_error,nfe.getMessage()));
			}

		return p;
	}

	@Override
	public Object doEndElement(SAXParsingContext context, String elementName) throws SAXException {
			// Returns null and attaches the Policy to nothing, since it is the parent that child
			// handlers add to.
			return null;
	}
}
