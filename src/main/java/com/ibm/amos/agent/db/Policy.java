/*
 * Holds one policy as two two-level maps, one for resources and one for rules, each indexed first
 * by object type and then by object key, plus a serial number. Objects go in through add and come
 * out through getResource or getRule, and a later add with the same type and key replaces the
 * earlier object. The static delta fills a PolicyDelta's add, change and deleted policies by
 * comparing its old and new policies entry by entry with equals. validate walks the resources,
 * asks each one to check itself against this policy, and stops at the first failure.
 */
package com.ibm.amos.agent.db;

import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.agent.util.Whatever;
import com.ibm.amos.nls.pdopmidx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class Policy {
    private static final String Policy_java_sourceCodeID =
        "$Id: @(#)57  1.7 src/oss/java/classes/com/ibm/amos/agent/db/Policy.java, oss.agent, ossagent600, 081020a 08/10/17 01:05:03 @(#) $";

    private int serial;

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getSerial() {
        return serial;
    }

    /**
     * Public and written directly by delta and read by PolicyDelta; the outer key is the object
     * type and the inner key is the object key.
     */
    public Map<String, Map<String, Resource>> resourceMap = new HashMap<String, Map<String, Resource>>();

    public Map<String, Map<String, Rule>> ruleMap = new HashMap<String, Map<String, Rule>>();

    /**
     * Returns false and logs the key of the first resource that fails. Iteration follows HashMap
     * order, so when several resources fail, which one is reported is not fixed.
     */
    public boolean validate(Logger logger) {
        Iterator<String> typeIter = this.resourceMap.keySet().iterator();
        while (typeIter.hasNext()) {
            String type = typeIter.next();
            Iterator<String> keyIter = this.resourceMap.get(type).keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Resource resource = this.getResource(type, key);
                if (!resource.validate(this)) {
                    LogUtil.logEvent(logger, this.getClass().getName(), "validate()", pdopmidx.opm_m_invalid_policy_detail,
                                     new Object[] { resource.getKey() });
                    return false;
                }
            }
        }
        // TODO: validate rules?
        return true;
    }

    /**
     * Creates the inner map for a type on first use; a null type or key becomes a HashMap null
     * key.
     */
    static private <T extends DBObject> void addObject(Map<String, Map<String, T>> map, T obj) {
        Map<String, T> objMap = map.get(obj.getType());
        if (objMap == null) {
            objMap = new HashMap<String, T>();
            map.put(obj.getType(), objMap);
        }
        objMap.put(obj.getKey(), obj);
    }

    static private <T extends DBObject> T getObject(Map<String, Map<String, T>> map, String type, String key) {
        Map<String, T> objMap = map.get(type);
        if (objMap != null) {
            return objMap.get(key);
        }
        return null;
    }

    /**
     * Works per type and key. A key found only in newMap goes to addMap, one found in both maps
     * but not equal goes to changeMap as the new object, and one found only in oldMap goes to
     * deletedMap as the old object. Equal objects are recorded nowhere. For example, old
     * {file:{a,b}} and new {file:{b',c}}, with b' unequal to b, gives added c, changed b' and
     * deleted a.
     */
    static private <T extends DBObject> void delta(Map<String, Map<String, T>> oldMap,
                                                   Map<String, Map<String, T>> newMap,
                                                   Map<String, Map<String, T>> addMap,
                                                   Map<String, Map<String, T>> changeMap,
                                                   Map<String, Map<String, T>> deletedMap) {
        // Loop through all new objects.
        Iterator<String> newTypeIter = newMap.keySet().iterator();
        while (newTypeIter.hasNext()) {
            String newType = newTypeIter.next();
            Map<String, T> oldTypeMap = oldMap.get(newType);
            Map<String, T> newTypeMap = newMap.get(newType);
            Iterator<String> newMapIter = newTypeMap.keySet().iterator();
            while (newMapIter.hasNext()) {
                String newKey = newMapIter.next();
                T newObj = newTypeMap.get(newKey);
                T oldObj = null;
                if (oldTypeMap != null) {
                    oldObj = oldTypeMap.get(newKey);
                }
                if (oldObj == null) { // Does not exist in old map. Added.
                    addObject(addMap, newObj);
                } else {
                    if (!oldObj.equals(newObj)) {
                        addObject(changeMap, newObj);
                    }
                }
            }
        }
        // Loop through all old objects - to figure out which ones are deleted.
        Iterator<String> oldTypeIter = oldMap.keySet().iterator();
        while (oldTypeIter.hasNext()) {
            String oldType = oldTypeIter.next();
            Map<String, T> oldTypeMap = oldMap.get(oldType);
            Map<String, T> newTypeMap = newMap.get(oldType);
            Iterator<String> oldMapIter = oldTypeMap.keySet().iterator();
            while (oldMapIter.hasNext()) {
                String oldKey = oldMapIter.next();
                T oldObj = oldTypeMap.get(oldKey);
                boolean found = false;
                if (newTypeMap != null) {
                    if (newTypeMap.containsKey(oldKey)) {
                        found = true;
                    }
                }
                if (!found) {
                    addObject(deletedMap, oldObj);
                }
            }
        }
    }

    static public PolicyDelta delta(PolicyDelta delta) {
        // Both sides missing: returns null and leaves the delta untouched.
        if (delta.oldPolicy == null && delta.newPolicy == null) {
            return null;
        }
        // Fresh empty policies, so each partition is non-null even when nothing falls into it.
        delta.addPolicy = new Policy();
        delta.changePolicy = new Policy();
        delta.deletedPolicy = new Policy();
        // An old policy with no rules and no resources counts as absent, so every new object is
        // reported as added; addPolicy becomes the new policy itself rather than a filtered copy.
        if (delta.oldPolicy == null
            || (delta.oldPolicy.ruleMap.isEmpty() && delta.oldPolicy.resourceMap.isEmpty())) { // No (or empty) previous policy. All are added.
            delta.oldPolicy = new Policy();
            if (delta.newPolicy == null) {
                delta.newPolicy = new Policy();
            }
            delta.addPolicy = delta.newPolicy;
        } else if (delta.newPolicy == null
                   || (delta.newPolicy.ruleMap.isEmpty() && delta.newPolicy.resourceMap.isEmpty())) {
            // Mirror case: an absent or empty new policy makes deletedPolicy the old policy
            // itself, and newPolicy becomes an empty policy so later lookups on it do not meet
            // null.
            delta.newPolicy = new Policy();
            delta.deletedPolicy = delta.oldPolicy;
        } else { // There is a new and old policy - compare.
            // Resources and rules are compared separately with the same generic routine; the
            // serial number takes no part in the delta.
            Policy.delta(delta.oldPolicy.resourceMap,
                         delta.newPolicy.resourceMap,
                         delta.addPolicy.resourceMap,
                         delta.changePolicy.resourceMap,
                         delta.deletedPolicy.resourceMap);
            Policy.delta(delta.oldPolicy.ruleMap,
                         delta.newPolicy.ruleMap,
                         delta.addPolicy.ruleMap,
                         delta.changePolicy.ruleMap,
                         delta.deletedPolicy.ruleMap);
        }
        return delta;
    }

    public void add(Resource resource) {
        Policy.addObject(resourceMap, resource);
    }

    public Resource getResource(String type, String key) {
        return Policy.getObject(resourceMap, type, key);
    }

    public void add(Rule rule) {
        Policy.addObject(ruleMap, rule);
    }

    public Rule getRule(String type, String key) {
        return getObject(ruleMap, type, key);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resourceMap == null) ? 0 : resourceMap.hashCode());
        result = prime * result + ((ruleMap == null) ? 0 : ruleMap.hashCode());
        // Because the serial is part of equality, two policies with the same contents but
        // different serials are not equal.
        result = prime * result + serial;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Policy other = (Policy)obj;
        return (Whatever.eq(resourceMap, other.resourceMap)
            && Whatever.eq(ruleMap, other.ruleMap)
        && this.serial == other.serial);
    }
}
