package com.ibm.amos.agent.db.resources;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Resource;
import com.ibm.amos.agent.util.Whatever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A File Resource object 
 */

public class File extends Resource implements ACLAttachable, AuditAttachable {
	private static final String File_java_sourceCodeID =
		"$Id: @(#)81  1.5 src/oss/java/classes/com/ibm/amos/agent/db/resources/File.java, oss.agent, ossagent600, 080728a 08/07/23 00:05:09 @(#) $";

	private String aclID = null;
	private String auditID = null;
	
	public File() {
		super("file");
	}
	
	/**
	 * An empty ID is stored as null, so "" and null both mean no rule is attached. Such a rule is
	 * not listed, not printed and not checked by validate.
	 */
	public File(String aclID, String auditID) {
		super("file");
		this.aclID = aclID;
		this.auditID = auditID;
		if ((aclID != null) && aclID.equals("")) this.aclID = null;
		if ((auditID != null) && auditID.equals("")) this.auditID = null;
	}
	
	/**
	 * Same as above, but the resource key is set from tzs_id.
	 */
	public File(String tzs_id, String aclID, String auditID) {
		super("file", tzs_id);
		this.aclID = aclID;
		this.auditID = auditID;
		if ((aclID != null) && aclID.equals("")) this.aclID = null;
		if ((auditID != null) && auditID.equals("")) this.auditID = null;
	}
	
	/**
	 * Set the ID of the audit attached to this file object - can be null.
	 *
	 * @param <String> pAuditID Identification of audit attached to this file
	 */
	public void setAuditID(String pAuditID){
		auditID = pAuditID;
		if ((auditID != null) && (auditID.equals(""))) auditID = null;
	}
	
	/**
	 * Get the ID of the audit attached to this file object - can be null.
	 * @return <String> Identification of audit attached to this file
	 */
	public String getAuditID(){
		return auditID;
  }
	
	/**
	 * Set the ID of the ACL attached to this file object - can be null.
	 *
	 * @param <String> pACLID Identification of ACL attached to this file
	 */
	public void setACLID(String pACLID) {
		aclID = pACLID;
		if ((aclID != null) && (aclID.equals(""))) aclID = null;
  }
	
	/**
	 * Get the ID of the ACL attached to this file.  The ID can be null.
	 *
	 * @return <String> Identification of ACL attached to this file
	 */
	public String getACLID() {
		return aclID;
	}
	
	/**
	 * Return a list of all of the rules that are attached to this file - ACL and Audit
	 */
	public Map<String, List<String>> getAttachedRules() {
		Map<String, List<String>> rules = new HashMap<String, List<String>>();
		if (aclID != null) {
			List<String> l = new ArrayList<String>();
			l.add(aclID);
			rules.put("acl", l);
		}
		if (auditID != null) {
			List<String> l = new ArrayList<String>();
			l.add(auditID);
			rules.put("audit", l);
		}
		
		return rules;
	}
	
  /**
   * Combines the base hash with both IDs, a null ID counting as 0. With both IDs null the result
   * is 31*31 times the base hash. This must change together with equals.
   */
  public int hashCode() {
  	final int prime = 31;
  	int result = super.hashCode();
  	result = prime * result + ((aclID == null) ? 0 : aclID.hashCode());
  	result = prime * result + ((auditID == null) ? 0 : auditID.hashCode());
  	return result;
  }
  
  /**
   * The classes must match exactly, so a File never equals an instance of a subclass. The IDs are
   * compared only after the base fields match.
   */
  public boolean equals(Object obj) {
  	if (this == obj) return true;
  	if (!super.equals(obj)) return false;
  	if (getClass() != obj.getClass()) return false;
  	final File other = (File) obj;
  	if (!Whatever.eq(aclID, other.aclID)) return false;
  	if (!Whatever.eq(auditID, other.auditID)) return false;
  	return true;
  }

	/**
	 * Returns false if an attached ID names no rule of that kind in the policy. An ID that is not
	 * set always passes.
	 */
	public boolean validate(Policy p) {
		if ((aclID != null) && (p.getRule("acl", aclID) == null)) return false;
		if ((auditID != null) && (p.getRule("audit", auditID) == null)) return false;
		
		return true;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("File: " + _key + "\n");
		if (aclID != null) {
			buf.append("    Attached ACL: " + aclID + "\n");
		}
		if (auditID != null) {
			buf.append("    Attached Audit: " + auditID + "\n");
		}

		// Only the first value of each ownership attribute is shown here. The full value lists
		// appear again under Extended Attributes.
		String owner = getExtAttributeValue("owning-user", 0);
		String group = getExtAttributeValue("owning-group", 0);
		if ((owner != null) && (group != null)) {
			buf.append("   Ownership: " + owner + ":" + group + "\n");
		} else if (owner != null) {
			buf.append("   Owned by: " + owner + "\n");
		} else if (group != null) {
			buf.append("   Group ownership: " + group + "\n");
		}

    String special = getExtAttributeValue("special-bits", 0);
    if(special!=null) {
      buf.append("   Special bits: "+special+"\n");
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
}
