/*
 * Message-coded exception that also records which PolicyPlugin failed, so callers can report the
 * failing plugin through getPlugin.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.npm.target.TargetException;
import com.ibm.amos.agent.util.MessageException;

/**
 * Thrown when a plugin encounters a problem.
 *
 */
public class PluginException extends MessageException {

  private static final long serialVersionUID = 13L;

  private static final String PluginException_java_sourceCodeID = "$Id: @(#)94  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/PluginException.java, oss.agent, ossagent600, 080714a 08/07/01 23:39:36 @(#) $";

  private PolicyPlugin _plugin;

  public PluginException(PolicyPlugin plugin, int messageCode) {
    super(messageCode);
    _plugin = plugin;
  }

  public PluginException(PolicyPlugin plugin, int messageCode,
      Object messageSubs[]) {
    super(messageCode, messageSubs);
    _plugin = plugin;
  }

  /**
   * Reuses the TargetException's message code and substitutions, so the reported text matches the
   * target error while adding the plugin.
   */
  public PluginException(PolicyPlugin plugin, TargetException te) {
    super(te.getMessageCode(), te.getMessageSubs());
    _plugin = plugin;
  }

  /**
   * @return the plugin
   */
  public PolicyPlugin getPlugin() {
    return _plugin;
  }
}
