/*
 * Loads policy plugins written in a scripting language by running their source through one shared
 * BSF manager. The script runs with the plugin's class loader and hands its plugin back by calling
 * pluginCreated on the bean named "PluginLoader". load then wraps that plugin so each plugin call
 * runs with the plugin's class loader set on both the manager and the current thread, and the
 * previous loaders are put back afterwards. load clears _createdPlugin before each script run and
 * reads it right after, so the field always refers to the most recent run.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyDelta;
import com.ibm.amos.agent.npm.config.PluginConfig;
import com.ibm.amos.agent.npm.target.Target;
import com.ibm.amos.agent.util.LogUtil;
import com.ibm.amos.nls.pdopmidx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

/**
 * PluginLoader that uses the BSF to load a plugin, and manages its
 * interaction such that each method invocation on the plugin switches
 * thread context ClassLoaders appropriately. State is also cleared
 * before loading a plugin so earlier plugin state can't interfere with
 * the new load.
 */
public class BSFPluginLoader implements PluginLoader {
    private static final String BSFPluginLoader_java_sourceCodeID = "$Id: @(#)83  1.5 src/oss/java/classes/com/ibm/amos/agent/npm/BSFPluginLoader.java, oss.agent, ossagent600, 080811a 08/08/05 02:18:24 @(#) $";

    private Logger _logger;

    /**
     * Plugin handed back by the script through pluginCreated.
     */
    private PolicyPlugin _createdPlugin;



    /**
     * Builds the Jython search path from the install path's lib/jython directory plus pExtraPath,
     * joined by the platform path separator. For example, "/opt/a" with extra "/x" gives
     * "/opt/a/lib/jython:/x" on Unix. These are process-wide system properties and are set before
     * the BSFManager is created.
     */
    public BSFPluginLoader(Logger pLogger, String pInstallPath, String pExtraPath) throws BSFException {
    	this._logger = pLogger;
    	
        String jythonLibDir = pInstallPath + File.separator + "lib" + File.separator + "jython";
        System.setProperty("python.path", jythonLibDir + File.pathSeparator + pExtraPath);
        System.setProperty("python.cachedir", "/var/pdos/jython-cache/");

        this._bsf = new BSFManager();

        // Exposes this loader to scripts under the name "PluginLoader" so that a script can call
        // pluginCreated.
        this._bsf.declareBean("PluginLoader", this, BSFPluginLoader.class);
    }

    public void shutdown() {
        this._bsf.terminate();
    }

    /**
     * Delegates every lifecycle call to the script's plugin, bracketed by prepare and done so that
     * the plugin's class loader is in effect only for that call.
     */
    private static class WrappedPolicyPlugin implements PolicyPlugin {
        private PolicyPlugin _real;
        private BSFManager _bsf;
        private ClassLoader _classloader;
        private boolean _restore;
        private ClassLoader _oldContextClassLoader;
        private ClassLoader _oldBsfClassLoader;
        
        public WrappedPolicyPlugin(PolicyPlugin pReal, BSFManager pBSF, ClassLoader pClassLoader) {
            this._real = pReal;
            this._bsf = pBSF;
            this._classloader = pClassLoader;
        }

        /**
         * Saves both current loaders first. _restore is set before any switch, so done can undo a
         * switch even if prepare fails partway.
         */
        private void prepare() {
            this._oldBsfClassLoader = this._bsf.getClassLoader();
            this._oldContextClassLoader = Thread.currentThread().getContextClassLoader();
            this._restore = true;

            this._bsf.setClassLoader(this._classloader);
            Thread.currentThread().setContextClassLoader(this._classloader);
        }

        private void done() {
            // Restores only after a prepare, then clears the flag so a second done does nothing.
            if (this._restore) {
                this._bsf.setClassLoader(this._oldBsfClassLoader);
                Thread.currentThread().setContextClassLoader(this._oldContextClassLoader);
                this._restore = false;
            }
        }

        public void initialize(Target pTarget) {
            try {
                // prepare is inside the try, so the finally block restores the loaders whatever
                // the plugin or prepare throws.
                this.prepare();
                this._real.initialize(pTarget);
            } finally {
                this.done();
            }
        }
        
        public void shutdown() {
            try {
                this.prepare();
                this._real.shutdown();
            } finally {
                this.done();
            }
        }

        public void policyUpdate(PluginResult pPluginResult, PolicyDelta pPolicyDelta, boolean pPolicyCheck) {
            try {
                this.prepare();
                this._real.policyUpdate(pPluginResult, pPolicyDelta, pPolicyCheck);
            } finally {
                this.done();
            }
        }

        public void verifyPolicy(PluginResult pPluginResult, Policy pPolicy, boolean pPolicyCheck) {
            try {
                this.prepare();
                this._real.verifyPolicy(pPluginResult, pPolicy, pPolicyCheck);
            } finally {
                this.done();
            }
        }
        
        @Override
        public String toString() {
            // Delegates directly without switching class loaders.
            return this._real.toString();
        }
    }

    /**
     * The script calls this while exec runs. If it is called more than once, the last plugin
     * passed wins.
     */
    public void pluginCreated(PolicyPlugin pCreated) {
        this._createdPlugin = pCreated;
    }

    public PolicyPlugin load(PluginConfig pConfig, ClassLoader pClassLoader) {
        // Returns null without logging when no BSF engine is registered for the configured
        // language.
        if (!BSFManager.isLanguageRegistered(pConfig._lang)) {
            return null;
        }

        // pConfig._class serves as the resource path here, as the script name for exec, and as the
        // file name from which the language is inferred.
        InputStream file = pClassLoader.getResourceAsStream(pConfig._class);
        if (file == null) {
            LogUtil.logEvent(this._logger, "BSFPluginLoader", "load", pdopmidx.npm_m_script_file_not_found, new Object[] { pConfig._class });
            return null;
        }

        // read the entire underlying file into a string
        String content = null;
        try (file) {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            for (int read = file.read(buffer); read != -1; read = file.read(buffer)) {
                stream.write(buffer, 0, read);
            }

            // Decodes the bytes with the platform default charset.
            content = new String(stream.toByteArray());
        } catch (IOException e) {
            LogUtil.logEvent(this._logger, "BSFPluginLoader", "load", pdopmidx.npm_m_script_file_load_error, new Object[] { pConfig._class, e });
            return null;
        }

        try {
            // Infers the language from the file extension. An unknown extension throws
            // BSFException, which is logged below.
            String language = BSFManager.getLangFromFilename(pConfig._class);

            // The manager keeps this loader after load returns. Wrapped calls save and restore
            // around whatever loader is current at that time.
            this._bsf.setClassLoader(pClassLoader);
            // Cleared so that a plugin left over from an earlier load is not taken as this
            // script's result.
            this._createdPlugin = null;

            this._bsf.exec(language, pConfig._class, 0, 0, content);
        } catch (BSFException e) {
            LogUtil.logEvent(this._logger, "BSFPluginLoader", "load", pdopmidx.npm_m_script_file_load_error, new Object[] { pConfig._class, e });
            return null;
        }

        PolicyPlugin plugin = this._createdPlugin;
        // A null value here means the script ran but never called pluginCreated.
        if (plugin == null) {
            LogUtil.logEvent(this._logger, "BSFPluginLoader", "load", pdopmidx.npm_m_script_file_no_plugin, new Object[] { pConfig._class });
            return null;
        }

        return new WrappedPolicyPlugin(plugin, this._bsf, pClassLoader);
    }

    /**
     * The single manager shared by every loaded script and every wrapper. It is assigned in the
     * constructor.
     */
    private BSFManager _bsf;
}
