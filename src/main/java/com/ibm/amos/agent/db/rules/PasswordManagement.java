/*
 * A "passwordManagement" Rule holding fourteen password-composition and history settings as raw
 * strings, with no parsing or range checking. The public constants name each setting with the same
 * spelling as its field. Construction records only the key and the source. Each setting is filled
 * by its setter, read by its getter, and compared, hashed and printed by equals, hashCode and
 * toString, while validate rejects every instance.
 */
package com.ibm.amos.agent.db.rules;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.Rule;
import com.ibm.amos.agent.util.Whatever;

public class PasswordManagement extends Rule {
	private static final String PasswordManagement_java_sourceCodeID =
	"$Id: @(#)12  1.1 src/oss/java/classes/com/ibm/amos/agent/db/rules/PasswordManagement.java, oss.agent, ossagent600, 080825a 08/08/20 21:02:20 @(#) $";

	/**
	 * Setting names, one per field with identical spelling, e.g. "passwordHistorySize" for
	 * passwordHistorySize. MIN_PASSWORD_DAYS uses the same text as
	 * LoginActivity.MIN_PASSWORD_DAYS, so that name alone does not tell the two rule types apart.
	 */
	public static final String MIN_PASSWORD_LENGTH        = "minPasswordLength"; 
	public static final String MIN_PASSWORD_ALPHA         = "minPasswordAlpha";
	public static final String MIN_PASSWORD_ALPHA_NUMERIC = "minPasswordAlphaNumeric";
	public static final String MIN_PASSWORD_NUMERIC	      = "minPasswordNumeric";
	public static final String MIN_PASSWORD_LOWER	      = "minPasswordLower";
	public static final String MIN_PASSWORD_UPPER	      = "minPasswordUpper";
	public static final String MIN_PASSWORD_SPECIAL	      = "minPasswordSpecial";
	public static final String MIN_PASSWORD_DAYS	      = "minPasswordDays";
	public static final String MAX_PASSWORD_REPEAT	      = "maxPasswordRepeat";
	public static final String MAX_CONSECUTIVE_PREVIOUS	  = "maxConsecutivePrevious";
	public static final String PASSWORD_HISTORY_SIZE	  = "passwordHistorySize";
	public static final String ENABLE_PASSWORD_NAME_CHECK = "enablePasswordNameCheck";
	public static final String ENABLE_OLD_PASSWORD_CHECK  = "enableOldPasswordCheck";
	public static final String ENABLE_NON_NUMERIC_FIRST_LAST_CHECK  = "enableNonNumericFirstLastCheck";
	
	/**
	 * All fourteen settings start null and are touched only through this class's accessors and its
	 * three Object methods.
	 */
	private String minPasswordLength;

	private String minPasswordAlpha;

	private String minPasswordAlphaNumeric;

	private String minPasswordNumeric;

	private String minPasswordLower;
	
	private String minPasswordUpper;
	
	private String minPasswordSpecial;
	
	private String minPasswordDays;
	
	private String maxPasswordRepeat;
	
	private String maxConsecutivePrevious;
	
	private String passwordHistorySize;
	
	/**
	 * The three enable flags are strings like the rest, so no true/false interpretation happens
	 * here; whatever text is stored is compared and printed as given.
	 */
	private String enablePasswordNameCheck;

	private String enableOldPasswordCheck;

	private String enableNonNumericFirstLastCheck;
	
	/**
	 * Constructs a new PasswordManagement.
	 * 
	 * @param key
	 *            the key for this pwm
	 */
	public PasswordManagement(String key, String source) {
		// Hands the type name and key to Rule, then the source to setSource; all settings stay
		// null.
		super("passwordManagement", key);
		setSource(source);
	}
	
