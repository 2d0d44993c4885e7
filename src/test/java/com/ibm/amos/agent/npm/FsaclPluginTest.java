/*
 * Runs the fsacl plug-in through PluginHarness on files in a temp folder, and checks the results
 * with getfacl -cpE and stat. acl builds rule r, which differs only in the nobody entry, and file
 * attaches a rule to a path or glob together with owning-user daemon and setgid. The tests cover
 * applying a policy, correcting drift through verify, stripping ACLs when the policy drops a file,
 * warnings for conflicting attributes, and failures that end one file's action but not the others.
 */
package com.ibm.amos.agent.npm;

import static com.ibm.amos.agent.npm.PluginHarness.policy;
import static com.ibm.amos.agent.npm.PluginHarness.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fsacl plug-in, joined the way the daemon joins it.
 */
public class FsaclPluginTest
{
  @TempDir
  Path _dir;

  /**
   * The adm entry uses the short form "rx", which getfacl shows as r-x.
   */
  private String acl(String nobody)
  {
    return "<acl id=\"r\">"
        + "<aclEntry><class>owner</class><permissions>rw-</permissions></aclEntry>"
        + "<aclEntry><class>owning-group</class><permissions>r--</permissions></aclEntry>"
        + "<aclEntry><class>any-other</class><permissions>---</permissions></aclEntry>"
        + "<aclEntry><class>user</class><subject>nobody</subject><permissions>" + nobody + "</permissions></aclEntry>"
        + "<aclEntry><class>group</class><subject>adm</subject><permissions>rx</permissions></aclEntry></acl>";
  }

  private String file(String path, String acl)
  {
    return "<file><filepath>" + path + "</filepath><attachedACL>" + acl + "</attachedACL>"
        + "<extAttribute><name>owning-user</name><value>daemon</value></extAttribute>"
        + "<extAttribute><name>special-bits</name><value>setgid</value></extAttribute></file>";
  }

  @Test
  public void appliesChangesVerifiesAndRemovesAcls() throws Exception
  {
    Files.createFile(_dir.resolve("a.txt"));
    Files.createFile(_dir.resolve("b.txt"));
    PluginHarness h = new PluginHarness(Files.createDirectory(_dir.resolve("rpdb")), ".");
    // The glob matches a.txt and b.txt; the rpdb subfolder holds no .txt files.
    String files = file(_dir + "/*.txt", "r");

    String log = h.update(policy(1, acl("r--") + files));
    for (String name : new String[] { "a.txt", "b.txt" })
    {
      String facl = sh("getfacl -cpE " + _dir.resolve(name));
      // mask::r-x is the union of the named user and group entries and the owning group: r-- with
      // r-- with r-x.
      assertEquals("user::rw-\nuser:nobody:r--\ngroup::r--\ngroup:adm:r-x\nmask::r-x\nother::---\n\n", facl);
      // A leading 2 in the octal mode is the setgid bit.
      assertTrue(sh("stat -c '%U %a' " + _dir.resolve(name)).matches("daemon 2\\d{3}\n"));
    }
    // -b clears existing entries before -m sets the full list, which is why stale entries such as
    // bin disappear.
    assertTrue(log.contains("setfacl -b -m u::rw-,g::r--,o::---,u:nobody:r--,g:adm:rx " + _dir.resolve("a.txt")), log);
    assertTrue(log.contains("owning-user:" + _dir.resolve("b.txt") + ": Change [root] to [daemon]"), log);

    h.update(policy(2, acl("rw-") + files));
    assertTrue(sh("getfacl -cpE " + _dir.resolve("a.txt")).contains("user:nobody:rw-\n"));

    // Changing nobody and adding bin is drift; verify restores rw- and drops bin.
    sh("setfacl -m u:nobody:--x,u:bin:rwx " + _dir.resolve("b.txt"));
    log = h.verify();
    assertTrue(log.contains("Results from plugin: fsacl\nOutcome: NPM000387I"), log);
    String facl = sh("getfacl -cpE " + _dir.resolve("b.txt"));
    assertTrue(facl.contains("user:nobody:rw-\n") && !facl.contains("bin"), facl);

    // Rule r stays but no file names it, so a.txt goes back to its base entries, and a later
    // verify has nothing to change.
    h.update(policy(3, acl("rw-")));
    assertEquals("user::rw-\ngroup::r--\nother::---\n\n", sh("getfacl -cpE " + _dir.resolve("a.txt")));
    assertTrue(h.verify().contains("Results from plugin: fsacl\nOutcome: NPM000386I"));
  }

