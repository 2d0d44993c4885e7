/*
 * Reports handler mapping failures by message id, as when the mapping file name is empty, the file
 * cannot be parsed, or a mapped handler class cannot be created.
 */
package com.ibm.amos.agent.db.sax;

import com.ibm.amos.agent.util.MessageException;

/**
 * Covers errors which occur during loading or parsing the dynamic handler mapping file.
 * 
 * 
 */
public class HandlerMappingException extends MessageException {
	private static final String HandlerMappingException_java_sourceCodeID = "$Id: @(#)64  1.4 src/oss/java/classes/com/ibm/amos/agent/db/sax/HandlerMappingException.java, oss.agent, ossagent600, 080714a 08/07/01 23:41:57 @(#) $";
    private static final long serialVersionUID = 11;

    public HandlerMappingException(int messageId) {
        super(messageId);
    }

    /**
     * The factory uses this form to attach details, such as the failing class name and the cause's
     * message.
     */
    public HandlerMappingException(int messageId, Object[] messageObjects) {
        super(messageId, messageObjects);
    }
}
