package com.ibm.amos.agent.npm.config;

/**
 * Contains static plugin loader configuration parameters.
 */
public class PluginLoaderConfig
{
    // for easy identification when strings are dumped
    @SuppressWarnings("unused")
    private static final String PluginLoaderConfig_java_sourceCodeID =
        "$Id: @(#)92  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/config/PluginLoaderConfig.java, oss.agent, ossagent600, 080714a 08/05/25 23:15:00 @(#) $";

    /**
     * The ID of this loader.
     */
    public String _id;
    /**
     * This is the name of the loader class to instantiate.
     */
    public String _class;
}
