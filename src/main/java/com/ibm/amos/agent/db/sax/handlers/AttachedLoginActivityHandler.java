package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.resources.LoginActivityAttachable;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler used to parse a Login Activity reference attached to a resource in XML data.
 * 
 *
 */
public class AttachedLoginActivityHandler extends SAXElementHandler {
	private static final String AttachedLoginActivityHandler_java_sourceCodeID = "$Id: @(#)84  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/AttachedLoginActivityHandler.java, oss.agent, ossagent600, 080825a 08/08/21 02:26:27 @(#) $";

	public AttachedLoginActivityHandler() {
		super();
	}

	// The Login Activity reference belongs to the current object, which must be
	// able to take one; it is returned again as the object of interest.
	public Object doStartElement(SAXParsingContext context, String localName, Attributes attributes)
			throws SAXException {
		// The current object is returned again, so the context pushes it on top of itself and the
		// end pop leaves it current.
		Object currentObject = context.getCurrentObject();
		if (!(currentObject instanceof LoginActivityAttachable))
			throw new IllegalStateException("Unexpected attached Login Activity ID on "
					+ currentObject.getClass().getName() + " object");
		return currentObject;
	}

	// We've closed the element.
	public Object doEndElement(SAXParsingContext context, String localName)
			throws SAXException {
		LoginActivityAttachable current = (LoginActivityAttachable) context.getCurrentObject();
		// The text collected for the element is the login activity ID. Sub-elements are rejected
		// by the base class, so it is plain text.
		current.setLoginID(_text);
		return current;
	}
}
