/*
 * Builds a LoginActivity rule from its XML element while SAX parsing. The start tag creates the
 * object from its id and source attributes. When each known child element closes, its text goes to
 * the matching setter. The end tag then adds the finished rule to the enclosing Policy, so the
 * context must hold the LoginActivity as current object and a Policy as its parent.
 */
package com.ibm.amos.agent.db.sax.handlers;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.rules.LoginActivity;
import com.ibm.amos.agent.db.sax.SAXElementHandler;
import com.ibm.amos.agent.db.sax.SAXParsingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles LoginActivity records.
 *
 */
public class LoginActivityHandler extends SAXElementHandler {

	private static final String AuditHandler_java_sourceCodeID = "$Id: @(#)89  1.2 src/oss/java/classes/com/ibm/amos/agent/db/sax/handlers/LoginActivityHandler.java, oss.agent, ossagent600, 080825a 08/08/20 18:25:26 @(#) $";

	public LoginActivityHandler() {
	}

	@Override
	public Object doStartElement(SAXParsingContext context, String elementName, Attributes attributes)
			throws SAXException {
		// An absent id or source attribute is passed as null, because SAX Attributes.getValue
		// returns null for attributes that are not present.
		return new LoginActivity(attributes.getValue("id"), attributes.getValue("source"));
	}

	@Override
	public void doStartSubElement(SAXParsingContext context, String elementName, Attributes attributes) {
	}

	@Override
	public void doEndSubElement(SAXParsingContext context, String elementName) throws SAXException {
		LoginActivity o = (LoginActivity)context.getCurrentObject();

		// Names are matched case-sensitively and an unrecognised child is silently ignored. The
		// inherited _text is handed over as a raw string, so any conversion is left to the setter.
		if (elementName.equals("minPasswordDays")) o.setMinPasswordDays(_text);
		else if (elementName.equals("maxPasswordDays")) o.setMaxPasswordDays(_text);
		else if (elementName.equals("maxGraceLogins")) o.setMaxGraceLogins(_text);
		else if (elementName.equals("maxConcurrent")) o.setMaxConcurrent(_text);
		else if (elementName.equals("maxInactiveDays")) o.setMaxInactiveDays(_text);
		else if (elementName.equals("maxFailedLogins")) o.setMaxFailedLogins(_text);
		else if (elementName.equals("lockMinutes")) o.setLockMinutes(_text);
		else if (elementName.equals("loginMinutes")) o.setLoginMinutes(_text);
		else if (elementName.equals("policyDisabled")) o.setPolicyDisabled(_text);
	}

	@Override
	public Object doEndElement(SAXParsingContext context, String elementName) throws SAXException {
		LoginActivity o = (LoginActivity) context.getCurrentObject();
		// If the parent is not a Policy this cast throws ClassCastException, and the rule is never
		// added.
		Policy p = (Policy) context.getCurrentObjectsParent();
		p.add(o);
		return o;
	}
}
