/*
 * Applies a new policy file when one appears at the polled path. processFile moves the file aside,
 * parses and validates it, computes the delta against the manager's current policy, and hands that
 * delta to every plugin's policyUpdate. If the policy carries the global SOMETHING resource, it
 * becomes the manager's pending policy; otherwise it becomes the current one, and the file moves
 * to the matching path. A failure in parsing, validation or delta calculation logs an event,
 * deletes the moved file and leaves the manager's policies unchanged.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyDelta;
import com.ibm.amos.agent.util.EventLoop;
import com.ibm.amos.agent.util.FilePollEventSource;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.util.Iterator;

public class PolicyUpdateTask extends FilePollEventSource
{
    private NativePolicyManager _npm;
    private String _newPolicyPath;
    private String _parsingPolicyPath;
    private String _currentPolicyPath;
    private String _pendingPolicyPath;
    
    public PolicyUpdateTask(NativePolicyManager npm, String newPolicyPath, String currentPolicyPath, String pendingPolicyPath, long pollInterval)
    {
        super(newPolicyPath, pollInterval);
        _npm = npm;
        _newPolicyPath = newPolicyPath;
        // The working copy sits beside the polled file with a .parsing suffix.
        _parsingPolicyPath = newPolicyPath + ".parsing";
        _currentPolicyPath = currentPolicyPath;
        _pendingPolicyPath = pendingPolicyPath;
    }

    public void processFile(EventLoop loop, File file)
    {
        // Any leftover working copy is removed first. The polled file is then renamed onto it,
        // which vacates the polled path before parsing starts.
        File newFile = new File(_parsingPolicyPath);
        if (newFile.exists()) newFile.delete();
        file.renameTo(newFile);
	    Policy newPolicy = _npm.getParser().parse(newFile);
	    if (newPolicy == null)
	    {
	        // Parse failed, can't do anything else
	        LogUtil.logEvent(_npm.getLogger(), "PolicyUpdateTask", "processFile", pdopmidx.opm_s_xml_db_policy_not_generated, null);
	        newFile.delete();
	        return;
	    }
	    if (!newPolicy.validate(_npm.getLogger()))
	    {
	        // Validation failed
	        LogUtil.logEvent(_npm.getLogger(), "PolicyUpdateTask", "processFile", pdopmidx.opm_s_invalid_policy, null);
	        newFile.delete();
	        return;
	    }
	    PolicyDelta delta = new PolicyDelta();
	    delta.oldPolicy = _npm.getCurrentPolicy();
	    delta.newPolicy = newPolicy;
	    
	    PolicyDelta result = Policy.delta(delta);
	    if (result == null)
	    {
	        // Policy delta calculation failed
	        LogUtil.logEvent(_npm.getLogger(), "PolicyUpdateTask", "processFile", pdopmidx.opm_s_policy_delta_failed, null);
            newFile.delete();
            return;
	    }
	    
	    // A global SOMETHING resource marks the policy as pending rather than enabled
        boolean enable = true;
	    if (newPolicy.getResource("global", "SOMETHING") != null)
	    {
	        enable = false;
	    }
	    
	    LogUtil.logEvent(_npm.getLogger(), "PolicyUpdateTask", "processFile", pdopmidx.npm_m_processing_policy_update, new Object[] { Integer.toString(newPolicy.getSerial()) });
	    
        // Each plugin runs in its own try block, so a plugin that throws is logged and the rest
        // still run. The file swap below happens whatever the plugins did.
        Iterator<PolicyPlugin> plugins = _npm.getPlugins(null).iterator();
        while (plugins.hasNext())
        {
            try {
                PolicyPlugin ap = plugins.next();
                _npm.getLogger().fine("Updating plugin " + ap);
                PluginResult presult = new PluginResult(ap);
                ap.policyUpdate(presult, result, enable);
                // Only non-boring results are logged, so a run with no steps, warnings, diffs or
                // errors stays quiet.
                if (!presult.isBoring()) _npm.getLogger().info(presult.toString());
            } catch (Throwable t) {
                LogUtil.logException(_npm.getLogger(), t);
            }
        }
        File target;
        // A pending policy is stored without the completion event, and the current policy and its
        // file stay as they were.
        if (!enable)
        {
            _npm.setPendingPolicy(newPolicy);
            target = new File(_pendingPolicyPath);
        }
        else
        {
            LogUtil.logEvent(_npm.getLogger(), "PolicyUpdateTask", "processFile", pdopmidx.opm_s_update_completed, new Object[] { Integer.toString(newPolicy.getSerial()) });
            LogUtil.flushLogger(_npm.getLogger());
            _npm.setCurrentPolicy(newPolicy);
            target = new File(_currentPolicyPath);
        }
        // We've already processed the new policy so we can swap it in now
        if (target.exists()) target.delete();
        newFile.renameTo(target);
    }
}
