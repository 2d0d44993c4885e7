package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyConstants;
import com.ibm.amos.agent.db.RPDBParser;
import com.ibm.amos.agent.db.sax.HandlerMappingException;
import com.ibm.amos.agent.npm.config.DumbPluginConfig;
import com.ibm.amos.agent.npm.config.PluginConfig;
import com.ibm.amos.agent.npm.config.PluginConfigProvider;
import com.ibm.amos.agent.npm.config.PluginLoaderConfig;
import com.ibm.amos.agent.npm.target.LocalTarget;
import com.ibm.amos.agent.npm.target.Target;
import com.ibm.amos.agent.util.DirClassLoader;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Native policy manager class. It manages the Java plug-ins for Native POSIX
 * support.
 *
 */
public class NativePolicyManager
{
    // Some directories of interest. These are relative to the com.ibm.amos.agent.npm.installPath property.
  	public static final String CORE_LIB_DIR = "lib";
  	public static final String EXT_LIB_DIR = "ext";
  	public static final String PLUGIN_DIR = "plugins";
  	public static final String CONFIG_DIR = "etc";

  	// Flag constants
  	public static final String INSTALL_PATH_PROP = "com.ibm.amos.agent.npm.installPath";
  	public static final String MSG_LOG_PATH_PROP = "com.ibm.amos.agent.npm.msgLogPath";
  	public static final String RECONCILE_PERIOD_PROP = "com.ibm.amos.agent.npm.reconcilePeriod";

    /**
     * This is read once per instance. If the property is unset it is null, and the paths built in
     * loadPlugins begin with "null".
     */
    private String _installDir = System.getProperty(INSTALL_PATH_PROP);

    public String _newPolicyPath;
    public String _parsingPolicyPath;
    public String _currentPolicyPath;
    public String _pendingPolicyPath;

    // The classloader that loads from the ext directory; parent of the plug-in classloaders
  private ClassLoader _basePluginClassLoader;

  // List of loaded plug-in loaders
  private List<PluginLoader> _pluginLoaders;

  // List of loaded plug-ins
  private List<PolicyPlugin> _plugins;

  // Target that provides access to local system resources
  private Target _localTarget;

  private Logger _messageLogger;

  // The parser that reads RPDB XML files.
  private RPDBParser _parser;

  /**
   * The current policy that is being enforced. It is held in memory.
   */
  private Policy _currentPolicy;

  /**
   * The policy that is currently being cached and reconciled.
   */
  private Policy _pendingPolicy;

  /**
   * The default reconcile period for Native POSIX.
   */
  public static final int DEFAULT_RECONCILE_PERIOD = 86400;  // Once a day

  public NativePolicyManager(Logger logger)
  {
    _messageLogger = logger;

    _newPolicyPath = "/var/pdos/rpdb/rpdb.xml";
    _parsingPolicyPath = "/var/pdos/rpdb/rpdb-parsing.xml";
    _currentPolicyPath = "/var/pdos/rpdb/rpdb-current.xml";
    _pendingPolicyPath = "/var/pdos/rpdb/rpdb-pending.xml";

    // Only files that exist are parsed, and a missing file leaves its policy null. A parse failure
    // on the current file skips the pending file too.
    try
    {
      _parser = new RPDBParser(_messageLogger,PolicyConstants.HANDLERCONFIGPATH);

      File f;

      f = new File(_currentPolicyPath);
      if (f.exists())
      {
        _currentPolicy = _parser.parse(f);
      }

      f = new File(_pendingPolicyPath);
      if (f.exists())
      {
        _pendingPolicy = _parser.parse(f);
      }

    }
    catch(HandlerMappingException hme)
    {
      // Errors are logged, not thrown, so construction always completes, possibly with a null
      // parser or null policies.
      LogUtil.logException(_messageLogger,hme);
    }
    catch(SAXException saxe)
    {
      LogUtil.logEvent(_messageLogger,"NativePolicyManager","<init>",
        pdopmidx.npm_m_handler_mapping_config_parse_exception,new Object[]{saxe});
    }

  }

