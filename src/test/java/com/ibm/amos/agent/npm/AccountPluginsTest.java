/*
 * Runs the loginactivity and passwordpolicy plug-ins through PluginHarness against real system
 * files and accounts, so it needs root and the shadow, useradd and PAM tools. setUp saves six
 * system files, then creates group npmtestg, user npmtestu and npmtestm, a member of that group.
 * tearDown deletes the accounts and then restores the files, which includes removing each
 * .pdos.sav copy. Each test pushes policies with update, changes system state behind the plug-in's
 * back through sh, then runs verify and checks both the files and the logged Change and Remove
 * lines.
 */
package com.ibm.amos.agent.npm;

import static com.ibm.amos.agent.npm.PluginHarness.policy;
import static com.ibm.amos.agent.npm.PluginHarness.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The loginactivity and passwordpolicy plug-ins, joined the way the daemon joins them, on a user
 * and group of their own; the system files they change are put back.
 */
public class AccountPluginsTest
{
  /**
   * This is where maxConcurrent limits are written. If the file is absent before the test, backup
   * records null, so restore deletes it afterwards.
   */
  private static final String LIMITS = "/etc/security/limits.d/npm-loginactivity.conf";

  @TempDir
  Path _dir;
  private Map<String, byte[]> _saved;
  private PluginHarness _h;

  @BeforeEach
  public void setUp() throws Exception
  {
    _saved = PluginHarness.backup("/etc/login.defs", "/etc/default/useradd", "/etc/security/faillock.conf",
        LIMITS, "/etc/security/pwquality.conf", "/etc/security/pwhistory.conf");
    // -M creates no home directories. npmtestm has no rule of its own, so only the group rule
    // reaches it.
    sh("groupadd npmtestg; useradd -M npmtestu; useradd -M -G npmtestg npmtestm");
    _h = new PluginHarness(_dir, ".");
  }

  @AfterEach
  public void tearDown() throws Exception
  {
    sh("userdel npmtestu; userdel npmtestm; groupdel npmtestg");
    PluginHarness.restore(_saved);
  }

  /**
   * getent shadow fields 3, 4 and 6 are the minimum days, maximum days and inactive days, giving
   * for example "1 90 30".
   */
  private static String aging(String user) throws Exception
  {
    String[] fields = sh("getent shadow " + user).split(":");
    return fields[3] + " " + fields[4] + " " + fields[6];
  }

  private static String withoutKeys(String text, String keys)
  {
    // (?m) lets ^ match at every line start, and \b keeps a key from matching a longer name. This
    // lets the rest of login.defs be compared as unchanged.
    return text.replaceAll("(?m)^(" + keys + ")\\b.*\n", "");
  }

  @Test
  public void loginActivityFollowsThePolicy() throws Exception
  {
    String defs = Files.readString(Path.of("/etc/login.defs"));
    // Rule s goes to the user and to global, and rule g goes to the group; loginMinutes is
    // included to check how unsupported fields are handled.
    String log = _h.update(policy(1, "<loginActivity id=\"s\"><minPasswordDays>1</minPasswordDays>"
        + "<maxPasswordDays>90</maxPasswordDays><maxInactiveDays>30</maxInactiveDays><maxFailedLogins>5</maxFailedLogins>"
        + "<lockMinutes>15</lockMinutes><maxConcurrent>2</maxConcurrent><loginMinutes>9</loginMinutes></loginActivity>"
        + "<loginActivity id=\"g\"><minPasswordDays>2</minPasswordDays><maxPasswordDays>60</maxPasswordDays>"
        + "<maxInactiveDays>10</maxInactiveDays></loginActivity>"
        + "<user id=\"npmtestu\"><attachedLoginActivity>s</attachedLoginActivity></user>"
        + "<group id=\"npmtestg\"><attachedLoginActivity>g</attachedLoginActivity></group>"
        + "<global><attachedLoginActivity>s</attachedLoginActivity></global>"));
    // npmtestu takes its own rule s. npmtestm gets g through its group, giving "2 60 10".
    assertEquals("1 90 30", aging("npmtestu"));
    assertEquals("2 60 10", aging("npmtestm"));
    String newDefs = Files.readString(Path.of("/etc/login.defs"));
    // The global rule s is written into login.defs, and the next assertion checks that nothing
    // else in the file changed.
    assertTrue(newDefs.contains("\nPASS_MIN_DAYS 1\n") && newDefs.contains("\nPASS_MAX_DAYS 90\n"), newDefs);
    assertEquals(withoutKeys(defs, "PASS_MIN_DAYS|PASS_MAX_DAYS"), withoutKeys(newDefs, "PASS_MIN_DAYS|PASS_MAX_DAYS"));
    assertTrue(Files.readString(Path.of("/etc/default/useradd")).contains("\nINACTIVE=30\n"));
    String faillock = Files.readString(Path.of("/etc/security/faillock.conf"));
    // lockMinutes 15 becomes unlock_time 900, which is 15 × 60 seconds.
    assertTrue(faillock.contains("\ndeny = 5\n") && faillock.contains("\nunlock_time = 900\n"), faillock);
    // Rule s sets a limit of 2 for npmtestu and for the global "*" line; rule g has no
    // maxConcurrent, so there is no @npmtestg line.
    assertEquals("npmtestu hard maxlogins 2\n* hard maxlogins 2\n", Files.readString(Path.of(LIMITS)));
    // 99999 is the account's maximum before the policy applied.
    assertTrue(log.contains("maxPasswordDays:npmtestu: Change [99999] to [90]"), log);
    assertTrue(log.contains("loginMinutes has no equivalent"), log);

    // Drift in the shadow entry is corrected by verify and reported with outcome NPM000387I, while
    // an untouched plug-in reports NPM000386I in the audit test.
    sh("chage -M 77 npmtestu");
    log = _h.verify();
    assertTrue(log.contains("Results from plugin: loginactivity\nOutcome: NPM000387I"), log);
    assertTrue(log.contains("maxPasswordDays:npmtestu: Change [77] to [90]"), log);
    assertEquals("1 90 30", aging("npmtestu"));

    // Rule off is disabled, rule gone does not exist and nosuchuser9 is not an account; each case
    // is logged without stopping the others.
    log = _h.update(policy(2, "<loginActivity id=\"s\"><maxPasswordDays>9</maxPasswordDays></loginActivity>"
        + "<loginActivity id=\"off\"><maxPasswordDays>5</maxPasswordDays><policyDisabled>true</policyDisabled></loginActivity>"
        + "<user id=\"npmtestu\"><attachedLoginActivity>off</attachedLoginActivity></user>"
        + "<user id=\"npmtestm\"><attachedLoginActivity>gone</attachedLoginActivity></user>"
        + "<user id=\"nosuchuser9\"><attachedLoginActivity>s</attachedLoginActivity></user>"));
    assertTrue(log.contains("NPM000389E The user nosuchuser9 does not exist."), log);
    assertTrue(log.contains("No loginActivity rule gone in the policy"), log);
    // A disabled rule leaves the earlier values in place rather than resetting them. The limits
    // file is emptied because no attached rule sets maxConcurrent any more.
    assertEquals("1 90 30", aging("npmtestu"));
    assertEquals("", Files.readString(Path.of(LIMITS)));
  }

