/*
 * Carries an old and a new policy into Policy.delta and, once that returns, the added, changed and
 * deleted partitions it computed, which callers then query by condition and type. The getters read
 * these public fields directly and assume delta has run: before that, addPolicy, changePolicy and
 * deletedPolicy are null and the getters would fail. ALL and UNCHANGED both return the new
 * policy's map for the type as a whole.
 */
package com.ibm.amos.agent.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PolicyDelta {
    private static final String PolicyDelta_java_sourceCodeID =
        "$Id: @(#)59  1.5 src/oss/java/classes/com/ibm/amos/agent/db/PolicyDelta.java, oss.agent, ossagent600, 080728a 08/07/14 21:19:39 @(#) $";

    public static enum Condition {
        ALL, UNCHANGED, ADDED, CHANGED, DELETED
    };

    /**
     * Static aliases for the enum values so callers can write PolicyDelta.ADDED; they are not
     * final.
     */
    public static Condition ALL = Condition.ALL;

    public static Condition UNCHANGED = Condition.UNCHANGED;

    public static Condition ADDED = Condition.ADDED;

    public static Condition CHANGED = Condition.CHANGED;

    public static Condition DELETED = Condition.DELETED;

    public Policy newPolicy = null;

    public Policy oldPolicy = null;

    public Policy addPolicy = null;

    public Policy changePolicy = null;

    public Policy deletedPolicy = null;

    /**
     * Scans the new policy's resources of the given type and keeps each one whose attached rules,
     * looked up under the rule's type, contain the rule's key. Returns an empty list rather than
     * null when the type has no resources.
     */
    public List<Resource> getResourcesAttached(Rule rule, String resourceType) {
        Map<String, Resource> resources = newPolicy.resourceMap.get(resourceType);
        List<Resource> rtnResources = new ArrayList<Resource>();
        if (resources != null) {
            Iterator<Resource> resourceIter = resources.values().iterator();
            while (resourceIter.hasNext()) {
                Resource res = resourceIter.next();
                List<String> ruleKeys = res.getAttachedRules().get(rule.getType());
                if (ruleKeys != null) {
                    if (ruleKeys.indexOf(rule.getKey()) != -1) {
                        rtnResources.add(res);
                    }
                }
            }
        }
        return rtnResources;
    }

    public Map<String, Resource> getResourceMap(Condition condition, String resourceType) {
        Map<String, Map<String, Resource>> resources;
        // Picks the partition for the condition; the result is that partition's inner map for
        // resourceType, or null when the partition has no entry for that type.
        switch (condition) {
            case ALL:
            case UNCHANGED:
                resources = newPolicy.resourceMap;
                break;

            case ADDED:
                resources = addPolicy.resourceMap;
                break;

            case CHANGED:
                resources = changePolicy.resourceMap;
                break;

            case DELETED:
                resources = deletedPolicy.resourceMap;
                break;

            default:
                throw new IllegalStateException("Unknown policy query condition: " + condition);
        }
        if (resources == null) {
            return null;
        }
        return resources.get(resourceType);
    }

    /**
     * After a non-null return from Policy.delta, oldPolicy is never null, because delta puts an
     * empty policy in place of a missing one.
     */
    public Map<String, Resource> getBeforeResourceMap(String resourceType) {
        if (oldPolicy.resourceMap == null) {
            return null;
        }
        return oldPolicy.resourceMap.get(resourceType);
    }

    public Map<String, Resource> getAfterResourceMap(String resourceType) {
        if (newPolicy.resourceMap == null) {
            return null;
        }
        return newPolicy.resourceMap.get(resourceType);
    }

    /**
     * Uses the same condition-to-partition choice as getResourceMap, applied to rules.
     */
    public Map<String, Rule> getRuleMap(Condition condition, String ruleType) {
        Map<String, Map<String, Rule>> rules;
        switch (condition) {
            case ALL:
            case UNCHANGED:
                rules = newPolicy.ruleMap;
                break;

            case ADDED:
                rules = addPolicy.ruleMap;
                break;

            case CHANGED:
                rules = changePolicy.ruleMap;
                break;

            case DELETED:
                rules = deletedPolicy.ruleMap;
                break;

            default:
                throw new IllegalStateException("Unknown policy query condition: " + condition);
        }
        if (rules == null) {
            return null;
        }
        return rules.get(ruleType);
    }

    public Map<String, Rule> getBeforeRuleMap(String ruleType) {
        if (oldPolicy.ruleMap == null) {
            return null;
        }
        return oldPolicy.ruleMap.get(ruleType);
    }

    public Map<String, Rule> getAfterRuleMap(String ruleType) {
        if (newPolicy.ruleMap == null) {
            return null;
        }
        return newPolicy.ruleMap.get(ruleType);
    }
}
