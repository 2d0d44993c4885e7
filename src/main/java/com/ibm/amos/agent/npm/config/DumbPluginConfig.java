/*
 * Supplies a fixed plugin setup instead of reading one: five plugins, each with an id, a script
 * file name and the language "jython", and two loaders, each with an id and a loader class name.
 * Each call builds new lists holding new entries, so a caller may change what it gets without
 * affecting later calls.
 */
package com.ibm.amos.agent.npm.config;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a fixed plugin entry structure with a hard-coded list of
 * plugins and plugin loaders.
 */
public class DumbPluginConfig implements PluginConfigProvider
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String DumbPluginConfig_java_sourceCodeID =
    "$Id: @(#)89  1.6 src/oss/java/classes/com/ibm/amos/agent/npm/config/DumbPluginConfig.java, oss.agent, ossagent600, 080908a 08/09/04 00:30:45 @(#) $";

  /**
   * Entries are added in declaration order, fsacl first and passwordpolicy last. Each braced block
   * scopes its own p, so every entry is a separate object.
   */
  public List<PluginConfig> getPluginConfig()
  {
    ArrayList<PluginConfig> list = new ArrayList<PluginConfig>();
    {
      PluginConfig p = new PluginConfig();
      p._id    = "fsacl";
      p._class = "fsaclplugin.py";
      p._lang  = "jython";
      list.add(p);
    }
    {
      PluginConfig p = new PluginConfig();
      p._id    = "fileaudit";
      p._class = "fileauditplugin.py";
      p._lang  = "jython";
      list.add(p);
    }
    { 
      PluginConfig p = new PluginConfig();
      p._id    = "useraudit";
      p._class = "userauditplugin.py";
      p._lang  = "jython";
      list.add(p);
    }
    {
      PluginConfig p = new PluginConfig();
      p._id    = "loginactivity";
      p._class = "loginactivityplugin.py";
      p._lang  = "jython";
      list.add(p);
    }
    {
      PluginConfig p = new PluginConfig();
      p._id    = "passwordpolicy";
      p._class = "passwordpolicyplugin.py";
      p._lang  = "jython";
      list.add(p);
    }
    return list;
  }

  /**
   * Returns the "java" loader, then the "BSF" loader, each naming its class by fully qualified
   * name.
   */
  public List<PluginLoaderConfig> getPluginLoaderConfig()
  {
    ArrayList<PluginLoaderConfig> list = new ArrayList<PluginLoaderConfig>();
    {
      PluginLoaderConfig p = new PluginLoaderConfig();
      p._id    = "java";
      p._class = "com.ibm.amos.agent.npm.JavaPluginLoader";
      list.add(p);
    }
    {
      PluginLoaderConfig p = new PluginLoaderConfig();
      p._id    = "BSF";
      p._class = "com.ibm.amos.agent.npm.BSFPluginLoader";
      list.add(p);
    }
    return list;
  }

}
