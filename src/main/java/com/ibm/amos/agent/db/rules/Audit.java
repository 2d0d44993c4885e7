/*
 * An "audit" Rule whose content is an ordered list of level strings. The constructor records key
 * and source, and addLevel then fills the list one entry at a time. Equality and hashing ignore
 * the order of the list, and toString prints the levels and any extended attributes.
 */
package com.ibm.amos.agent.db.rules;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Audit extends Rule {

	private static final String Audit_java_sourceCodeID = "$Id: @(#)47  1.2 src/oss/java/classes/com/ibm/amos/agent/db/rules/Audit.java, oss.agent, ossagent600, 080811a 08/07/28 19:56:44 @(#) $";
	/**
	 * Created empty in the constructor; getLevels returns this same list, so changes made by a
	 * caller show up here.
	 */
	private List<String> levels;

	public Audit(String key, String source) {
		super("audit", key);
		setSource(source);
		this.levels = new ArrayList<String>();
	}

	public void addLevel(String level) {
		this.levels.add(level);
	}
	
	public List<String> getLevels() {
		return this.levels;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes a HashSet copy, so order and repeats do not matter: [x, y] and [y, x] give the
		// same value, matching equals.
		result = prime * result + ((levels == null) ? 0 : new HashSet<String>(levels).hashCode());
		return result;
	}

	@Override
	public boolean equals(Object objInput) {
		if (this == objInput)
			return true;
		if (!super.equals(objInput))
			return false;
		if (getClass() != objInput.getClass())
			return false;
		final Audit audit = (Audit) objInput;
		// Different counts end the comparison early; after that, order is ignored, so [x, y]
		// matches [y, x].
		if(levels.size() != audit.getLevels().size()) {
			return(false);
		}
		
		// Each level in this object must also be in audit.
		for(int i=0; i < levels.size(); i++) {
			if(!audit.getLevels().contains(levels.get(i))) { 
				return(false);
			}
		}
		return true;
	}
	
	public boolean validate(Policy policy) {
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Audit: " + this._key + "\n");
		if (this._source != null) {
			sb.append("    Source: " + this._source + "\n");
		}
		if (this.levels.size() > 0) {
			sb.append("    Levels:\n");	
			for (int i = 0; i < levels.size(); i++) {
				sb.append("        " + levels.get(i)  + "\n");
			}
		}
		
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
