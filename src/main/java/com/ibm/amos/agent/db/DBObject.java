/*
 * Base type for policy entries: each object has a type fixed at construction, a key and source set
 * later, and an optional map from attribute name to a list of values, while subclasses decide
 * whether they are valid against a Policy. Policy files each object under its type and then its
 * key, so the key should be set before the object is added. Equality and hash code cover all four
 * fields and require the same runtime class. Policy comparison relies on that to tell an unchanged
 * entry from a changed one.
 */
package com.ibm.amos.agent.db;

import com.ibm.amos.agent.util.Whatever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DBObject {
    private static final String DBObject_java_sourceCodeID =
        "$Id: @(#)55  1.6 src/oss/java/classes/com/ibm/amos/agent/db/DBObject.java, oss.agent, ossagent600, 080728a 08/07/24 01:48:15 @(#) $";

    protected String _type = null;

    protected String _key = null;

    protected String _source = null;

    /**
     * Stays null until the first addExtAttribute and goes back to null when the last name is
     * removed, so getExtAttributes can return null rather than an empty map.
     */
    protected Map<String, List<String>> _extAttributes = null;

    public DBObject(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }

    public void setSource(String source) {
        _source = source;
    }

    public String getSource() {
        return _source;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getKey() {
        return _key;
    }

    /**
     * Values pile up per name in insertion order: adding ("mode","a") and then ("mode","b") gives
     * the list [a, b] rather than replacing the first value.
     */
    public void addExtAttribute(String name, String value) {
        if (_extAttributes == null) {
            _extAttributes = new HashMap<String, List<String>>();
        }
        List<String> values = _extAttributes.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            _extAttributes.put(name, values);
        }
        values.add(value);
    }

    public void removeExtAttribute(String name) {
        if (_extAttributes == null) return;
        _extAttributes.remove(name);
        if (_extAttributes.size() == 0) {
            _extAttributes = null;
        }
    }

    public Map<String, List<String>> getExtAttributes() {
        return _extAttributes;
    }

    public List<String> getExtAttribute(String name) {
        if (_extAttributes == null) return null;
        return _extAttributes.get(name);
    }

    /**
     * Returns null instead of throwing when the map, the name or the index is missing, so asking
     * for index 2 of a two-value list gives null.
     */
    public String getExtAttributeValue(String name, int index) {
        if (_extAttributes == null) return null;
        List<String> values = _extAttributes.get(name);
        if (values == null) return null;
        try {
            return values.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public abstract boolean validate(Policy policy);

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The attribute map takes part in the hash, so adding values changes the hash code of an
        // object already stored in a hash-based collection.
        result = prime * result + ((_extAttributes == null) ? 0 : _extAttributes.hashCode());
        result = prime * result + ((_key == null) ? 0 : _key.hashCode());
        result = prime * result + ((_source == null) ? 0 : _source.hashCode());
        result = prime * result + ((_type == null) ? 0 : _type.hashCode());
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
        final DBObject other = (DBObject)obj;
        return (Whatever.eq(_type, other._type)
            && Whatever.eq(_key, other._key)
            && Whatever.eq(_source, other._source)
        && Whatever.eq(_extAttributes, other._extAttributes));
    }
}
