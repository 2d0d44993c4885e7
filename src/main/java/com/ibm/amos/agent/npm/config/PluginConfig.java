package com.ibm.amos.agent.npm.config;

/**
 * Contains static plugin configuration parameters.
 */
public class PluginConfig
{
    // for easy identification when strings are dumped
    @SuppressWarnings("unused")
    private static final String PluginConfig_java_sourceCodeID =
        "$Id: @(#)90  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/config/PluginConfig.java, oss.agent, ossagent600, 080714a 08/05/25 23:14:55 @(#) $";

    /**
     * The ID of this plugin.
     */
    public String _id;
    /**
     * This is the name of the Java or Jython class to instantiate.
     */
    public String _class;
    /**
     * This is the name of the plugin language. It specifies which loader to
     * use.
     */
    public String _lang;

}
