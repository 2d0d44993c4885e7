package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.npm.config.PluginConfig;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.pdopmidx;

import java.util.logging.Logger;

/**
 * Handles only configs whose language is "java". For anything else load returns null so the next
 * loader can be tried.
 */
public class JavaPluginLoader implements PluginLoader
{
	private static final String JavaPluginLoader_java_sourceCodeID = "$Id: @(#)85  1.3 src/oss/java/classes/com/ibm/amos/agent/npm/JavaPluginLoader.java, oss.agent, ossagent600, 080714a 08/06/30 01:39:42 @(#) $";

  private Logger _logger;

  public JavaPluginLoader(Logger logger, String installPath, String pluginPath)
  {
    // installPath and pluginPath go unused. The (Logger, String, String) signature is needed
    // because NativePolicyManager looks up that constructor reflectively.
    _logger = logger;
  }

  public void shutdown()
  {
  }

  /**
   * Loads a Java plug-in class and instantiates it.
   *
   * @param config the plug-in configuration
   * @param cl the classloader to load the plug-in class with
   * @return the plug-in instance, or null if it could not be loaded
   */
  public PolicyPlugin load(PluginConfig config, ClassLoader cl)
  {
    PolicyPlugin plugin = null;

    if (!config._lang.equals("java"))
    {
      return null;
    }

    try
    {
      Class clazz = cl.loadClass(config._class);
      // Checking before instantiating turns a class that is not a PolicyPlugin into a logged event
      // instead of a ClassCastException.
      if (!PolicyPlugin.class.isAssignableFrom(clazz))
      {
        LogUtil.logEvent(_logger, this.getClass().getName(), "load",
                         pdopmidx.npm_m_java_plugin_class_not_policy_plugin, new Object[] { config._class });
        return null;
      }

      // This needs an accessible no-argument constructor. Any failure lands in the catch below,
      // which logs it and returns null.
      plugin = (PolicyPlugin) clazz.newInstance();
    }
    catch (Exception e)
    {
      LogUtil.logEvent(_logger, this.getClass().getName(), "load", pdopmidx.npm_m_java_plugin_load_exception,
                       new Object[] { config._class, e });
      plugin = null;
    }

    return plugin;
  }
}
