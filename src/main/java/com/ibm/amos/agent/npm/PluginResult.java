/*
 * Collects what one policy plugin did during a single update or verification pass, so the caller
 * can log it. The caller creates one PluginResult per plugin run. The plugin calls startAction for
 * each resource it touches, records rules, steps, warnings and diffs against that current action,
 * and closes it with finishAction. Plugin-wide warnings go to warning, and the final outcome to
 * finish. toString renders the overall outcome plus only the non-boring actions, and isBoring lets
 * the caller skip logging a run where nothing happened.
 */
package com.ibm.amos.agent.npm;

import com.ibm.amos.agent.db.DBObject;
import com.ibm.amos.agent.db.Resource;
import com.ibm.amos.agent.db.Rule;
import com.ibm.amos.agent.util.MessageException;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class PluginResult
{
    private static final String PluginResult_java_sourceCodeID = "$Id: @(#)87  1.14 src/oss/java/classes/com/ibm/amos/agent/npm/PluginResult.java, oss.agent, ossagent600, 081020a 08/10/19 23:58:03 @(#) $";

    private PolicyPlugin _plugin;
    private int _outcome;
    private Object[] _outcomeSub;
    private Throwable _exception;
    private List<String> _warnings;
    private List<PluginAction> _actions;
    /**
     * The action that addRule, newStep, actionWarning and diff write to. startAction sets it, and
     * finishAction(Throwable) and both finish methods clear it.
     */
    private PluginAction _current;
    /**
     * _start is taken at construction and _end in finish, so the run's elapsed time spans the
     * whole pass; _end stays 0 until finish is called.
     */
    private long _start;
    private long _end;
    
    /**
     * One resource's share of the run: the rules, steps, warnings and diffs recorded while it was
     * current, plus its own outcome, exception and timing.
     */
    private static class PluginAction
    {
        public Resource _resource;
        public List<Rule> _rules;
        public List<String> _steps;
        public List<String> _warnings;
        public List<PolicyDiff> _diffs;
        public int _outcome;
        public Object[] _outcomeSub;
        public Throwable _exception;
        public DBObject _cause;
        public long _start;
        public long _end;
        public String _trace;
        
        public PluginAction(Resource resource)
        {
            _resource = resource;
            _rules = new ArrayList<Rule>();
            _steps = new ArrayList<String>();
            _warnings = new ArrayList<String>();
            _diffs = new ArrayList<PolicyDiff>();
        }
        
        /**
         * An action is boring only if it ended with outcome npm_s_success, stored no exception, and
         * recorded no steps, warnings or diffs. A failure that is not a MessageException sets
         * _exception, so it is never boring.
         */
        public boolean isBoring()
        {
            return _outcome == pdopmidx.npm_s_success && _exception == null &&
                _steps.size() == 0 && _warnings.size() == 0 && _diffs.size() == 0;
        }
        
        public String toString()
        {
            StringBuffer out = new StringBuffer();
            
            out.append("Resource " + _resource.getKey() + " of type " + _resource.getType() + "\n");
            if (_rules.size() > 0)
            {
                out.append("Rules:\n");
                
                for (Rule rule : _rules)
                {
                    out.append("   " + rule.getKey() + " of type " + rule.getType() + "\n");
                }
            }
            if (_steps.size() > 0)
            {
                out.append("Steps:\n");
                
                for (String step : _steps)
                {
                    out.append("   " + step + "\n");
                }
            }
            if (_diffs.size() > 0)
            {
                out.append("Changes applied:\n");
                
                for (PolicyDiff diff : _diffs)
                {
                    out.append("    " + diff + "\n");
                }
            }
            if (_warnings.size() > 0)
            {
                out.append("Warnings:\n");
                
                for (String warning : _warnings)
                {
                    out.append("    " + warning + "\n");
                }
            }
            // _end is set only by finishAction, so an action that was never finished keeps _end at
            // 0 and prints a negative elapsed time.
            out.append("Elapsed time: " + (_end - _start) + "ms\n");
            // An exception replaces the Outcome line, so a failed action shows the exception and
            // its stack trace instead of a formatted message.
            if (_exception != null)
            {
                out.append("Exception: " + _exception + "\n");
                StringWriter writer = new StringWriter();
                _exception.printStackTrace(new PrintWriter(writer));
                out.append(writer.toString());
                out.append("\n");
            }
            else
            {
                // The outcome line has no trailing newline; the outer toString appends one after
                // each action.
                out.append("Outcome: " + MessageCatalog.formatMessage(_outcome, _outcomeSub));
            }
            if (_cause != null)
            {
                out.append("    Caused by object " + _cause.getKey() + " of type " + _cause.getType());
            }
            return out.toString();
        }
    }
    
    public PluginResult(PolicyPlugin plugin)
    {
        _plugin = plugin;
        _actions = new ArrayList<PluginAction>();
        _warnings = new ArrayList<String>();
        _start = System.currentTimeMillis();
    }
    
    /**
     * Any previous current action is not closed here; it stays in the list and simply stops
     * receiving records.
     */
    public void startAction(Resource resource)
    {
        PluginAction pa = new PluginAction(resource);
        _current = pa;
        _current._start = System.currentTimeMillis();
        _actions.add(pa);
    }
    
    /**
     * Requires an open action. After finishAction(Throwable) or finish, _current is null and this
     * throws NullPointerException; the same holds for newStep, actionWarning and diff.
     */
    public void addRule(Rule rule)
    {
        _current._rules.add(rule);
    }
    
    public void newStep(String step)
    {
        _current._steps.add(step);
    }
    
    /**
     * The code and parameters are formatted through MessageCatalog at once, so the step is kept
     * only as text.
     */
    public void newStep(int message, Object[] params)
    {
        _current._steps.add(MessageCatalog.formatMessage(message, params));
    }
    
    public void actionWarning(String warning)
    {
        _current._warnings.add(warning);
    }
    
    public void actionWarning(int message, Object[] params)
    {
        _current._warnings.add(MessageCatalog.formatMessage(message, params));
    }
    
    /**
     * Trace messages have no effect on the result; they are currently discarded.
     */
    public void trace(String message)
    {
    }
    
    public void diff(String type, String instance, Object before, Object after)
    {
        _current._diffs.add(new PolicyDiff(type, instance, before, after));
    }
    
    /**
     * Does nothing when there is no current action. Unlike finishAction(Throwable), it leaves
     * _current set, so records made before the next startAction still land in this action.
     */
    public void finishAction(int outcomeCode, Object[] substitutions)
    {
        if (_current != null)
        {
            _current._end = System.currentTimeMillis();
            _current._outcome = outcomeCode;
            _current._outcomeSub = substitutions;
        }
    }
    
    public void finishAction(Throwable t)
    {
        if (_current != null)
        {
            _current._end = System.currentTimeMillis();
            // A MessageException becomes a normal coded outcome rather than an exception. It then
            // prints as "Outcome:" and can still be boring if its code is npm_s_success.
            if (t instanceof MessageException)
            {
                MessageException me = (MessageException)t;
                _current._outcome = me.getMessageCode();
                _current._outcomeSub = me.getMessageSubs();
            }
            else
            {
                // Any other throwable is kept whole so toString can print its stack trace, and it
                // makes the action non-boring.
                _current._exception = t;
            }
            _current = null;
        }
    }
    
    /**
     * Plugin-level warnings belong to no action and can be added even when no action was started;
     * any one of them makes the result non-boring.
     */
    public void warning(String warning)
    {
        _warnings.add(warning);
    }
    
    public void warning(int message, Object[] params)
    {
        _warnings.add(MessageCatalog.formatMessage(message, params));
    }
    
    /**
     * An action still open at this point is dropped as current, and its own end time and outcome
     * stay unset.
     */
    public void finish(int outcomeCode, Object[] substitutions)
    {
        _outcome = outcomeCode;
        _outcomeSub = substitutions;
        _end = System.currentTimeMillis();
        _current = null;
    }
    
    /**
     * Same split as finishAction(Throwable): a MessageException supplies the outcome code and
     * substitutions, and anything else is stored as the run's exception.
     */
    public void finish(Throwable t)
    {
        if (t instanceof MessageException)
        {
            MessageException me = (MessageException)t;
            _outcome = me.getMessageCode();
            _outcomeSub = me.getMessageSubs();
        }
        else
        {
            _exception = t;
        }
        _end = System.currentTimeMillis();
        _current = null;
    }
    
    public int getOutcome()
    {
        return _outcome;
    }
    
    public String getOutcomeMessage()
    {
        return MessageCatalog.formatMessage(_outcome, _outcomeSub);
    }
    
    public String toString()
    {
        StringBuffer out = new StringBuffer();
        
        out.append("Results from plugin: " + _plugin + "\n");
        if (_warnings.size() > 0)
        {
            out.append("Warnings:\n");
            
            for (String warning : _warnings)
            {
                out.append("    " + warning + "\n");
            }
        }
        if (_exception != null)
        {
            out.append("Exception thrown from plugin: " + _exception + "\n");
            StringWriter writer = new StringWriter();
            _exception.printStackTrace(new PrintWriter(writer));
            out.append(writer.toString());
            out.append("\n");
        }
        else
        {
            out.append("Outcome: " + MessageCatalog.formatMessage(_outcome, _outcomeSub));
        }
        
        out.append("\n");
        out.append("Actions:\n");
        
        // Actions print in the order startAction created them.
        for (PluginAction pa : _actions)
        {
            // Don't bother with boring results
            if (!pa.isBoring())
            {
                out.append(pa.toString());
                out.append("\n");
            }
        }
        out.append("Elapsed time: " + (_end - _start) + "ms\n");
        return out.toString();
    }
    
    /**
     * Boring only if the overall outcome is npm_s_success, there is no exception or plugin-level
     * warning, and every action is boring. An empty action list counts as boring. Callers use this
     * to skip logging.
     */
    public boolean isBoring()
    {
        if (_outcome == pdopmidx.npm_s_success && _exception == null && _warnings.size() == 0)
        {
            // Check every action
            for (PluginAction pa : _actions)
            {
                if (!(pa.isBoring()))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