  @Test
  public void aFileThatTheNewPolicyStillNamesKeepsItsAcl() throws Exception
  {
    Path a = Files.createFile(_dir.resolve("a.txt"));
    Path b = Files.createFile(_dir.resolve("b.txt"));
    PluginHarness h = new PluginHarness(Files.createDirectory(_dir.resolve("rpdb")), ".");
    h.update(policy(1, acl("r--") + file(_dir + "/*.txt", "r")));

    // Only a is named now. b is cleared with setfacl -b, and the trailing newline checks that a is
    // not cleared the same way.
    String log = h.update(policy(2, acl("rw-") + file(a.toString(), "r")));
    assertTrue(sh("getfacl -cpE " + a).contains("user:nobody:rw-\n"), log);
    assertEquals("user::rw-\ngroup::r--\nother::---\n\n", sh("getfacl -cpE " + b));
    assertTrue(log.contains("setfacl -b " + b) && !log.contains("setfacl -b " + a + "\n"), log);

    // a is named twice, through the glob and directly. Dropping the glob in policy 4 must keep a's
    // ACL while b loses its entries.
    h.update(policy(3, acl("rw-") + file(_dir + "/*.txt", "r") + file(a.toString(), "r")));
    h.update(policy(4, acl("rw-") + file(a.toString(), "r")));
    assertTrue(sh("getfacl -cpE " + a).contains("user:nobody:rw-\n"));
    assertFalse(sh("getfacl -cpE " + b).contains("nobody"));
  }

  @Test
  public void ownershipAndSpecialBitsRules() throws Exception
  {
    Path file = Files.createFile(_dir.resolve("f"));
    PluginHarness h = new PluginHarness(Files.createDirectory(_dir.resolve("rpdb")), ".");
    // The rule and the file both give an owning-user, and stat shows the file's daemon wins.
    // Entries for the owner and the owning group are warned about and left out, leaving only the
    // base entries. The unknown bit magic is warned about too.
    String log = h.update(policy(1, "<acl id=\"o\"><aclEntry><class>user</class><subject>daemon</subject>"
        + "<permissions>rwx</permissions></aclEntry><aclEntry><class>group</class><subject>adm</subject>"
        + "<permissions>r</permissions></aclEntry>"
        + "<extAttribute><name>owning-user</name><value>nobody</value></extAttribute>"
        + "<extAttribute><name>owning-group</name><value>adm</value></extAttribute></acl>"
        + "<file><filepath>" + file + "</filepath><attachedACL>o</attachedACL>"
        + "<extAttribute><name>owning-user</name><value>daemon</value></extAttribute>"
        + "<extAttribute><name>special-bits</name><value>setuid sticky magic</value></extAttribute></file>"));
    assertTrue(log.contains("NPM000401W"), log);
    assertTrue(log.contains("NPM000384W The ACL has an entry for the user daemon"), log);
    assertTrue(log.contains("NPM000385W The ACL has an entry for the group adm"), log);
    assertTrue(log.contains("NPM000403W The file special bits value magic"), log);
    // 5 is setuid (4) plus sticky (1).
    assertTrue(sh("stat -c '%U %G %a' " + file).matches("daemon adm 5\\d{3}\n"));
    assertEquals("user::rw-\ngroup::r--\nother::r--\n\n", sh("getfacl -cpE " + file));
  }

  @Test
  public void aFailingFileEndsOnlyItsAction() throws Exception
  {
    Files.createFile(_dir.resolve("good"));
    PluginHarness h = new PluginHarness(Files.createDirectory(_dir.resolve("rpdb")), ".");
    String log = h.update(policy(1, acl("r--") + file(_dir + "/missing", "r") + file(_dir + "/good", "r")
        + "<acl id=\"u\"><aclEntry><class>user</class><subject>nosuchuser9</subject>"
        + "<permissions>r</permissions></aclEntry></acl>" + file(_dir + "/good*", "u")
        + file(_dir + "/*/good", "r")));
    assertTrue(log.contains("NPM000394E The file does not exist"), log);
    assertTrue(log.contains("NPM000389E The user nosuchuser9 does not exist."), log);
    assertTrue(log.contains("NPM000405E"), log);
    // good still gets rule r even though the good* action failed, and none of rule u is applied.
    assertTrue(sh("getfacl -cpE " + _dir.resolve("good")).contains("user:nobody:r--\n"));
    assertFalse(sh("getfacl -cpE " + _dir.resolve("good")).contains("nosuchuser9"));
  }
}
