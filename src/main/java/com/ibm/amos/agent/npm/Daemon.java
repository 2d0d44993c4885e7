package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.PolicyConstants;
import com.ibm.amos.agent.util.EventLoop;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Native policy manager daemon. At this time, it looks at the value of a
 * system property to determine when to reconcile policy.
 *
 */
public class Daemon
{
  public static void main(String[] args)
  {

    // Check the classpath to ensure MessageCatalog loads correctly
    MessageCatalog.setupClassLoader();

    // The size and count arguments work out to 3 * 1000 * 1000 = 3,000,000 and 3.
    Logger logger = LogUtil.createMessageLogger("message",
                System.getProperty("com.ibm.amos.agent.npm.msgLogPath"),
                3 * 1000 * 1000, 3);
    NativePolicyManager pm = new NativePolicyManager(logger);
    LogUtil.logEvent(logger, "Daemon", "main", pdopmidx.npm_m_native_policy_manager_starting, null);

    // Load all plug-ins whether they need it or not. It is possible for a
    // plug-in to throw an exception. If it does, we handle it as an unrecoverable
    // error and shut down.
    try {
      pm.loadPlugins();
    } catch (Throwable e)
    {
       // Shut down since we cannot load plug-ins
       LogUtil.logException(logger, e);
       // Without plug-ins there is nothing to enforce, so the process exits with status 1.
       System.exit(1);
    }

    // Determine the reconciliation period for policy checks
    int reconcilePeriod = -1;
    String recPeriodProp = System.getProperty(NativePolicyManager.RECONCILE_PERIOD_PROP);
    if (recPeriodProp != null)
    {
      try
      {
        reconcilePeriod = Integer.parseInt(recPeriodProp);
      }
      catch (NumberFormatException nfe)
      {
          // Log an error
          LogUtil.logEvent(logger,"Daemon","main",pdopmidx.npm_m_reconcile_period_malformed,
              new Object[]{recPeriodProp});
      }
    }
    // An unset, non-numeric or negative period all fall back to DEFAULT_RECONCILE_PERIOD (86400).
    // Zero is kept and turns off the periodic task below.
    if (reconcilePeriod < 0)
    {
      reconcilePeriod = NativePolicyManager.DEFAULT_RECONCILE_PERIOD;
    }

    EventLoop el = new EventLoop();

    // Always create the policy update task which checks for the existence
    // of new policy and then sets up the current and pending policies to be
    // active.
    el.add(new PolicyUpdateTask(pm, pm._newPolicyPath, pm._currentPolicyPath,
                                pm._pendingPolicyPath, PolicyConstants.DEFAULTPOLLINTERVAL));

    // If the reconcile period is greater than zero, add the periodic updater
    if (reconcilePeriod > 0)
    {
      // The period is given in seconds and converted to milliseconds here, e.g. 86400 becomes
      // 86,400,000.
      el.add(new ReconcilePolicyTask(pm,"/var/pdos/rpdb/reconcile.stamp",
                reconcilePeriod * 1000));
    }

    // Always create the triggered policy checker
    el.add(new TriggeredReconcileTask(pm,"/var/pdos/rpdb/reconcile.trigger",
                                        PolicyConstants.DEFAULTPOLLINTERVAL));

    // Kick off the event loop thread that will process all of it's events
    el.runThread();

    LogUtil.logEvent(logger, "Daemon", "main", pdopmidx.npm_m_native_policy_manager_running, null);

    // For the moment, just hang out until input arrives on stdin.
    System.out.println("HI");
    try
    {
      // This returns on the first byte or at end of stream. A closed stdin therefore starts
      // shutdown at once.
      System.in.read();
    }
    catch (IOException e)
    {
    // Ignore
    }

    LogUtil.logEvent(logger, "Daemon", "main", pdopmidx.npm_m_native_policy_manager_shutting_down, null);

    try
    {
      // The loop is stopped and joined before plug-ins shut down, so no task can call a plug-in
      // after its shutdown.
      el.quit();
      el.join();

      pm.shutdownPlugins();
    }
    catch (Throwable e)
    {
      LogUtil.logException(logger, e);
    }

    LogUtil.logEvent(logger, "Daemon", "main", pdopmidx.npm_m_native_policy_manager_shut_down, null);

    System.exit(0);
  }

}
