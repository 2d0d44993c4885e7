/*
 * Tests JavaPluginLoader, DirClassLoader and PluginResult directly, without the harness. The
 * loader returns a plug-in only when the language is java and the class is a plug-in, and null
 * otherwise. PluginResult records each resource's action between startAction and finishAction.
 * toString renders what was recorded, and isBoring is true for a result that holds only successes.
 */
package com.ibm.amos.agent.npm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.agent.db.resources.File;
import com.ibm.amos.agent.db.rules.ACL;
import com.ibm.amos.agent.npm.config.PluginConfig;
import com.ibm.amos.agent.npm.target.TargetException;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import com.ibm.amos.agent.util.DirClassLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Java plug-in loading and the plug-in result.
 */
public class PluginLoadingTest
{
  static
  {
    // PluginResult text comes from the message catalog, so the catalog is set up once for the
    // whole class.
    MessageCatalog.setupClassLoader();
  }

  private static PluginConfig config(String lang, String className)
  {
    PluginConfig config = new PluginConfig();
    config._id = "test";
    config._lang = lang;
    config._class = className;
    return config;
  }

  @Test
  public void javaLoaderCreatesOnlyJavaPlugins()
  {
    JavaPluginLoader loader = new JavaPluginLoader(Logger.getLogger("test"), null, null);
    ClassLoader cl = getClass().getClassLoader();
    assertTrue(loader.load(config("java", RecordingPlugin.class.getName()), cl) instanceof RecordingPlugin);
    // A class that is not a plug-in yields null rather than an exception.
    assertNull(loader.load(config("java", "java.lang.String"), cl));
    // With language jython this loader declines, even for a valid Java plug-in class.
    assertNull(loader.load(config("jython", RecordingPlugin.class.getName()), cl));
  }

  @Test
  public void pluginDirectoriesAreSearchedWithoutTrailingSlash(@TempDir Path dir) throws Exception
  {
    Files.writeString(dir.resolve("plugin.py"), "pass\n");
    // dir.toString() has no trailing slash, and the resource must still be found.
    assertNotNull(new DirClassLoader(dir.toString(), null).getResource("plugin.py"));
  }

  @Test
  public void boringResultsAreBoring()
  {
    PluginResult result = new PluginResult(new RecordingPlugin());
    result.startAction(new File("/f", "a", null));
    result.finishAction(pdopmidx.npm_s_success, null);
    result.finish(pdopmidx.npm_s_success, null);
    assertTrue(result.isBoring());
  }

  @Test
  public void resultsPrintWhatHappened()
  {
    // Three actions: one succeeds with a rule, a step, a diff and a warning; one fails with a
    // PluginException wrapping a TargetException; one fails with an unexpected runtime exception.
    PluginResult result = new PluginResult(new RecordingPlugin());
    result.startAction(new File("/f", "a", null));
    result.addRule(new ACL("a"));
    result.newStep("setfacl -b /f");
    result.diff("acl", "/f", "u::rw-", "u::r--");
    result.actionWarning(pdopmidx.npm_m_unknown_file_special_bits, new Object[] { "magic" });
    result.finishAction(pdopmidx.npm_s_success, null);
    result.startAction(new File("/g", "a", null));
    // The outcome text comes from the inner TargetException's id and arguments, here "/g".
    result.finishAction(new PluginException(null, new TargetException(null, pdopmidx.npm_m_target_file_does_not_exist, new Object[] { "/g" })));
    result.startAction(new File("/h", "a", null));
    result.finishAction(new IllegalStateException("boom"));
    result.finish(pdopmidx.npm_s_success, null);

    assertFalse(result.isBoring());
    String text = result.toString();
    assertTrue(text.contains("Resource /f of type file\nRules:\n   a of type acl\nSteps:\n   setfacl -b /f\n"), text);
    // A diff is rendered as type:resource: Change [old] to [new].
    assertTrue(text.contains("acl:/f: Change [u::rw-] to [u::r--]"), text);
    assertTrue(text.contains("NPM000403W The file special bits value magic is not known"), text);
    assertTrue(text.contains("Outcome: NPM000394E The file does not exist: /g"), text);
    assertTrue(text.contains("Exception: java.lang.IllegalStateException: boom"), text);
  }
}
