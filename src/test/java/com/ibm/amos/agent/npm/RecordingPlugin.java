/*
 * Implements PolicyPlugin by storing the last delta and the last verified policy and counting
 * verify calls, so tests can inspect them. Every call finishes with success.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyDelta;
import com.ibm.amos.agent.npm.target.Target;
import com.ibm.amos.nls.pdopmidx;

/**
 * A Java plug-in that records what the manager hands it.
 */
public class RecordingPlugin implements PolicyPlugin
{
  public PolicyDelta _delta;
  public Policy _verified;
  public int _verifyCount;

  public void initialize(Target target) {}

  public void shutdown() {}

  public void policyUpdate(PluginResult result, PolicyDelta delta, boolean enabled)
  {
    // A disabled call clears the delta, so null also means the plug-in was called while disabled.
    _delta = enabled ? delta : null;
    result.finish(pdopmidx.npm_s_success, null);
  }

  public void verifyPolicy(PluginResult result, Policy policy, boolean enabled)
  {
    _verified = policy;
    _verifyCount++;
    result.finish(pdopmidx.npm_s_success, null);
  }
}
