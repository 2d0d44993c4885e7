# fileaudit plug-in: a kernel audit watch for each file that has an attached audit rule.
import npmplugin


class FileAuditPlugin(npmplugin.AuditPlugin):

    def rules(self, file, perms):
        return ['-w %s -p %s -k %s' % (path, perms, self.key) for path in self.expand(file.getKey())]


PluginLoader.pluginCreated(FileAuditPlugin('fileaudit', 'npm-fileaudit', ['file']))
