package com.ibm.amos.agent.npm.config;

import java.util.List;

/**
 * This interface provides the configured plugins and plugin loaders.
 */
public interface PluginConfigProvider
{
  /**
   * Return the list of plugin loader configurations.
   */
  public List<PluginLoaderConfig> getPluginLoaderConfig();
  /**
   * Return the list of plugin configurations.
   */
  public List<PluginConfig> getPluginConfig();
}
