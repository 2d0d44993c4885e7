/*
 * Re-checks, on every timer expiry, that each plugin's native state matches the manager's current
 * policy. Each plugin's verifyPolicy gets a fresh PluginResult and enabled=true. The result is
 * logged at info level whether or not it is boring, and a plugin that throws is logged and
 * skipped. With no current policy, only the start and completion events are logged.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.util.EventLoop;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.agent.util.TimerEventSource;
import com.ibm.amos.nls.pdopmidx;

import java.util.Iterator;

public class ReconcilePolicyTask extends TimerEventSource {

    private NativePolicyManager _npm;
    
    public ReconcilePolicyTask(NativePolicyManager npm, String name, long interval)
    {
        super(interval, name);
        _npm = npm;
    }
    
    @Override
    public void expired(EventLoop source) {
        
        LogUtil.logEvent(_npm.getLogger(), "ReconcilePolicyTask", "expired", pdopmidx.npm_m_periodic_reconciliation_starting, null);
        
        // Check that the running native configs match the current policy, even if we didn't make any changes
        if (_npm.getCurrentPolicy() != null)
        {
            Iterator<PolicyPlugin> plugins = _npm.getPlugins(null).iterator();
            while (plugins.hasNext())
            {
                try {
                    PolicyPlugin ap = plugins.next();
                    PluginResult presult = new PluginResult(ap);
                    // The current policy is read again for each plugin, so each plugin gets
                    // whatever the manager holds at that moment; a pending policy is never
                    // verified here.
                    ap.verifyPolicy(presult, _npm.getCurrentPolicy(), true);
                    _npm.getLogger().info(presult.toString());
                } catch (Throwable t) {
                    LogUtil.logException(_npm.getLogger(), t);
                }
            }
        }
        
        LogUtil.logEvent(_npm.getLogger(), "ReconcilePolicyTask", "expired", pdopmidx.npm_m_periodic_reconciliation_complete, null);
        LogUtil.flushLogger(_npm.getLogger());
    }
}
