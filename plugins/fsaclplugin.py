# fsacl plug-in: file ownership, special bits and POSIX ACLs of the files that have an ACL.
import re

import npmplugin
from npmplugin import ids, MessageException
from com.ibm.amos.agent.db import PolicyDelta, ResourceQuery

BITS = {'setuid': 4, 'setgid': 2, 'sticky': 1}

def bitNames(bits):
    return ' '.join([name for name in ('setuid', 'setgid', 'sticky') if bits & BITS[name]]) or 'none'

def aclText(entries):
    return ','.join(['%s:%s' % (key, entries[key]) for key in sorted(entries.keys())])

def full(perm):
    """Permissions as getfacl shows them: rx becomes r-x."""
    return ''.join([letter in perm and letter or '-' for letter in 'rwx'])


class FsaclPlugin(npmplugin.Plugin):

    def update(self, result, delta):
        self.policy, self.named, self.kept, applied = delta.newPolicy, None, {}, []
        query = ResourceQuery('file')
        query.resourceQuery(PolicyDelta.ADDED)
        query.resourceQuery(PolicyDelta.CHANGED)
        query.resourceRuleQuery(PolicyDelta.CHANGED, 'acl')
        for file in query.evaluate(delta):
            if file.getACLID():
                applied.append(file.getKey())
                self.act(result, file, delta.newPolicy.getRule('acl', file.getACLID()), self.apply)
            else:
                old = delta.oldPolicy.getResource('file', file.getKey())
                if old is not None and old.getACLID():
                    self.act(result, file, None, self.remove)
        deleted = delta.getResourceMap(PolicyDelta.DELETED, 'file')
        if deleted is not None:
            for file in deleted.values():
                if file.getACLID():
                    self.act(result, file, None, self.remove)
        for key in sorted(self.kept.keys()):
            if key not in applied:
                self.act(result, self.kept[key], delta.newPolicy.getRule('acl', self.kept[key].getACLID()), self.apply)

    def enforce(self, result, policy):
        for file in npmplugin.resources(policy, 'file'):
            if file.getACLID():
                self.act(result, file, policy.getRule('acl', file.getACLID()), self.apply)

    def owning(self, result, file, acl, name, warning):
        value = file.getExtAttributeValue(name, 0)
        if value is not None and acl.getExtAttributeValue(name, 0) is not None:
            result.actionWarning(warning, [file.getKey()])
        return value or acl.getExtAttributeValue(name, 0)

    def apply(self, result, file, acl):
        owner = self.owning(result, file, acl, 'owning-user', ids.npm_m_file_ownership_on_file_and_acl)
        group = self.owning(result, file, acl, 'owning-group', ids.npm_m_file_group_ownership_on_file_and_acl)
        for name in [owner] + list(acl.getUserKeySet()):
            if name:
                self.getent('passwd', name)
        for name in [group] + list(acl.getGroupKeySet()):
            if name:
                self.getent('group', name)
        bits = None
        values = file.getExtAttribute('special-bits')
        if values is not None:
            bits = 0
            for word in re.split(r'[\s,]+', ' '.join(values).strip()):
                if word in BITS:
                    bits |= BITS[word]
                elif word:
                    result.actionWarning(ids.npm_m_unknown_file_special_bits, [word])
        for path in self.expand(file.getKey()):
            self.applyPath(result, path, owner, group, acl, bits)

    def stat(self, path):
        return self.run(['stat', '-c', '%U %G %a', path], ids.npm_m_target_unable_to_retrieve_file_acl).split()

    def getacl(self, path):
        """The ACL entries of a file, keyed u:NAME, g:NAME or o: (base entries have no name)."""
        entries = {}
        out = self.run(['getfacl', '-cpE', path], ids.npm_m_target_unable_to_retrieve_file_acl)
        for line in out.splitlines():
            parts = line.strip().split(':')
            if len(parts) == 3 and parts[0] != 'mask':
                entries[parts[0][0] + ':' + parts[1]] = parts[2]
        return entries

    def applyPath(self, result, path, owner, group, acl, bits):
        oldOwner, oldGroup, mode = self.stat(path)
        if owner and owner != oldOwner:
            self.change(result, ['chown', owner, path], ids.npm_m_target_unable_to_update_ownership)
            self.diff(result, 'owning-user', path, oldOwner, owner)
        if group and group != oldGroup:
            self.change(result, ['chgrp', group, path], ids.npm_m_target_unable_to_update_ownership)
            self.diff(result, 'owning-group', path, oldGroup, group)
        owner = owner or oldOwner
        group = group or oldGroup

        spec = []
        wanted = {}
        for key, perm in (('u:', acl.getOwnerPermission()), ('g:', acl.getOwningGroupPermission()),
                          ('o:', acl.getAnyOtherPermission())):
            if perm is not None:
                spec.append(key + ':' + perm)
                wanted[key] = full(perm)
        for key, names, permission, skip, warning in (
                ('u:', acl.getUserKeySet(), acl.getUserPermission, owner, ids.npm_m_fsacl_file_owner_entry_found),
                ('g:', acl.getGroupKeySet(), acl.getGroupPermission, group, ids.npm_m_fsacl_file_owning_group_entry_found)):
            for name in sorted(names):
                if name == skip:
                    result.actionWarning(warning, [name, path])
                else:
                    spec.append(key + name + ':' + permission(name))
                    wanted[key + name] = full(permission(name))
        entries = self.getacl(path)
        named = [key for key in entries.keys() if key[2:]]
        if [key for key in wanted.keys() if entries.get(key) != wanted[key]] or \
                [key for key in named if key not in wanted]:
            if spec:
                self.change(result, ['setfacl', '-b', '-m', ','.join(spec), path], ids.npm_m_target_unable_to_apply_file_acl)
            else:
                self.change(result, ['setfacl', '-b', path], ids.npm_m_target_unable_to_apply_file_acl)
            self.diff(result, 'acl', path, aclText(entries), ','.join(spec))

        if bits is not None:
            # chown clears setuid and setgid, so the mode is read again here
            oldBits = (int(self.stat(path)[2], 8) >> 9) & 7
            if oldBits != bits:
                mode = ','.join([(bits & BITS[name] and '+' or '-').join(who) for name, who in
                                 (('setuid', ('u', 's')), ('setgid', ('g', 's')), ('sticky', ('', 't')))])
                self.change(result, ['chmod', mode, path], ids.npm_m_target_unable_to_update_special_bits)
                self.diff(result, 'special-bits', path, bitNames(oldBits), bitNames(bits))

    def namedFiles(self):
        """The files that a resource of the new policy gives an ACL, each with that resource."""
        named = {}
        for file in npmplugin.resources(self.policy, 'file'):
            if file.getACLID():
                try:
                    for path in self.expand(file.getKey()):
                        named[path] = file
                except MessageException:
                    pass
        return named

    def remove(self, result, file, rule):
        # a file that the new policy still gives an ACL keeps it; its resource is applied again
        if self.named is None:
            self.named = self.namedFiles()
        for path in self.expand(file.getKey()):
            if path in self.named:
                self.kept[self.named[path].getKey()] = self.named[path]
                continue
            entries = self.getacl(path)
            if [key for key in entries.keys() if key[2:]]:
                self.change(result, ['setfacl', '-b', path], ids.npm_m_target_unable_to_apply_file_acl)
                self.diff(result, 'acl', path, aclText(entries), None)


PluginLoader.pluginCreated(FsaclPlugin('fsacl'))
