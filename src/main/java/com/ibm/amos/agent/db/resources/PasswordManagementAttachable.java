/*
 * Lets a resource carry a password ID; implementers store it unchanged.
 */
package com.ibm.amos.agent.db.resources;

public interface PasswordManagementAttachable {
	public String getPasswdID();
	public void setPasswdID(String passwdID);
}
