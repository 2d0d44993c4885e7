package com.ibm.amos.agent.db.resources;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Resource;
import com.ibm.amos.agent.util.Whatever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Global Resource object 
 */

public class Global extends Resource implements AuditAttachable, LoginActivityAttachable, PasswordManagementAttachable {
	private static final String Global_java_sourceCodeID =
		"$Id: @(#)46  1.3 src/oss/java/classes/com/ibm/amos/agent/db/resources/Global.java, oss.agent, ossagent600, 080825a 08/08/21 01:13:29 @(#) $";

	private String auditID = null;
	/**
	 * The login and password IDs are stored exactly as given, empty strings included. They play no
	 * part in equals, hashCode, getAttachedRules or validate.
	 */
	private String loginID;
	private String passwdID;
	
	/**
	 * The key is always GLOBAL, so every instance shares the same key and toString does not print
	 * it.
	 */
	public Global(String source) {
		super("global", "GLOBAL");
		setSource(source);
	}
	
	/**
	 * An empty audit ID is stored as null, meaning no audit rule is attached.
	 */
	public Global(String source, String auditID) {
		super("global", "GLOBAL");
		setSource(source);
		this.auditID = auditID;
		if ((auditID != null) && auditID.equals("")) this.auditID = null;
	}
	
	
	/**
	 * Set the ID of the audit attached to this global object - can be null.
	 *
	 * @param <String> pAuditID Identification of audit attached to this global object
	 */
	public void setAuditID(String pAuditID){
		auditID = pAuditID;
		if ((auditID != null) && (auditID.equals(""))) auditID = null;
	}
	
	/**
	 * Get the ID of the audit attached to this global object - can be null.
	 * @return <String> Identification of audit attached to this global object
	 */
	public String getAuditID(){
		return auditID;
  }
	

	/**
	 * Return a list of all of the rules that are attached to this global object - Audit
	 */
	public Map<String, List<String>> getAttachedRules() {
		Map<String, List<String>> rules = new HashMap<String, List<String>>();
		if (auditID != null) {
			List<String> l = new ArrayList<String>();
			l.add(auditID);
			rules.put("audit", l);
		}
		
		return rules;
	}
	
  /**
   * The base hash combined with the audit ID, null counting as 0. It must change together with
   * equals.
   */
  public int hashCode() {
  	final int prime = 31;
  	int result = super.hashCode();
  	result = prime * result + ((auditID == null) ? 0 : auditID.hashCode());
  	return result;
  }
  
  public boolean equals(Object obj) {
  	if (this == obj) return true;
  	if (!super.equals(obj)) return false;
  	if (getClass() != obj.getClass()) return false;
  	final Global other = (Global) obj;
  	if (!Whatever.eq(auditID, other.auditID)) return false;
  	return true;
  }

	/**
	 * Returns false only when an audit ID is set and the policy has no audit rule with that ID.
	 */
	public boolean validate(Policy p) {
		if ((auditID != null) && (p.getRule("audit", auditID) == null)) return false;
		
		return true;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		/* Global is a special case - it is always called GLOBAL as the key so we don't need 
		 * to print it.
		 */
		if (auditID != null) {
			buf.append("    Attached Audit: " + auditID + "\n");
		}
		
		if ((getExtAttributes() != null) && (getExtAttributes().size() > 0)) {
			buf.append("    Extended Attributes:\n");
			for (String xa : getExtAttributes().keySet()) {
				buf.append("        " + xa + ":");
				List<String> l = getExtAttribute(xa);
				for (int i = 0; i < l.size(); i++) {
					buf.append(" " + l.get(i));
				}
				buf.append("\n");
			}
		}

		return buf.toString();
	}

/**
 * @return the loginID
 */
public String getLoginID() {
	return loginID;
}

/**
 * @param loginID the loginID to set
 */
public void setLoginID(String loginID) {
	this.loginID = loginID;
}

/**
 * @return the passwdID
 */
public String getPasswdID() {
	return passwdID;
}

/**
 * @param passwdID the passwdID to set
 */
public void setPasswdID(String passwdID) {
	this.passwdID = passwdID;
}
}