	/**
	 * Starts at 1 without Rule's hash and multiplies by 31 before adding each field's hash, with a
	 * null field adding 0 at its step. For example, with only minPasswordLength set to "8", the
	 * first step gives 31 + "8".hashCode() = 31 + 56 = 87, and each later null step just
	 * multiplies by 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.minPasswordLength == null) ? 0 : this.minPasswordLength.hashCode());
		result = prime * result + ((this.minPasswordAlpha == null) ? 0 : this.minPasswordAlpha.hashCode());
		result = prime * result + ((this.minPasswordAlphaNumeric == null) ? 0 : this.minPasswordAlphaNumeric.hashCode());
		result = prime * result + ((this.minPasswordNumeric == null) ? 0 : this.minPasswordNumeric.hashCode());
		result = prime * result + ((this.minPasswordLower == null) ? 0 : this.minPasswordLower.hashCode());
		result = prime * result + ((this.minPasswordUpper == null) ? 0 : this.minPasswordUpper.hashCode());
		result = prime * result + ((this.minPasswordSpecial == null) ? 0 : this.minPasswordSpecial.hashCode());
		result = prime * result + ((this.minPasswordDays == null) ? 0 : this.minPasswordDays.hashCode());
		result = prime * result + ((this.maxPasswordRepeat == null) ? 0 : this.maxPasswordRepeat.hashCode());
		result = prime * result + ((this.maxPasswordRepeat == null) ? 0 : this.maxPasswordRepeat.hashCode());
		result = prime * result + ((this.maxConsecutivePrevious == null) ? 0 : this.maxConsecutivePrevious.hashCode());
		result = prime * result + ((this.passwordHistorySize == null) ? 0 : this.passwordHistorySize.hashCode());
		result = prime * result + ((this.enablePasswordNameCheck == null) ? 0 : this.enablePasswordNameCheck.hashCode());
		result = prime * result + ((this.enableOldPasswordCheck == null) ? 0 : this.enableOldPasswordCheck.hashCode());
		result = prime * result + ((this.enableNonNumericFirstLastCheck == null) ? 0 : this.enableNonNumericFirstLastCheck.hashCode());
		return result;
	}
	
	/**
	 * Compares all fourteen settings through Whatever.eq in declaration order and never consults
	 * Rule's equals, so key and source play no part. A null argument returns false, and so does
	 * any other class, even a LoginActivity with the same shared values.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PasswordManagement other = (PasswordManagement)obj;
		return	(Whatever.eq(this.minPasswordLength, other.minPasswordLength) &&
				(Whatever.eq(this.minPasswordAlpha, other.minPasswordAlpha)) &&
				(Whatever.eq(this.minPasswordAlphaNumeric, other.minPasswordAlphaNumeric)) &&
				(Whatever.eq(this.minPasswordNumeric, other.minPasswordNumeric)) &&
				(Whatever.eq(this.minPasswordLower, other.minPasswordLower)) &&
				(Whatever.eq(this.minPasswordUpper, other.minPasswordUpper)) &&
				(Whatever.eq(this.minPasswordSpecial, other.minPasswordSpecial)) &&
				(Whatever.eq(this.minPasswordDays, other.minPasswordDays)) &&
				(Whatever.eq(this.maxPasswordRepeat, other.maxPasswordRepeat)) &&
				(Whatever.eq(this.maxConsecutivePrevious, other.maxConsecutivePrevious)) &&
				(Whatever.eq(this.passwordHistorySize, other.passwordHistorySize)) &&
				(Whatever.eq(this.enablePasswordNameCheck, other.enablePasswordNameCheck)) &&
				(Whatever.eq(this.enableOldPasswordCheck, other.enableOldPasswordCheck)) &&
				(Whatever.eq(this.enableNonNumericFirstLastCheck, other.enableNonNumericFirstLastCheck)));
	}

	/**
	 * Prints one labeled line per setting inside brackets, in declaration order, and an unset
	 * setting prints as "null". Key, source and extended attributes are not part of the text.
	 */
	public String toString(){
        return("[" +
            "Min Password Length " + this.minPasswordLength + "\n" +
            "Min Password Alpha " + this.minPasswordAlpha+ "\n" +
            "Min Password Alpha Numeric " + this.minPasswordAlphaNumeric + "\n" +
            "Min Password Numeric " + this.minPasswordNumeric + "\n" +
            "Min Password Lower " + this.minPasswordLower + "\n" +
            "Min Password Upper " + this.minPasswordUpper + "\n" +
            "Min Password Special " + this.minPasswordSpecial + "\n" +
            "Min Password Days " + this.minPasswordDays + "\n" +
            "Max Password Repeat " + this.maxPasswordRepeat + "\n" +
            "Max Consecutive Previous " + this.maxConsecutivePrevious + "\n" +
            "Password History Size " + this.passwordHistorySize + "\n" +
            "Enable Password Name Check " + this.enablePasswordNameCheck + "\n" +
            "Enable Old Password Check " + this.enableOldPasswordCheck + "\n" +
            "Enable Non Numeric First Last Check " + this.enableNonNumericFirstLastCheck + "\n" +
            "]");
    }
	
