/*
 * Runs the same verification pass as the periodic reconcile, but on demand, when a trigger file
 * appears at the polled path. processFile deletes the trigger, then calls verifyPolicy with
 * enabled=true on each plugin against the manager's current policy. It logs every result, and any
 * exception, per plugin. If there is no current policy, only the start and completion events are
 * logged before the logger is flushed.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.util.EventLoop;
import com.ibm.amos.agent.util.FilePollEventSource;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.util.Iterator;

public class TriggeredReconcileTask extends FilePollEventSource {

    private NativePolicyManager _npm;
    
    public TriggeredReconcileTask(NativePolicyManager npm, String triggerPath, int pollInterval)
    {
        super(triggerPath, pollInterval);
        _npm = npm;
    }
    
    public void processFile(EventLoop loop, File file)
    {
        // Delete the trigger file so that it stops re-firing
        file.delete();
    
        LogUtil.logEvent(_npm.getLogger(), "TriggeredReconcileTask", "expired", pdopmidx.npm_m_triggered_reconciliation_starting, null);
        
        // Check that the running native configs match the current policy, even if we didn't make any changes
        if (_npm.getCurrentPolicy() != null)
        {
            Iterator<PolicyPlugin> plugins = _npm.getPlugins(null).iterator();
            while (plugins.hasNext())
            {
                try {
                    PolicyPlugin ap = plugins.next();
                    PluginResult presult = new PluginResult(ap);
                    // Only the current policy is passed, so a pending policy is never verified by
                    // this trigger.
                    ap.verifyPolicy(presult, _npm.getCurrentPolicy(), true);
                    _npm.getLogger().info(presult.toString());
                } catch (Throwable t) {
                    LogUtil.logException(_npm.getLogger(), t);
                }
            }
        }
        
        LogUtil.logEvent(_npm.getLogger(), "TriggeredReconcileTask", "expired", pdopmidx.npm_m_triggered_reconciliation_complete, null);
        LogUtil.flushLogger(_npm.getLogger());
    }
}
