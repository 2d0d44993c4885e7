# Shared part of the native policy manager's Jython plug-ins: the plug-in base class, running
# commands on the target with catalog error ids, path expansion, account lookups, config-file
# edits and the audit rule resync.
import re

from java.lang import String, StringBuffer
from com.ibm.amos.agent.db.resources import Global
from com.ibm.amos.agent.npm import PolicyPlugin, PluginException, PluginWrappedException
from com.ibm.amos.agent.npm.target import TargetException
from com.ibm.amos.agent.util import MessageException
from com.ibm.amos.nls import pdopmidx as ids

# Words in a command's error output and the catalog id that fits them.
ERRORS = [('No such file', ids.npm_m_target_file_does_not_exist),
          ('Read-only file system', ids.npm_m_target_filesystem_read_only),
          ('Permission denied', ids.npm_m_target_permission_denied),
          ('Operation not permitted', ids.npm_m_target_permission_denied),
          ('Operation not supported', ids.npm_m_target_filesystem_no_acl_support)]

WILDCARDS = re.compile(r'[*?[]')

def resources(policy, *types):
    """The resources of the given types in the policy, each type sorted by key."""
    found = []
    for type in types:
        byKey = policy.resourceMap.get(type)
        if byKey is not None:
            found += [byKey.get(key) for key in sorted(byKey.keySet())]
    return found


class Plugin(PolicyPlugin):
    """One action per resource; update and verify both enforce the whole policy unless a
    plug-in overrides update."""

    def __init__(self, id):
        self.id = id

    def toString(self):
        return self.id

    def initialize(self, target):
        self.target = target

    def shutdown(self):
        pass

    def policyUpdate(self, result, delta, enabled):
        self.verifying = False
        if enabled:
            self.update(result, delta)
        result.finish(ids.npm_s_success, None)

    def verifyPolicy(self, result, policy, enabled):
        self.verifying = True
        self.changed = self.failed = False
        self.enforce(result, policy)
        if self.failed:
            result.finish(ids.npm_s_policy_not_compliant, None)
        elif self.changed:
            result.finish(ids.npm_s_policy_reconciled, None)
        else:
            result.finish(ids.npm_s_success, None)

    def update(self, result, delta):
        self.enforce(result, delta.newPolicy)

    def act(self, result, resource, rule, work):
        """Runs work(result, resource, rule) as one action; a failure ends only this action."""
        result.startAction(resource)
        if rule is not None:
            result.addRule(rule)
        self.touched = False
        try:
            work(result, resource, rule)
        except MessageException, e:
            self.failed = True
            result.finishAction(e)
            return
        except Exception, e:
            self.failed = True
            result.finishAction(PluginWrappedException(self, str(e)))
            return
        if self.verifying and self.touched:
            self.changed = True
            result.finishAction(ids.npm_s_policy_reconciled, None)
        else:
            result.finishAction(ids.npm_s_success, None)

    def diff(self, result, type, instance, before, after):
        result.diff(type, instance, before, after)
        self.touched = True

    def run(self, cmd, opid):
        """Runs a command and returns its output; a failure raises the id that fits its error."""
        out = StringBuffer()
        err = StringBuffer()
        if self.target.execute(cmd, None, out, err) != 0:
            error = str(err).strip()
            for words, code in ERRORS:
                if words in error:
                    opid = code
                    break
            raise PluginException(self, opid, [' '.join(cmd) + ': ' + error])
        return str(out)

    def change(self, result, cmd, opid):
        result.newStep(' '.join(cmd))
        return self.run(cmd, opid)

    def getent(self, database, name):
        """The fields of an account entry; an unknown user or group raises its id."""
        out = StringBuffer()
        if self.target.execute(['getent', database, name], None, out, StringBuffer()) != 0:
            if database == 'group':
                raise PluginException(self, ids.npm_m_group_does_not_exist, [name])
            raise PluginException(self, ids.npm_m_user_does_not_exist, [name])
        return str(out).strip().split(':')

    def members(self, group):
        return [user for user in self.getent('group', group)[3].split(',') if user]

    def expand(self, path):
        """The files that a path names; only its last component may hold wildcards."""
        head, leaf = path.rsplit('/', 1)
        if WILDCARDS.search(head):
            raise PluginException(self, ids.npm_m_file_spec_includes_non_leaf_wildcards, [path])
        if not WILDCARDS.search(leaf):
            self.run(['stat', '-c', '%n', path], ids.npm_m_target_file_does_not_exist)
            return [path]
        out = self.run(['find', head or '/', '-mindepth', '1', '-maxdepth', '1', '-name', leaf],
                       ids.npm_m_target_file_does_not_exist)
        return sorted(out.splitlines())

    def readFile(self, path):
        try:
            return self.target.getFile(path)
        except TargetException:
            return ''

    def editConfig(self, result, path, settings, format):
        """Sets each (key, value) in a config file: the line of a key is replaced, a missing key
        appended, everything else left; the file is written only when something changed."""
        lines = self.readFile(path).splitlines()
        changed = False
        for key, value in settings:
            if value is None:
                continue
            wanted = format % (key, value)
            pattern = re.compile(r'\s*%s(\s*=\s*|\s+)(.*?)\s*$' % re.escape(key))
            for index in range(len(lines)):
                match = pattern.match(lines[index])
                if match:
                    if lines[index] != wanted:
                        self.diff(result, key, path, match.group(2), value)
                        lines[index] = wanted
                        changed = True
                    break
            else:
                self.diff(result, key, path, None, value)
                lines.append(wanted)
                changed = True
        if changed:
            result.newStep('update ' + path)
            self.target.putFile(path, '\n'.join(lines) + '\n', True)

    def chage(self, result, user, settings):
        """Sets password aging with chage; settings are (option, shadow field, name, value)."""
        fields = self.getent('shadow', user)
        options = []
        for option, field, name, value in settings:
            if value is not None and fields[field] != value:
                self.diff(result, name, user, fields[field], value)
                options += [option, value]
        if options:
            self.change(result, ['chage'] + options + [user], ids.npm_m_target_generic_system_error)

    def users(self, resource):
        if resource.getType() == 'user':
            return [resource.getKey()]
        return self.members(resource.getKey())

    def attached(self, result, policy, ruleType, ruleID, work):
        """Runs work on each user, group and global resource that names a rule of the type."""
        for resource in resources(policy, 'user', 'group', 'global'):
            key = ruleID(resource)
            if not key:
                continue
            rule = policy.getRule(ruleType, key)
            if rule is None:
                result.startAction(resource)
                result.actionWarning('No %s rule %s in the policy' % (ruleType, key))
                result.finishAction(ids.npm_s_success, None)
            else:
                self.act(result, resource, rule, work)

    def warnUnsupported(self, result, rule, names):
        for name in names:
            if getattr(rule, 'get' + name[0].upper() + name[1:])() is not None:
                result.actionWarning('%s has no equivalent here and is not applied' % name)


