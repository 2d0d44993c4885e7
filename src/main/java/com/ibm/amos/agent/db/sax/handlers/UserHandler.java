/*
 * Builds a User from its XML element while SAX parsing. The start tag creates it from the id and
 * source attributes, and the end tag adds it to the enclosing Policy. The context must therefore
 * hold the User as current object and a Policy as its parent.
 */
package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.resources.User;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles User records.
 *
 */
public class UserHandler extends SAXElementHandler {

	private static final String UserHandler_java_sourceCodeID = "$Id: @(#)78  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/UserHandler.java, oss.agent, ossagent600, 080728a 08/07/23 00:05:08 @(#) $";

	public UserHandler() {
	}

	@Override
	public Object doStartElement(SAXParsingContext context, String elementName, Attributes attributes)
	throws SAXException {
		// A missing id or source attribute is passed on as null.
		return new User(attributes.getValue("id"), attributes.getValue("source"));
	}

	@Override
	public Object doEndElement(SAXParsingContext context, String elementName) throws SAXException {
		User u = (User) context.getCurrentObject();
		// A parent that is not a Policy makes this cast throw ClassCastException.
		Policy p = (Policy) context.getCurrentObjectsParent();
		p.add(u);
		return u;
	}
}
