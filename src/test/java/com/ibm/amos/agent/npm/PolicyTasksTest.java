/*
 * Runs policy updates and reconciles through a PluginHarness whose manager also calls a
 * RecordingPlugin that setUp adds to its plug-in list. Each test feeds policy XML through the
 * harness and checks the returned log text, the files left in the working directory and the
 * manager's current policy. The tests also read what the plug-in recorded. The diff test then runs
 * resource and rule queries against the recorded delta. The reconcile tests drive
 * ReconcilePolicyTask directly with chosen clock values, or trigger it through the harness.
 */
package com.ibm.amos.agent.npm;

import static com.ibm.amos.agent.npm.PluginHarness.policy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyDelta;
import com.ibm.amos.agent.db.RPDBParserTest;
import com.ibm.amos.agent.db.Resource;
import com.ibm.amos.agent.db.ResourceQuery;
import com.ibm.amos.agent.db.Rule;
import com.ibm.amos.agent.db.RuleQuery;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The policy update and reconcile tasks, with a recording plug-in in the manager's plug-in list.
 */
public class PolicyTasksTest
{
  /**
   * Two owner ACLs that differ only in permissions; the diff test rewrites rw- to rwx so that only
   * "a" changes and "b" stays the same.
   */
  private static final String ACLS =
      "<acl id=\"a\"><aclEntry><class>owner</class><permissions>rw-</permissions></aclEntry></acl>"
      + "<acl id=\"b\"><aclEntry><class>owner</class><permissions>r--</permissions></aclEntry></acl>";

  @TempDir
  Path _dir;
  private PluginHarness _h;
  private RecordingPlugin _plugin;

  @BeforeEach
  public void setUp()
  {
    _h = new PluginHarness(_dir, _dir.toString());
    _plugin = new RecordingPlugin();
    // Adding to the list returned by getPlugins(null) is the only registration done here, and
    // every test reads the plug-in's fields afterwards.
    _h._npm.getPlugins(null).add(_plugin);
  }

  /**
   * Keys are collected in iteration order, so assertions on these lists also check order.
   */
  private static List<String> keys(Collection<? extends com.ibm.amos.agent.db.DBObject> objects)
  {
    List<String> keys = new ArrayList<String>();
    for (com.ibm.amos.agent.db.DBObject o : objects) keys.add(o.getKey());
    return keys;
  }

  @Test
  public void goodPolicyBecomesCurrent() throws Exception
  {
    String log = _h.update(RPDBParserTest.sample());
    assertTrue(log.contains("NPM000294I Processing the policy update to serial number 2."), log);
    assertTrue(log.contains("NPM000011I The policy update to serial number 2 completed."), log);
    // On success the incoming rpdb.xml is gone and its content is kept as rpdb-current.xml.
    assertFalse(new File(_h.path("rpdb.xml")).exists());
    assertTrue(new File(_h.path("rpdb-current.xml")).exists());
    assertEquals(2, _h._npm.getCurrentPolicy().getSerial());
    // On a first update the delta's new policy is the current one, and addPolicy is that same
    // object, so everything counts as added.
    assertSame(_h._npm.getCurrentPolicy(), _plugin._delta.newPolicy);
    assertSame(_plugin._delta.newPolicy, _plugin._delta.addPolicy);
  }

  @Test
  public void invalidPolicyIsRemovedAndCurrentStays() throws Exception
  {
    _h.update(policy(1, ACLS));
    // Cleared so the null check below shows that this failed update either never reached the
    // plug-in or reached it disabled.
    _plugin._delta = null;
    // The file attaches ACL "c", which this policy never defines, so the reference check fails.
    String log = _h.update(policy(2, "<file><filepath>/x</filepath><attachedACL>c</attachedACL></file>"));
    assertTrue(log.contains("NPM000008E The policy resource /x refers to a rule"), log);
    assertTrue(log.contains("NPM000007E"), log);
    assertNull(_plugin._delta);
    assertEquals(1, _h._npm.getCurrentPolicy().getSerial());
    assertFalse(new File(_h.path("rpdb.xml.parsing")).exists());

    // An unknown element gives a different error (NPM000002E) from the dangling reference, and
    // serial 1 still stays current.
    log = _h.update("<policy xmlns=\"urn:rpdb:policy\" serial=\"3\"><bogus/></policy>");
    assertTrue(log.contains("NPM000002E"), log);
    assertEquals(1, _h._npm.getCurrentPolicy().getSerial());
  }

