package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.npm.config.PluginConfig;

/**
 * A loader object that can load plug-ins given a classloader.
 * 
 */
public interface PluginLoader
{
  public void shutdown();

  /**
   * Return null for a config this loader does not handle, so the caller tries the next loader.
   */
  public PolicyPlugin load(PluginConfig pluginConfig, ClassLoader cl);
}
