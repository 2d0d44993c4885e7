/*
 * Holds one access-control list as a Rule of type "acl": per-user and per-group permission strings
 * in two hash maps keyed by subject, plus single permission strings for owner, owning group and
 * everyone else. Entries arrive either as ACLEntry objects, which addACLEntry sorts into the right
 * slot by entry class, or through the direct add and set methods. Equals, hashCode and toString
 * then read those same fields.
 */
package com.ibm.amos.agent.db.rules;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Rule;
import com.ibm.amos.agent.util.Whatever;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used as a container for information about an ACL object.
 */
public class ACL extends Rule {
	private static final String ACL_java_sourceCodeID =
	"$Id: @(#)79  1.5 src/oss/java/classes/com/ibm/amos/agent/db/rules/ACL.java, oss.agent, ossagent600, 080728a 08/07/23 00:05:08 @(#) $";

	/**
	 * Maps each subject to its permission string; adding a subject again, by either path, replaces
	 * its earlier permission.
	 */
	public Map<String, String> userMap         = new HashMap<String, String>();

	public Map<String, String> groupMap        = new HashMap<String, String>();

	/**
	 * Single slots that stay null until set; a later entry of the same class overwrites the
	 * earlier one.
	 */
	public String              ownerPermissions;

	public String              owningGroupPermissions;

	public String              anyOtherPermissions;

	/**
	 * Constructs a new ACL.
	 * 
	 * @param key
	 *        the key for this acl
	 */
	public ACL(final String key) {
		super("acl", key);
	}

	public ACL() {
		super("acl");
	}

	/**
	 * Adds a new ACL entry
	 * 
	 * @param aclEntry
	 *        Adds the aclEntry to the list.
	 */
	public void addACLEntry(final ACLEntry aclEntry) {
		// A null entryClass throws NullPointerException here. Any class not matched below,
		// including ACLEntry.EVERYONE_ACL_ENTRY, ends in IllegalStateException and leaves this ACL
		// unchanged.
		if (aclEntry.entryClass.equals(ACLEntry.USER_ACL_ENTRY)) {
			userMap.put(aclEntry.subject, aclEntry.permission);
		} else if (aclEntry.entryClass.equals(ACLEntry.GROUP_ACL_ENTRY)) {
			groupMap.put(aclEntry.subject, aclEntry.permission);
		} else if (aclEntry.entryClass.equals(ACLEntry.OWNER_ACL_ENTRY)) {
			this.ownerPermissions = aclEntry.permission;
		} else if (aclEntry.entryClass.equals(ACLEntry.OWNING_GROUP_ACL_ENTRY)) {
			this.owningGroupPermissions = aclEntry.permission;
		} else if (aclEntry.entryClass.equals(ACLEntry.ANY_OTHER_ACL_ENTRY)) {
			this.anyOtherPermissions = aclEntry.permission;
		} else {
			throw new IllegalStateException("ACLEntry contains unknown entry class " + aclEntry.entryClass);
		}
	}

	public void addUserPermission(final String userId, final String permissions) {
		this.userMap.put(userId, permissions);
	}

	public String getUserPermission(final String userId) {
		return this.userMap.get(userId);
	}

	public void addGroupPermission(final String groupId, final String permissions) {
		this.groupMap.put(groupId, permissions);
	}

	public String getGroupPermission(final String groupId) {
		return this.groupMap.get(groupId);
	}

	/**
	 * @return the ownerPermissions
	 */
	public String getOwnerPermission() {
		return ownerPermissions;
	}

	/**
	 * @param ownerPermissions
	 *      the ownerPermissions to set
	 */
	public void setOwnerPermission(final String ownerPermissions) {
		this.ownerPermissions = ownerPermissions;
	}

	/**
	 * @return the owningGroupPermissions
	 */
	public String getOwningGroupPermission() {
		return owningGroupPermissions;
	}

	/**
	 * @param owningGroupPermissions
	 *      the owningGroupPermissions to set
	 */
	public void setOwningGroupPermission(final String owningGroupPermissions) {
		this.owningGroupPermissions = owningGroupPermissions;
	}

	/**
	 * @return the anyOtherPermissions
	 */
	public String getAnyOtherPermission() {
		return anyOtherPermissions;
	}

	/**
	 * @param anyOtherPermissions
	 *      the anyOtherPermissions to set
	 */
	public void setAnyOtherPermission(final String anyOtherPermissions) {
		this.anyOtherPermissions = anyOtherPermissions;
	}

	/**
	 * Live key view of the map: removing a key through it also removes that group's permission.
	 */
	public Set<String> getGroupKeySet() {
		return this.groupMap.keySet();
	}

	public Set<String> getUserKeySet() {
		return this.userMap.keySet();
	}

	/**
	 * Starts from Rule's hash and folds in groupMap then userMap with prime 31. The three single
	 * permissions are left out, which still keeps equal ACLs hashing alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((this.groupMap == null) ? 0 : this.groupMap.hashCode());
		result = prime * result + ((this.userMap == null) ? 0 : this.userMap.hashCode());
		return result;
	}

	/**
	 * Rule's equals must pass first, then the exact class, then all five fields via Whatever.eq.
	 * ACLs sharing both maps but with owner permissions "rw" and "r" are unequal.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		final ACL myAcl = (ACL) o;
		return (Whatever.eq(this.ownerPermissions, myAcl.ownerPermissions)
				&& (Whatever.eq(this.owningGroupPermissions, myAcl.owningGroupPermissions))
				&& (Whatever.eq(this.anyOtherPermissions, myAcl.anyOtherPermissions))
				&& (Whatever.eq(this.groupMap, myAcl.groupMap)) && (Whatever.eq(this.userMap, myAcl.userMap)));
	}
	
	/**
	 * Accepts every ACL without consulting the policy.
	 */
	public boolean validate(Policy policy) {
			return true;
	}

	/**
	 * Order: key, source only when set, owner and owning group, users, groups, any-other, then
	 * extended attributes. Unset permissions print as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ACL: " + _key + "\n");
		if (_source != null) {
			sb.append("    Source: " + _source + "\n");
		}
		sb.append("    Owner permissions: " + this.ownerPermissions + "\n");
		sb.append("    Owning group permissions: " + this.owningGroupPermissions + "\n");
		
		// HashMap order is unspecified, so user and group lines can appear in any order.
		for (String key : this.userMap.keySet()) {
			sb.append("    User [" + key + "] permissions: " + this.userMap.get(key) + "\n");
		}
		
		for (String key : this.groupMap.keySet()) {
			sb.append("    Group [" + key + "] permissions: " + this.groupMap.get(key) + "\n");
		}
		
		sb.append("    Any-other permissions: " + this.anyOtherPermissions + "\n");
		
		// Each extended attribute becomes one line: name, colon, then every value after a space.
		if(getExtAttributes() != null && getExtAttributes().size() > 0) {
			sb.append("    Extended Attributes:\n");				
			for (String name : getExtAttributes().keySet()) {
				sb.append("        " + name + ":");	
				List<String> values = getExtAttribute(name);
				for(int i = 0; i < values.size(); i++) {
					sb.append(" " + values.get(i));
				}
				sb.append("\n");
			}						
		}
		
		return sb.toString();
	}
}
