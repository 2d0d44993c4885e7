/*
 * Lets a resource carry a login ID; implementers store it unchanged.
 */
package com.ibm.amos.agent.db.resources;

public interface LoginActivityAttachable {
	public String getLoginID();
	public void setLoginID(String loginID);
}
