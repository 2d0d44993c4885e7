# useraudit plug-in: kernel audit rules for the users, groups and global resource that have an
# attached audit rule.
import npmplugin


class UserAuditPlugin(npmplugin.AuditPlugin):

    def rules(self, resource, perms):
        rule = '-a always,exit -F arch=b64 -F perm=' + perms
        if resource.getType() == 'user':
            rule += ' -F auid=' + self.getent('passwd', resource.getKey())[2]
        elif resource.getType() == 'group':
            rule += ' -F gid=' + self.getent('group', resource.getKey())[2]
        return [rule + ' -k ' + self.key]


PluginLoader.pluginCreated(UserAuditPlugin('useraudit', 'npm-useraudit', ['user', 'group', 'global']))
