/*
 * A "loginActivity" Rule holding nine login and password-aging settings, each kept as the raw
 * string it was given, with no parsing or range checking. The public constants give each setting's
 * name, spelled the same as the matching field. Values are set through the setters after
 * construction. Equals, hashCode and toString read the fields directly, and validate rejects every
 * instance.
 */
package com.ibm.amos.agent.db.rules;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Rule;
import com.ibm.amos.agent.util.Whatever;

public class LoginActivity extends Rule {
	private static final String LoginActivity_java_sourceCodeID =
	"$Id: @(#)88  1.2 src/oss/java/classes/com/ibm/amos/agent/db/rules/LoginActivity.java, oss.agent, ossagent600, 080825a 08/08/20 18:25:25 @(#) $";

	/**
	 * Setting names, each identical to the field it pairs with, e.g. "lockMinutes" for
	 * lockMinutes.
	 */
	public static final String MIN_PASSWORD_DAYS        = "minPasswordDays"; 
	public static final String MAX_PASSWORD_DAYS        = "maxPasswordDays";
	public static final String MAX_GRACE_LOGINS	        = "maxGraceLogins";
	public static final String MAX_CONCURRENT	        = "maxConcurrent";
	public static final String MAX_INACTIVE_DAYS	    = "maxInactiveDays";
	public static final String MAX_FAILED_LOGINS	    = "maxFailedLogins";
	public static final String LOCK_MINUTES	            = "lockMinutes";
	public static final String LOGIN_MINUTES	        = "loginMinutes";
	public static final String POLICY_DISABLED	        = "policyDisabled";
	

	/**
	 * Every setting stays null until its setter is called, and toString then prints it as "null".
	 */
	private String minPasswordDays;

	private String maxPasswordDays;

	private String maxGraceLogins;

	private String maxConcurrent;

	private String maxInactiveDays;

	private String maxFailedLogins;

	private String lockMinutes;
	
	private String loginMinutes;
	
	private String policyDisabled;
	
	/**
	 * Constructs a new LoginActivity.
	 * 
	 * @param key
	 *            the key for this login activity
	 */
	public LoginActivity(String key, String source) {
		// Records the key via Rule and the source via setSource; no setting is filled here.
		super("loginActivity", key);
		setSource(source);
	}

	/**
	 * Folds eight of the nine settings with prime 31, starting from 1 with no Rule hash.
	 * loginMinutes is left out, which still keeps equal objects hashing alike because equals
	 * checks all nine.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.minPasswordDays == null) ? 0 : this.minPasswordDays.hashCode());
		result = prime * result + ((this.maxPasswordDays == null) ? 0 : this.maxPasswordDays.hashCode());
		result = prime * result + ((this.maxGraceLogins == null) ? 0 : this.maxGraceLogins.hashCode());
		result = prime * result + ((this.maxConcurrent == null) ? 0 : this.maxConcurrent.hashCode());
		result = prime * result + ((this.maxInactiveDays == null) ? 0 : this.maxInactiveDays.hashCode());
		result = prime * result + ((this.maxFailedLogins == null) ? 0 : this.maxFailedLogins.hashCode());
		result = prime * result + ((this.lockMinutes == null) ? 0 : this.lockMinutes.hashCode());
		result = prime * result + ((this.policyDisabled == null) ? 0 : this.policyDisabled.hashCode());
		return result;
	}
	
	/**
	 * Compares only the nine settings via Whatever.eq and never calls Rule's equals, so two
	 * instances with different keys or sources but the same settings are equal. A null argument
	 * returns false before the cast.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LoginActivity other = (LoginActivity)obj;
		return	(Whatever.eq(this.minPasswordDays, other.minPasswordDays) &&
				(Whatever.eq(this.maxPasswordDays, other.maxPasswordDays)) &&
				(Whatever.eq(this.maxGraceLogins, other.maxGraceLogins)) &&
				(Whatever.eq(this.maxConcurrent, other.maxConcurrent)) &&
				(Whatever.eq(this.maxInactiveDays, other.maxInactiveDays)) &&
				(Whatever.eq(this.maxFailedLogins, other.maxFailedLogins)) &&
				(Whatever.eq(this.lockMinutes, other.lockMinutes)) &&
				(Whatever.eq(this.loginMinutes, other.loginMinutes)) &&
				(Whatever.eq(this.policyDisabled, other.policyDisabled)));
	}

	/**
	 * Prints one line per setting between brackets; unlike ACL and Audit, it prints no key, source
	 * or extended attributes.
	 */
	public String toString(){
        return("[" +
            "Min Password Days "  + this.minPasswordDays + "\n" +
        	"Max Password Days "  + this.maxPasswordDays + "\n" +
        	"Max Grace Logins "   + this.maxGraceLogins  + "\n" +
        	"Max Concurrent "     + this.maxConcurrent	+ "\n" +
        	"Max Inactive Days "  + this.maxInactiveDays + "\n" +
        	"Max Failed Logins "  + this.maxFailedLogins + "\n" +
        	"Lock Minutes "       + this.lockMinutes     + "\n" +
        	"Login Minutes "      + this.loginMinutes    + "\n" +
        	"Policy Disabled "    + this.policyDisabled  + "\n" +
            "]");
    }
		
	public String getMinPasswordDays() {
		return minPasswordDays;
	}
	public void setMinPasswordDays(String minPasswordDays) {
		this.minPasswordDays = minPasswordDays;
	}
	public String getMaxPasswordDays() {
		return maxPasswordDays;
	}
	public void setMaxPasswordDays(String maxPasswordDays) {
		this.maxPasswordDays = maxPasswordDays;
	}
	public String getMaxGraceLogins() {
		return maxGraceLogins;
	}
	public void setMaxGraceLogins(String maxGraceLogins) {
		this.maxGraceLogins = maxGraceLogins;
	}
	public String getMaxConcurrent() {
		return maxConcurrent;
	}
	public void setMaxConcurrent(String maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}
	public String getMaxInactiveDays() {
		return maxInactiveDays;
	}
	public void setMaxInactiveDays(String maxInactiveDays) {
		this.maxInactiveDays = maxInactiveDays;
	}
	public String getMaxFailedLogins() {
		return maxFailedLogins;
	}
	public void setMaxFailedLogins(String maxFailedLogins) {
		this.maxFailedLogins = maxFailedLogins;
	}
	public String getLockMinutes() {
		return lockMinutes;
	}
	public void setLockMinutes(String lockMinutes) {
		this.lockMinutes = lockMinutes;
	}
	public String getLoginMinutes() {
		return loginMinutes;
	}
	public void setLoginMinutes(String loginMinutes) {
		this.loginMinutes = loginMinutes;
	}
	public String getPolicyDisabled() {
		return policyDisabled;
	}
	public void setPolicyDisabled(String policyDisabled) {
		this.policyDisabled = policyDisabled;
	}

	/**
	 * Returns false for every policy, whatever the settings hold.
	 */
	public boolean validate(Policy policy) {
			return false;
	}
}
