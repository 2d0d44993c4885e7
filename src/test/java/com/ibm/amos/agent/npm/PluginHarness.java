package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.MessageCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Joins the manager the way the daemon does: loadPlugins with the given install path, then the
 * policy update and triggered reconcile tasks on paths in a temp folder. The log is kept in memory.
 */
public class PluginHarness
{
  public final Path _dir;
  public final NativePolicyManager _npm;
  private final StringBuffer _log = new StringBuffer();
  private final PolicyUpdateTask _update;
  private final TriggeredReconcileTask _trigger;

  public PluginHarness(Path dir, String installPath)
  {
    _dir = dir;
    MessageCatalog.setupClassLoader();
    Logger logger = Logger.getLogger("test" + dir);
    logger.setUseParentHandlers(false);
    final Formatter formatter = new LogUtil.SensibleFormatter();
    logger.addHandler(new Handler()
    {
      public void publish(LogRecord record) { _log.append(formatter.format(record)); }
      public void flush() {}
      public void close() {}
    });
    System.setProperty(NativePolicyManager.INSTALL_PATH_PROP, installPath);
    _npm = new NativePolicyManager(logger);
    _npm.loadPlugins();
    _update = new PolicyUpdateTask(_npm, path("rpdb.xml"), path("rpdb-current.xml"),
                                   path("rpdb-pending.xml"), 0);
    _trigger = new TriggeredReconcileTask(_npm, path("reconcile.trigger"), 0);
    takeLog();
  }

  public static String policy(int serial, String body)
  {
    return "<policy xmlns=\"urn:rpdb:policy\" serial=\"" + serial + "\">" + body + "</policy>";
  }

  public String path(String name)
  {
    return _dir.resolve(name).toString();
  }

  /** Drops a policy, runs the update task once and returns what it logged. */
  public String update(String policy) throws IOException
  {
    Files.writeString(_dir.resolve("rpdb.xml"), policy);
    _update.dispatch(null, 0);
    return takeLog();
  }

  /** Touches the trigger, runs the triggered reconcile task once and returns what it logged. */
  public String verify() throws IOException
  {
    Files.writeString(_dir.resolve("reconcile.trigger"), "");
    _trigger.dispatch(null, 0);
    return takeLog();
  }

  public String takeLog()
  {
    String text = _log.toString();
    _log.setLength(0);
    return text;
  }

  /** The contents of system files, null for a missing one, to put back with restore. */
  public static Map<String, byte[]> backup(String... paths) throws IOException
  {
    Map<String, byte[]> saved = new HashMap<String, byte[]>();
    for (String path : paths)
    {
      saved.put(path, Files.exists(Path.of(path)) ? Files.readAllBytes(Path.of(path)) : null);
    }
    return saved;
  }

  public static void restore(Map<String, byte[]> saved) throws IOException
  {
    for (Map.Entry<String, byte[]> file : saved.entrySet())
    {
      Files.deleteIfExists(Path.of(file.getKey() + ".pdos.sav"));
      if (file.getValue() == null) Files.deleteIfExists(Path.of(file.getKey()));
      else Files.write(Path.of(file.getKey()), file.getValue());
    }
  }

  /** Runs a command and returns its standard output. */
  public static String sh(String command) throws Exception
  {
    Process p = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }
}
