/*
 * Lets a resource carry an ACL ID; File stores "" as null.
 */
package com.ibm.amos.agent.db.resources;

public interface ACLAttachable {
	public void setACLID(String aclID);
	public String getACLID();
}
