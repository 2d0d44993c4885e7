/*
 * Runs the fileaudit and useraudit plug-ins through PluginHarness against the live kernel audit
 * rules, and reads them back with auditctl -l filtered by each plug-in's key. deleteRules clears
 * both keys after each test, so rules do not carry over between tests or stay on the host. The
 * first test covers level mapping, drift correction and removal when the policy empties; the
 * second covers accounts and files that do not exist.
 */
package com.ibm.amos.agent.npm;

import static com.ibm.amos.agent.npm.PluginHarness.policy;
import static com.ibm.amos.agent.npm.PluginHarness.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fileaudit and useraudit plug-ins, joined the way the daemon joins them.
 */
public class AuditPluginsTest
{
  @TempDir
  Path _dir;

  @AfterEach
  public void deleteRules() throws Exception
  {
    sh("auditctl -D -k npm-fileaudit; auditctl -D -k npm-useraudit");
  }

  @Test
  public void auditRulesFollowThePolicy() throws Exception
  {
    Path file = Files.createFile(_dir.resolve("watched"));
    // The harness files go in their own subfolder, away from the watched file.
    PluginHarness h = new PluginHarness(Files.createDirectory(_dir.resolve("rpdb")), ".");
    // The level bogus is logged and skipped. Rule all becomes perm rwxa and rule w becomes wa.
    String audited = policy(1, "<audit id=\"w\"><level>write</level><level>attribute</level><level>bogus</level></audit>"
        + "<audit id=\"x\"><level>execute</level></audit><audit id=\"all\"><level>all</level></audit>"
        + "<file><filepath>" + file + "</filepath><attachedAudit>w</attachedAudit></file>"
        + "<user id=\"nobody\"><attachedAudit>all</attachedAudit></user>"
        + "<group id=\"nogroup\"><attachedAudit>w</attachedAudit></group>"
        + "<global><attachedAudit>x</attachedAudit></global>");
    String log = h.update(audited);
    assertTrue(log.contains("Unknown audit level bogus"), log);
    assertEquals("-w " + file + " -p wa -k npm-fileaudit\n", sh("auditctl -l -k npm-fileaudit"));
    String users = sh("auditctl -l -k npm-useraudit");
    // nobody and nogroup appear by their numeric ids, auid and gid. The global rule x carries no
    // account filter at all.
    assertTrue(users.contains("-F perm=rwxa -F auid=65534 -F key=npm-useraudit\n"), users);
    assertTrue(users.contains("-F perm=wa -F gid=65534 -F key=npm-useraudit\n"), users);
    assertTrue(users.contains("-S all -F perm=x -F key=npm-useraudit\n"), users);
    assertTrue(log.contains("audit-rule:npm-fileaudit: Add [-w " + file + " -p wa -k npm-fileaudit]"), log);

    // Only the file rules are deleted, so verify must re-add them (NPM000387I) while useraudit
    // finds nothing to change (NPM000386I).
    sh("auditctl -D -k npm-fileaudit");
    log = h.verify();
    assertTrue(log.contains("Results from plugin: fileaudit\nOutcome: NPM000387I"), log);
    assertTrue(log.contains("Results from plugin: useraudit\nOutcome: NPM000386I"), log);
    assertEquals("-w " + file + " -p wa -k npm-fileaudit\n", sh("auditctl -l -k npm-fileaudit"));

    // An empty policy removes every rule under both keys.
    h.update(policy(2, ""));
    assertEquals("No rules\n", sh("auditctl -l -k npm-fileaudit"));
    assertEquals("No rules\n", sh("auditctl -l -k npm-useraudit"));
  }

  @Test
  public void unknownAccountsAndFilesEndTheirActions() throws Exception
  {
    PluginHarness h = new PluginHarness(_dir, ".");
    // Each missing file or account ends only its own action, so the rule for nobody is still
    // added.
    String log = h.update(policy(1, "<audit id=\"w\"><level>write</level></audit>"
        + "<file><filepath>" + _dir + "/missing</filepath><attachedAudit>w</attachedAudit></file>"
        + "<user id=\"nosuchuser9\"><attachedAudit>w</attachedAudit></user>"
        + "<group id=\"nosuchgroup9\"><attachedAudit>w</attachedAudit></group>"
        + "<user id=\"nobody\"><attachedAudit>w</attachedAudit></user>"));
    assertTrue(log.contains("NPM000394E The file does not exist"), log);
    assertTrue(log.contains("NPM000389E The user nosuchuser9 does not exist."), log);
    assertTrue(log.contains("NPM000390E The group nosuchgroup9 does not exist."), log);
    assertTrue(sh("auditctl -l -k npm-useraudit").contains("-F auid=65534 -F key=npm-useraudit"));
  }
}