	/**
	 * Returns false for any policy, without reading the settings.
	 */
	public boolean validate(Policy policy) {
			return false;
	}

	/**
	 * Plain accessors: each getter returns the stored string as is, and each setter replaces it.
	 * Setters accept null or any text, e.g. "abc" for a length, since nothing is parsed.
	 */
	public String getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(String minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public String getMinPasswordAlpha() {
		return minPasswordAlpha;
	}

	public void setMinPasswordAlpha(String minPasswordAlpha) {
		this.minPasswordAlpha = minPasswordAlpha;
	}

	public String getMinPasswordAlphaNumeric() {
		return minPasswordAlphaNumeric;
	}

	public void setMinPasswordAlphaNumeric(String minPasswordAlphaNumeric) {
		this.minPasswordAlphaNumeric = minPasswordAlphaNumeric;
	}

	public String getMinPasswordNumeric() {
		return minPasswordNumeric;
	}

	public void setMinPasswordNumeric(String minPasswordNumeric) {
		this.minPasswordNumeric = minPasswordNumeric;
	}

	public String getMinPasswordLower() {
		return minPasswordLower;
	}

	public void setMinPasswordLower(String minPasswordLower) {
		this.minPasswordLower = minPasswordLower;
	}

	public String getMinPasswordUpper() {
		return minPasswordUpper;
	}

	public void setMinPasswordUpper(String minPasswordUpper) {
		this.minPasswordUpper = minPasswordUpper;
	}

	public String getMinPasswordSpecial() {
		return minPasswordSpecial;
	}

	public void setMinPasswordSpecial(String minPasswordSpecial) {
		this.minPasswordSpecial = minPasswordSpecial;
	}

	public String getMinPasswordDays() {
		return minPasswordDays;
	}

	public void setMinPasswordDays(String minPasswordDays) {
		this.minPasswordDays = minPasswordDays;
	}

	public String getMaxPasswordRepeat() {
		return maxPasswordRepeat;
	}

	public void setMaxPasswordRepeat(String maxPasswordRepeat) {
		this.maxPasswordRepeat = maxPasswordRepeat;
	}

	public String getMaxConsecutivePrevious() {
		return maxConsecutivePrevious;
	}

	public void setMaxConsecutivePrevious(String maxConsecutivePrevious) {
		this.maxConsecutivePrevious = maxConsecutivePrevious;
	}

	public String getPasswordHistorySize() {
		return passwordHistorySize;
	}

	public void setPasswordHistorySize(String passwordHistorySize) {
		this.passwordHistorySize = passwordHistorySize;
	}

	public String getEnablePasswordNameCheck() {
		return enablePasswordNameCheck;
	}

	public void setEnablePasswordNameCheck(String enablePasswordNameCheck) {
		this.enablePasswordNameCheck = enablePasswordNameCheck;
	}

	public String getEnableOldPasswordCheck() {
		return enableOldPasswordCheck;
	}

	public void setEnableOldPasswordCheck(String enableOldPasswordCheck) {
		this.enableOldPasswordCheck = enableOldPasswordCheck;
	}

	public String getEnableNonNumericFirstLastCheck() {
		return enableNonNumericFirstLastCheck;
	}

	public void setEnableNonNumericFirstLastCheck(
			String enableNonNumericFirstLastCheck) {
		this.enableNonNumericFirstLastCheck = enableNonNumericFirstLastCheck;
	}
}