  @Test
  public void removedConcurrentLoginLimitsAreLogged() throws Exception
  {
    String attached = "<user id=\"npmtestu\"><attachedLoginActivity>c</attachedLoginActivity></user>"
        + "<group id=\"npmtestg\"><attachedLoginActivity>c</attachedLoginActivity></group>"
        + "<global><attachedLoginActivity>c</attachedLoginActivity></global>";
    _h.update(policy(1, "<loginActivity id=\"c\"><maxConcurrent>3</maxConcurrent></loginActivity>" + attached));
    // Changing the group limit from 3 to 7 makes verify remove the wrong value and rewrite the
    // file.
    sh("sed -i 's/^@npmtestg hard maxlogins 3/@npmtestg hard maxlogins 7/' " + LIMITS);
    String log = _h.verify();
    assertTrue(log.contains("maxConcurrent:@npmtestg: Remove [7]") && log.contains("update " + LIMITS), log);

    // Disabling rule c removes all three entries, and each is logged as Remove [3].
    log = _h.update(policy(2, "<loginActivity id=\"c\"><maxConcurrent>3</maxConcurrent>"
        + "<policyDisabled>true</policyDisabled></loginActivity>" + attached));
    assertEquals("", Files.readString(Path.of(LIMITS)));
    for (String who : new String[] { "npmtestu", "@npmtestg", "*" })
    {
      assertTrue(log.contains("maxConcurrent:" + who + ": Remove [3]"), log);
    }
  }

  @Test
  public void passwordPolicyFollowsThePolicy() throws Exception
  {
    // The comment and the unrelated difok key are seeded to show they survive, and minlen is
    // seeded to show it is edited in place.
    Files.writeString(Path.of("/etc/security/pwquality.conf"), "# kept\ndifok = 5\nminlen = 8\n");
    String log = _h.update(policy(1, "<passwordManagement id=\"p\"><minPasswordLength>12</minPasswordLength>"
        + "<minPasswordNumeric>1</minPasswordNumeric><minPasswordUpper>2</minPasswordUpper>"
        + "<passwordHistorySize>5</passwordHistorySize><enablePasswordNameCheck>true</enablePasswordNameCheck>"
        + "<minPasswordDays>3</minPasswordDays><minPasswordAlpha>2</minPasswordAlpha></passwordManagement>"
        + "<user id=\"npmtestu\"><attachedPasswordManagement>p</attachedPasswordManagement></user>"
        + "<global><attachedPasswordManagement>p</attachedPasswordManagement></global>"));
    // minlen is replaced where it stands and the new keys are appended. Negative credits set
    // minimum counts: numeric 1 becomes dcredit -1 and upper 2 becomes ucredit -2; the name check
    // becomes usercheck 1.
    assertEquals("# kept\ndifok = 5\nminlen = 12\ndcredit = -1\nucredit = -2\nusercheck = 1\n",
                 Files.readString(Path.of("/etc/security/pwquality.conf")));
    // passwordHistorySize 5 goes to pwhistory.conf as remember.
    assertEquals("remember = 5\n", Files.readString(Path.of("/etc/security/pwhistory.conf")));
    assertTrue(Files.readString(Path.of("/etc/login.defs")).contains("\nPASS_MIN_DAYS 3\n"));
    assertTrue(aging("npmtestu").startsWith("3 "));
    assertTrue(log.contains("minPasswordAlpha has no equivalent"), log);
    assertTrue(log.contains("minPasswordLength has no equivalent"), log);

    // Lowering minlen to 6 is drift that verify must put back to 12.
    sh("sed -i 's/^minlen = 12/minlen = 6/' /etc/security/pwquality.conf");
    log = _h.verify();
    assertTrue(log.contains("Results from plugin: passwordpolicy\nOutcome: NPM000387I"), log);
    assertTrue(Files.readString(Path.of("/etc/security/pwquality.conf")).contains("\nminlen = 12\n"));
  }
}