  @Test
  public void secondPolicyIsDiffedAgainstTheFirst() throws Exception
  {
    String audit = "<audit id=\"w\"><level>write</level></audit>";
    _h.update(policy(1, ACLS + audit
        + "<file><filepath>/f1</filepath><attachedACL>a</attachedACL></file>"
        + "<file><filepath>/f2</filepath><attachedACL>a</attachedACL></file>"
        + "<user id=\"u\"><attachedAudit>w</attachedAudit></user>"));
    // Compared with serial 1: ACL a becomes rwx, /f2 moves from a to b, /f3 is new with no ACL,
    // and user u is dropped.
    _h.update(policy(2, ACLS.replace("rw-", "rwx") + audit
        + "<file><filepath>/f1</filepath><attachedACL>a</attachedACL></file>"
        + "<file><filepath>/f2</filepath><attachedACL>b</attachedACL></file>"
        + "<file><filepath>/f3</filepath></file>"));
    PolicyDelta delta = _plugin._delta;
    assertEquals(1, delta.oldPolicy.getSerial());
    assertNotNull(delta.getRuleMap(PolicyDelta.CHANGED, "acl").get("a"));
    assertNull(delta.getRuleMap(PolicyDelta.CHANGED, "acl").get("b"));
    assertEquals(List.of("/f3"), keys(delta.getResourceMap(PolicyDelta.ADDED, "file").values()));
    assertEquals(List.of("/f2"), keys(delta.getResourceMap(PolicyDelta.CHANGED, "file").values()));
    assertEquals(List.of("u"), keys(delta.getResourceMap(PolicyDelta.DELETED, "user").values()));

    // Only /f1 still points at the changed ACL a; /f2 now points at b, which is unchanged.
    ResourceQuery attachedToChanged = new ResourceQuery("file");
    attachedToChanged.resourceRuleQuery(PolicyDelta.CHANGED, "acl");
    assertEquals(List.of("/f1"), keys(attachedToChanged.evaluate(delta)));
    // The expected list holds /f2, whose attachment moved to b, and /f3, matched by the prefix, so
    // both criteria contribute to one result.
    ResourceQuery reattached = new ResourceQuery("file");
    reattached.resourceRuleQuery(PolicyDelta.ADDED, "acl");
    reattached.resourcePrefixQuery(PolicyDelta.ALL, "/f3");
    assertEquals(List.of("/f2", "/f3"), keys(reattached.evaluate(delta)));

    // Audit w is found through user u, which exists only in the old policy.
    RuleQuery ofDeletedUsers = new RuleQuery("audit");
    ofDeletedUsers.resourceRuleQuery(PolicyDelta.DELETED, "user");
    assertEquals(List.of("w"), keys(ofDeletedUsers.evaluate(delta)));
    // Evaluated against the new policy itself rather than the delta, giving every ACL attached to
    // any file.
    RuleQuery ofFiles = new RuleQuery("acl");
    ofFiles.resourceRuleQuery(PolicyDelta.ALL, "file");
    assertEquals(List.of("a", "b"), keys(ofFiles.evaluate(delta.newPolicy)));
  }

  @Test
  public void periodicReconcileFiresOncePerPeriodAndKeepsItsStamp() throws Exception
  {
    // The task is given an empty current policy so that it has something to verify.
    _h._npm.setCurrentPolicy(new Policy());
    File stamp = new File(_h.path("reconcile.stamp"));
    ReconcilePolicyTask task = new ReconcilePolicyTask(_h._npm, stamp.getPath(), 1000);
    // Rounded down to whole seconds so that the equality checks on lastModified hold on file
    // systems that store seconds only.
    long now = System.currentTimeMillis() / 1000 * 1000;
    // With no stamp yet, the first dispatch writes the stamp at now and waits a full period
    // without verifying.
    assertEquals(1000, task.dispatch(null, now));
    assertEquals(now, stamp.lastModified());
    assertEquals(500, task.dispatch(null, now + 500));
    assertEquals(0, _plugin._verifyCount);
    // At now+3500 three periods have passed, but verify runs once, the stamp moves to the boundary
    // now+3000, and 500 remains until now+4000.
    assertEquals(500, task.dispatch(null, now + 3500));
    assertEquals(1, _plugin._verifyCount);
    assertEquals(now + 3000, stamp.lastModified());
    String log = _h.takeLog();
    assertTrue(log.contains("NPM000295I") && log.contains("NPM000297I"), log);
  }

  @Test
  public void triggeredReconcileVerifiesTheCurrentPolicy() throws Exception
  {
    _h.update(policy(1, ACLS));
    String log = _h.verify();
    // The trigger file is consumed by the reconcile.
    assertFalse(new File(_h.path("reconcile.trigger")).exists());
    assertSame(_h._npm.getCurrentPolicy(), _plugin._verified);
    assertTrue(log.contains("NPM000296I") && log.contains("NPM000298I"), log);
  }
}
