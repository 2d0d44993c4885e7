/*
 * Builds a PasswordManagement rule from its XML element while SAX parsing. The start tag creates
 * the object from its id and source attributes. When a known child element closes, its text is
 * routed to the matching setter. The end tag adds the completed rule to the Policy that is the
 * current object's parent, so the parser context must nest this element directly under a Policy.
 */
package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.rules.PasswordManagement;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles PasswordManagement records.
 *
 */
public class PasswordManagementHandler extends SAXElementHandler {

	private static final String AuditHandler_java_sourceCodeID = "$Id: @(#)11  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/PasswordManagementHandler.java, oss.agent, ossagent600, 080825a 08/08/20 21:00:56 @(#) $";

	public PasswordManagementHandler() {
	}

	@Override
	public Object doStartElement(SAXParsingContext context, String elementName, Attributes attributes)
			throws SAXException {
		// An id or source attribute missing from the tag arrives here as null, since
		// Attributes.getValue returns null for absent attributes.
		return new PasswordManagement(attributes.getValue("id"), attributes.getValue("source"));
	}

	@Override
	public void doStartSubElement(SAXParsingContext context, String elementName, Attributes attributes) {
	}

	@Override
	public void doEndSubElement(SAXParsingContext context, String elementName) throws SAXException {
		PasswordManagement o = (PasswordManagement)context.getCurrentObject();

		// The fourteen recognised child names are compared case-sensitively, and any other child
		// is dropped without error. Each value is the inherited _text as a raw string, so
		// conversion and range checks belong to the setters. A child that repeats overwrites the
		// earlier value if the setter just stores it.
		if (elementName.equals("minPasswordLength")) o.setMinPasswordLength(_text);
		else if (elementName.equals("minPasswordAlpha")) o.setMinPasswordAlpha(_text);
		else if (elementName.equals("minPasswordAlphaNumeric")) o.setMinPasswordAlphaNumeric(_text);
		else if (elementName.equals("minPasswordNumeric")) o.setMinPasswordNumeric(_text);
		else if (elementName.equals("minPasswordLower")) o.setMinPasswordLower(_text);
		else if (elementName.equals("minPasswordUpper")) o.setMinPasswordUpper(_text);
		else if (elementName.equals("minPasswordSpecial")) o.setMinPasswordSpecial(_text);
		else if (elementName.equals("minPasswordDays")) o.setMinPasswordDays(_text);
		else if (elementName.equals("maxPasswordRepeat")) o.setMaxPasswordRepeat(_text);
		else if (elementName.equals("maxConsecutivePrevious")) o.setMaxConsecutivePrevious(_text);
		else if (elementName.equals("passwordHistorySize")) o.setPasswordHistorySize(_text);
		else if (elementName.equals("enablePasswordNameCheck")) o.setEnablePasswordNameCheck(_text);
		else if (elementName.equals("enableOldPasswordCheck")) o.setEnableOldPasswordCheck(_text);
		else if (elementName.equals("enableNonNumericFirstLastCheck")) o.setEnableNonNumericFirstLastCheck(_text);
	}

	@Override
	public Object doEndElement(SAXParsingContext context, String elementName) throws SAXException {
		PasswordManagement o = (PasswordManagement) context.getCurrentObject();
		// A parent that is not a Policy makes this cast fail with ClassCastException before
		// anything is added.
		Policy p = (Policy) context.getCurrentObjectsParent();
		p.add(o);
		return o;
	}
}
