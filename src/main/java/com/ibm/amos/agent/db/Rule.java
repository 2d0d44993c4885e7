/*
 * Abstract base for typed rules; the type goes to DBObject, and the two-argument constructor also
 * sets the key.
 */
package com.ibm.amos.agent.db;

public abstract class Rule extends DBObject {

    private static final String Rule_java_sourceCodeID = "$Id: @(#)61  1.3 src/oss/java/classes/com/ibm/amos/agent/db/Rule.java, oss.agent, ossagent600, 080714a 08/06/19 21:49:59 @(#) $";

	public Rule(String type) {
		super(type);
	}

	/**
	 * RuleQuery orders its results by this key.
	 */
	public Rule(String type, String key) {
		super(type);
		setKey(key);
	}
}
