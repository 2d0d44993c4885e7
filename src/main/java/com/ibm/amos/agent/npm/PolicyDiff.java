/*
 * Holds one before-and-after policy change recorded through PluginResult.diff and renders it as a
 * single line of the action report.
 */
package com.ibm.amos.agent.npm;

/**
 * The data from a single policy change in a PluginAction.
 */
public class PolicyDiff
{
    protected String _type;
    protected String _instance;
    protected Object _before;
    protected Object _after;
    
    public PolicyDiff(String type, String instance, Object before, Object after)
    {
        _type = type;
        _instance = instance;
        _before = before;
        _after = after;
    }
    
    public String toString()
    {
        String result;
        // A null before reads as an addition, and a null after as a removal. For example, type
        // acl, instance a1, before 1 and after 2 give acl:a1: Change [1] to [2].
        if (_before == null)
        {
            result = "Add [" + _after + "]";
        }
        else if (_after == null)
        {
            result = "Remove [" + _before + "]";
        }
        else
        {
            result = "Change [" + _before + "] to [" + _after + "]";
        }
        if (_instance != null)
        {
            return _type + ":" + _instance + ": " + result;
        }
        else
        {
            return _type + ": " + result;
        }
    }
}
