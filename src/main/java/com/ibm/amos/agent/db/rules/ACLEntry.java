/*
 * A plain record of one access-control entry made of three public strings: an entry class, a
 * subject and a permission. The constants name the entry classes that ACL.addACLEntry sorts on.
 * Equals, hashCode and toString all use the same three fields, so entries with equal fields behave
 * alike as map or set keys.
 */
package com.ibm.amos.agent.db.rules;

import com.ibm.amos.agent.util.Whatever;

/**
 * A class to represent an ACLEntry
 */

public class ACLEntry {
    private static final String ACLEntry_java_sourceCodeID = 
        "$Id: @(#)80  1.4 src/oss/java/classes/com/ibm/amos/agent/db/rules/ACLEntry.java, oss.agent, ossagent600, 080714a 08/07/09 22:05:21 @(#) $";
    
    public static final String USER_ACL_ENTRY = "user";
    public static final String GROUP_ACL_ENTRY = "group";
    public static final String OWNER_ACL_ENTRY = "owner";
    public static final String OWNING_GROUP_ACL_ENTRY = "owning-group";
    public static final String ANY_OTHER_ACL_ENTRY = "any-other";
    public static final String EVERYONE_ACL_ENTRY = "everyone";

    /**
     * Expected to hold one of the constants above; ACL rejects any other value.
     */
    public String entryClass;
    public String subject;
    public String permission;
    
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.entryClass == null) ? 0 : this.entryClass.hashCode());
		result = prime * result + ((this.subject == null) ? 0 : this.subject.hashCode());
		result = prime * result + ((this.permission == null) ? 0 : this.permission.hashCode());
		return result;
	}
    
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ACLEntry other = (ACLEntry) obj;
		
		return	(Whatever.eq(this.entryClass, other.entryClass) &&
				(Whatever.eq(this.subject, other.subject)) &&
				(Whatever.eq(this.permission, other.permission)));
	}

	/**
	 * Formats as [class:subject:permission], e.g. [user:u1:rw].
	 */
	public String toString(){
        return("[" + this.entryClass + ":" + this.subject + ":" + this.permission + "]");
    }
    
}