  /**
   * Creates the plug-in loaders, loads the configured plug-ins with them and
   * initializes the plug-ins against the local target.
   */
  public void loadPlugins()
  {
	ClassLoader coreClassLoader;
	// Grab the classloader that loaded the NPM classes
	coreClassLoader = getClass().getClassLoader();
    
    try
    {
    	String extLibDir = _installDir + File.separator + EXT_LIB_DIR + File.separator; 
      // If this fails the field stays null. Every loader lookup below then throws, and each
      // failure is caught and logged.
      _basePluginClassLoader = new DirClassLoader(extLibDir, coreClassLoader);
    }
    catch (MalformedURLException murle)
    {
    }

    String pluginDir = _installDir + File.separator + PLUGIN_DIR + File.separator;

    _localTarget = new LocalTarget(_messageLogger);

    // Config object to hold plug-ins to load
    PluginConfigProvider config = new DumbPluginConfig();

    //
    // Load the loaders
    //
    _pluginLoaders = new ArrayList<PluginLoader>();

    for (PluginLoaderConfig loaderConfig : config.getPluginLoaderConfig())
    {
      try
      {
        // Each loader class must offer a public (Logger, String, String) constructor. It receives
        // the install directory and the plugins directory.
        Object obj = _basePluginClassLoader
            .loadClass(loaderConfig._class)
            .getConstructor(new Class[] { Logger.class, String.class,
                                             String.class })
                        .newInstance(_messageLogger,_installDir, pluginDir);

      	// An object that is not a PluginLoader is dropped without any log entry.
      	if (obj instanceof PluginLoader)
      	{
      	  _pluginLoaders.add((PluginLoader)obj);
      	}
      }
      catch (Exception e)
      {
        LogUtil.logEvent(_messageLogger, "NativePolicyManager","loadPlugins",
            	                 pdopmidx.npm_m_plugin_loader_load_exception, new Object[]{loaderConfig._class, e});
      }
    }

    //
    // Load the plugins
    //
    _plugins = new ArrayList<PolicyPlugin>();

    for (PluginConfig pluginConfig : config.getPluginConfig())
    {
      _messageLogger.fine("Loading plugin "+pluginConfig._id+" of type "
              +pluginConfig._lang+": "+pluginConfig._class);

      try
      {
      	// A new class loader per plug-in, with the ext loader as parent, keeps each plug-in's
      	// classes separate from the others.
      	DirClassLoader dcl = new DirClassLoader(pluginDir, _basePluginClassLoader);
        PolicyPlugin pp = null;
        // Loaders are tried in configured order, and the first non-null result wins.
        for (PluginLoader pl : _pluginLoaders)
        {
          pp = pl.load(pluginConfig, dcl);
          if (pp != null)
          {
            _messageLogger.fine("Created plugin instance "+pp);
            _plugins.add(pp);
            break;
          }
        }

        // When no loader accepts the config, the plug-in is skipped after logging.
        if (pp == null)
        {
          LogUtil.logEvent(_messageLogger, "NativePolicyManager","loadPlugins",
        	                 pdopmidx.npm_m_plugin_not_loaded, new Object[]{pluginConfig._class});
        }

      }
      catch (MalformedURLException mue)
      {
        LogUtil.logException(_messageLogger, mue);
      }
    }

    //
    // Initialize the plug-ins
    //
    for (PolicyPlugin p : _plugins)
    {
      // Plug-ins are initialized only once all are loaded. An exception here leaves loadPlugins,
      // and Daemon then exits.
      p.initialize(_localTarget);
    }
  }

  /**
   * Shuts down all plug-ins and then all plug-in loaders.
   */
  public void shutdownPlugins()
  {
    // This must follow loadPlugins, since before it both lists are null. Plug-ins are stopped
    // before the loaders that created them.
    for (PolicyPlugin p : _plugins)
    {
      p.shutdown();
    }

    for (PluginLoader l : _pluginLoaders)
    {
      l.shutdown();
    }
  }

  public Logger getLogger()
  {
    return _messageLogger;
  }

  public RPDBParser getParser()
  {
    return _parser;
  }

  /**
   * Obtains a collection of plugins. At the moment, this method ignores the
   * passed target as there is no filtering taking place.
   *
   * @param target
   *            the TargetType that identifies the objects to get plugins for
   */
  public Collection<PolicyPlugin> getPlugins(Target target)
  {
    // This returns the live list, not a copy.
    return _plugins;
  }

  /**
   * @return the currentPolicy
   */
  public Policy getCurrentPolicy()
  {
    return _currentPolicy;
  }

  /**
   * @param currentPolicy
   *            the currentPolicy to set
   */
  public void setCurrentPolicy(Policy currentPolicy)
  {
    _currentPolicy = currentPolicy;
  }

  /**
   * @return the pendingPolicy
   */
  public Policy getPendingPolicy()
  {
    return _pendingPolicy;
  }

  /**
   * @param pendingPolicy
   *            the pendingPolicy to set
   */
  public void setPendingPolicy(Policy pendingPolicy)
  {
    _pendingPolicy = pendingPolicy;
  }

}
