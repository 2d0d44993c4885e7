/*
 * Lets a resource carry an audit ID; implementers store "" as null.
 */
package com.ibm.amos.agent.db.resources;

public interface AuditAttachable {
	public void setAuditID(String auditID);
	public String getAuditID();
}
