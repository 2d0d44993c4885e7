package com.ibm.amos.agent.util;

import com.ibm.amos.nls.MessageCatalog;

/**
 * Exception carrying a catalog message code and substitutions, so LogUtil.logException can log it
 * at catalog severity.
 */
public class MessageException extends Exception {
	private static final String sourceCodeID = "$Id: @(#)93  1.1 src/oss/java/classes/com/ibm/amos/agent/util/MessageException.java, oss.agent, ossagent600, 080714a 08/07/01 23:38:35 @(#) $";

	/** serial id */
	private static final long serialVersionUID = 12l;

	/** message catalog id of the exception data */
	private int _msgCode;

	/** vector of messages substitutions or null if none */
	private Object[] _sub;

	/**
	 * Create a MessageException object which encapsulates a message catalog
	 * message id.
	 * 
	 * @param msgCode --
	 *            the catalog message id.
	 */
	public MessageException(int msgCode) {
		// The exception message is the catalog text, fixed when the exception is constructed.
		super(MessageCatalog.getMessageText(msgCode));
		_msgCode = msgCode;
		_sub = null;
	}

	/**
	 * Create a MessageException object which encapsulates a message catalog
	 * message id and its optional parameters.
	 * 
	 * @param msgCode --
	 *            the catalog message id.
	 * @param sub --
	 *            the parameter data required for the message text that msgCode
	 *            represents.
	 */
	public MessageException(int msgCode, Object[] sub) {
		super(MessageCatalog.formatMessage(msgCode, sub));
		_msgCode = msgCode;
		// sub is stored as the same array, not copied; later changes to it show in getMessageSubs.
		_sub = sub;
	}

	/**
	 * Get the message catalog id of this message.
	 * 
	 * @return int
	 */
	public int getMessageCode() {
		return _msgCode;
	}

	/**
	 * Get parameter data required for the message text that msgId represents.
	 * 
	 * @return Object[]
	 */
	public Object[] getMessageSubs() {
		return _sub;
	}

}
