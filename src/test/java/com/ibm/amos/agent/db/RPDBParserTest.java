/*
 * Checks the RPDB policy parser against the example policy in README.md and against policies that
 * break the format. Each parse builds a fresh RPDBParser with the handler mapping at
 * PolicyConstants.HANDLERCONFIGPATH and feeds it the XML as UTF-8 bytes. A parsed Policy is then
 * queried by resource or rule type plus id, and each part is cast to its concrete class. A
 * rejected document comes back as null rather than as an exception.
 */
package com.ibm.amos.agent.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.agent.db.resources.File;
import com.ibm.amos.agent.db.resources.Global;
import com.ibm.amos.agent.db.resources.Group;
import com.ibm.amos.agent.db.resources.User;
import com.ibm.amos.agent.db.rules.ACL;
import com.ibm.amos.agent.db.rules.Audit;
import com.ibm.amos.agent.db.rules.LoginActivity;
import com.ibm.amos.agent.db.rules.PasswordManagement;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * The real parser with the real schema and handler mapping.
 */
public class RPDBParserTest
{
  private static Policy parse(String xml) throws Exception
  {
    RPDBParser parser = new RPDBParser(Logger.getLogger("test"), PolicyConstants.HANDLERCONFIGPATH);
    return parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
  }

  /** The example policy in the README. */
  public static String sample() throws Exception
  {
    // The path is relative, so the test has to run with the project root as working directory.
    String readme = Files.readString(Path.of("README.md"));
    // The +7 skips the opening fence, three backquotes, "xml" and the newline, so the slice starts
    // at the first XML line; the closing fence is searched for only after that point.
    int start = readme.indexOf("```xml\n") + 7;
    return readme.substring(start, readme.indexOf("```", start));
  }

  @Test
  public void parsesTheSample() throws Exception
  {
    Policy p = parse(sample());
    assertEquals(2, p.getSerial());
    assertTrue(p.validate(Logger.getLogger("test")));

    // A file resource is keyed by its path pattern, and the glob is kept as written rather than
    // expanded.
    File file = (File) p.getResource("file", "/srv/reports/*.txt");
    assertEquals("admin", file.getSource());
    assertEquals("reports", file.getACLID());
    assertEquals("changes", file.getAuditID());
    assertEquals("nobody", file.getExtAttributeValue("owning-user", 0));
    assertEquals("setgid", file.getExtAttributeValue("special-bits", 0));

    ACL acl = (ACL) p.getRule("acl", "reports");
    assertEquals("rw-", acl.getOwnerPermission());
    assertEquals("r--", acl.getOwningGroupPermission());
    assertEquals("---", acl.getAnyOtherPermission());
    assertEquals("r--", acl.getUserPermission("nobody"));
    assertEquals("rw-", acl.getGroupPermission("adm"));

    Audit audit = (Audit) p.getRule("audit", "changes");
    // The levels come back in document order.
    assertEquals(Arrays.asList("write", "attribute"), audit.getLevels());
    // Audit equality and hashing ignore level order: attribute-then-write must equal the parsed
    // write-then-attribute.
    Audit reordered = new Audit("changes", audit.getSource());
    reordered.addLevel("attribute");
    reordered.addLevel("write");
    assertEquals(audit, reordered);
    assertEquals(audit.hashCode(), reordered.hashCode());

    LoginActivity la = (LoginActivity) p.getRule("loginActivity", "strict");
    // Rule values are kept as the strings from the XML, not as numbers.
    assertEquals("1", la.getMinPasswordDays());
    assertEquals("90", la.getMaxPasswordDays());
    assertEquals("30", la.getMaxInactiveDays());
    assertEquals("5", la.getMaxFailedLogins());
    assertEquals("15", la.getLockMinutes());
    assertEquals("2", la.getMaxConcurrent());

    PasswordManagement pw = (PasswordManagement) p.getRule("passwordManagement", "pw");
    assertEquals("12", pw.getMinPasswordLength());
    assertEquals("1", pw.getMinPasswordNumeric());
    assertEquals("5", pw.getPasswordHistorySize());
    assertEquals("true", pw.getEnablePasswordNameCheck());

    User user = (User) p.getResource("user", "nobody");
    assertEquals("changes", user.getAuditID());
    assertEquals("strict", user.getLoginID());
    assertEquals("strict", ((Group) p.getResource("group", "adm")).getLoginID());
    assertEquals("pw", ((Global) p.getResource("global", "GLOBAL")).getPasswdID());
  }

  @Test
  public void rejectsPoliciesOutsideTheFormat() throws Exception
  {
    // The body is valid on its own, so each case below breaks only the policy around it.
    String body = "<audit id=\"a\"><level>read</level></audit>";
    // No serial attribute; the next case has a serial that is not a number.
    assertNull(parse("<policy xmlns=\"urn:rpdb:policy\">" + body + "</policy>"));
    assertNull(parse("<policy xmlns=\"urn:rpdb:policy\" serial=\"x\">" + body + "</policy>"));
    // An element the format does not know.
    assertNull(parse("<policy xmlns=\"urn:rpdb:policy\" serial=\"1\"><bogus/></policy>"));
    // The aclEntry class everyone is the fault, since the fsacl tests parse entries with
    // one-letter permissions such as "r".
    assertNull(parse("<policy xmlns=\"urn:rpdb:policy\" serial=\"1\"><acl id=\"a\"><aclEntry>"
        + "<class>everyone</class><permissions>r</permissions></aclEntry></acl></policy>"));
    // A policy element without the urn:rpdb:policy namespace.
    assertNull(parse("<policy serial=\"1\"/>"));
  }
}
