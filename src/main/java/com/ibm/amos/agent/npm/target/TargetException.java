/*
 * A message-coded exception that also records the Target that raised it. Both constructors pass
 * the code, and any substitutions, to MessageException and then store the target.
 */
package com.ibm.amos.agent.npm.target;

import com.ibm.amos.agent.util.MessageException;

public class TargetException extends MessageException
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String TargetException_java_sourceCodeID =
    "$Id: @(#)95  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/target/TargetException.java, oss.agent, ossagent600, 080714a 08/07/01 23:40:19 @(#) $";

  private Target _target;

  public TargetException(Target t, int messageCode)
    { super(messageCode);
      _target = t; }

  public TargetException(Target t, int messageCode, Object[] messageSubs)
    { super(messageCode, messageSubs);
      _target = t; }

  /**
   * Returns null if the exception was built with a null target.
   */
  public Target getTarget()
    { return _target; }

  static final private long serialVersionUID=14L;
}
