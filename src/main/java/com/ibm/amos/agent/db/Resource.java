/*
 * A DBObject that also reports its attached rules as lists of rule keys grouped by rule type;
 * PolicyDelta uses this map to find the resources bound to a given rule.
 */
package com.ibm.amos.agent.db;

import java.util.List;
import java.util.Map;

public abstract class Resource extends DBObject {
    private static final String Resource_java_sourceCodeID =
        "$Id: @(#)60  1.3 src/oss/java/classes/com/ibm/amos/agent/db/Resource.java, oss.agent, ossagent600, 080714a 08/06/19 21:49:59 @(#) $";

    public Resource(String type) {
        super(type);
    }

    public Resource(String type, String key) {
        super(type);
        this.setKey(key);
    }

    abstract public Map<String, List<String>> getAttachedRules();
}
