# loginactivity plug-in: password aging, inactivity, failed-login lock and concurrent logins of
# the users, groups and global resource that name a login-activity rule.
import npmplugin
from com.ibm.amos.agent.db.resources import Global

LIMITS = '/etc/security/limits.d/npm-loginactivity.conf'


class LoginActivityPlugin(npmplugin.Plugin):

    def enforce(self, result, policy):
        self.limits = []
        self.current = self.readFile(LIMITS)
        self.currentLimits = self.current.splitlines()
        self.attached(result, policy, 'loginActivity', lambda resource: resource.getLoginID(), self.apply)
        self.act(result, Global(None), None, self.writeLimits)

    def writeLimits(self, result, resource, rule):
        wanted = ''.join([line + '\n' for line in self.limits])
        if self.current != wanted:
            for line in self.currentLimits:
                fields = line.split()
                if 'maxlogins' in fields and line not in self.limits:
                    self.diff(result, 'maxConcurrent', fields[0], fields[-1], None)
            self.touched = True
            result.newStep('update ' + LIMITS)
            self.target.putFile(LIMITS, wanted, True)

    def apply(self, result, resource, rule):
        if rule.getPolicyDisabled() == 'true':
            return
        if resource.getType() == 'global':
            self.editConfig(result, '/etc/login.defs', [('PASS_MIN_DAYS', rule.getMinPasswordDays()),
                                                        ('PASS_MAX_DAYS', rule.getMaxPasswordDays())], '%s %s')
            self.editConfig(result, '/etc/default/useradd', [('INACTIVE', rule.getMaxInactiveDays())], '%s=%s')
            unlock = rule.getLockMinutes() and str(int(rule.getLockMinutes()) * 60)
            self.editConfig(result, '/etc/security/faillock.conf', [('deny', rule.getMaxFailedLogins()),
                                                                    ('unlock_time', unlock)], '%s = %s')
        else:
            for user in self.users(resource):
                self.chage(result, user, [('-m', 3, 'minPasswordDays', rule.getMinPasswordDays()),
                                          ('-M', 4, 'maxPasswordDays', rule.getMaxPasswordDays()),
                                          ('-I', 6, 'maxInactiveDays', rule.getMaxInactiveDays())])
            self.warnUnsupported(result, rule, ['maxFailedLogins', 'lockMinutes'])
        self.warnUnsupported(result, rule, ['maxGraceLogins', 'loginMinutes'])
        if rule.getMaxConcurrent() is not None:
            who = {'user': resource.getKey(), 'group': '@' + resource.getKey(), 'global': '*'}[resource.getType()]
            line = '%s hard maxlogins %s' % (who, rule.getMaxConcurrent())
            if line not in self.currentLimits:
                self.diff(result, 'maxConcurrent', who, None, rule.getMaxConcurrent())
            self.limits.append(line)


PluginLoader.pluginCreated(LoginActivityPlugin('loginactivity'))
