package com.ibm.amos.agent.npm;

import com.ibm.amos.nls.pdopmidx;

/**
 * Wraps a plain sub-message as the single substitution of message npm_m_plugin_wrapped_exception,
 * reported against the given plugin.
 */
public class PluginWrappedException extends PluginException {

    private static final String PluginWrappedException_java_sourceCodeID = "$Id: @(#)54  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/PluginWrappedException.java, oss.agent, ossagent600, 080811a 08/07/28 02:00:41 @(#) $";
    
    private static final long serialVersionUID = 15L;
    
    public PluginWrappedException(PolicyPlugin plugin, String subMessage)
    {
        super(plugin, pdopmidx.npm_m_plugin_wrapped_exception, new Object[] { subMessage });
    }
}
