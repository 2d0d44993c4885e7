package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.Policy;
import com.ibm.amos.agent.db.PolicyDelta;
import com.ibm.amos.agent.npm.target.Target;

/**
 * An entity that understands how to translate policy data down to the native layer.
 * <p>
 * Called when a new policy file has been parsed, and periodically to reconcile.
 */
public interface PolicyPlugin {

    /**
     * Called after instantiation with the target the plugin is bound to.
     * 
     * @param target
     */
    public void initialize(Target target);

    /**
     * Release any resources
     */
    public void shutdown();

    /**
     * Apply any changes described in the given delta to the underlying product.
     * 
     * @param result to append any results and actions performed to
     * @param delta, a description of all the changes since last we looked
     * @param enabled true if the new policy file is an enabled policy, false otherwise
     */
    public void policyUpdate(PluginResult result, PolicyDelta delta, boolean enabled);

    /**
     * Verify the native layer backed by the plugin has the given policy, executing any
     * changes necessary to make that true.
     * 
     * @param result to deposit any information into
     * @param policy to check native state against
     * @param enabled true if the new policy file is an enabled policy, false otherwise
     */
    public void verifyPolicy(PluginResult result, Policy policy, boolean enabled);
}