# Audit levels and the audit permissions they map to.
LEVELS = {'read': 'r', 'write': 'w', 'execute': 'x', 'attribute': 'a', 'all': 'rwxa'}

class AuditPlugin(Plugin):
    """Audit rules under one key, resynced from the whole policy on update and on verify."""

    def __init__(self, id, key, types):
        Plugin.__init__(self, id)
        self.key = key
        self.types = types

    def enforce(self, result, policy):
        self.lines = []
        for resource in resources(policy, *self.types):
            if resource.getAuditID():
                self.act(result, resource, policy.getRule('audit', resource.getAuditID()), self.collect)
        self.act(result, Global(None), None, self.resync)

    def collect(self, result, resource, audit):
        perms = ''
        for level in audit.getLevels():
            if level in LEVELS:
                perms += LEVELS[level]
            else:
                result.actionWarning('Unknown audit level %s' % level)
        perms = ''.join([perm for perm in 'rwxa' if perm in perms])
        if perms:
            self.lines += self.rules(resource, perms)

    def listing(self):
        out = self.run(['auditctl', '-l', '-k', self.key], ids.npm_m_target_generic_system_error)
        return [line for line in out.splitlines() if line.startswith('-')]

    def resync(self, result, resource, rule):
        before = self.listing()
        self.run(['auditctl', '-D', '-k', self.key], ids.npm_m_target_generic_system_error)
        if self.lines:
            name = self.target.putTempFile(String('\n'.join(self.lines) + '\n').getBytes())
            try:
                self.run(['auditctl', '-R', name], ids.npm_m_target_generic_system_error)
            finally:
                self.target.deleteFile(name)
        after = self.listing()
        for line in before:
            if line not in after:
                self.diff(result, 'audit-rule', self.key, line, None)
        for line in after:
            if line not in before:
                self.diff(result, 'audit-rule', self.key, None, line)
