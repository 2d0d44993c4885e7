# passwordpolicy plug-in: password quality, history and minimum age of the users, groups and
# global resource that name a password-management rule.
import npmplugin


def credit(value):
    return value and '-' + value


class PasswordPolicyPlugin(npmplugin.Plugin):

    def enforce(self, result, policy):
        self.attached(result, policy, 'passwordManagement', lambda resource: resource.getPasswdID(), self.apply)

    def apply(self, result, resource, rule):
        if resource.getType() == 'global':
            check = rule.getEnablePasswordNameCheck()
            self.editConfig(result, '/etc/security/pwquality.conf', [
                ('minlen', rule.getMinPasswordLength()),
                ('dcredit', credit(rule.getMinPasswordNumeric())),
                ('ucredit', credit(rule.getMinPasswordUpper())),
                ('lcredit', credit(rule.getMinPasswordLower())),
                ('ocredit', credit(rule.getMinPasswordSpecial())),
                ('maxrepeat', rule.getMaxPasswordRepeat()),
                ('usercheck', check and (check == 'true' and '1' or '0'))], '%s = %s')
            self.editConfig(result, '/etc/security/pwhistory.conf',
                            [('remember', rule.getPasswordHistorySize())], '%s = %s')
            self.editConfig(result, '/etc/login.defs', [('PASS_MIN_DAYS', rule.getMinPasswordDays())], '%s %s')
        else:
            for user in self.users(resource):
                self.chage(result, user, [('-m', 3, 'minPasswordDays', rule.getMinPasswordDays())])
            self.warnUnsupported(result, rule, ['minPasswordLength', 'minPasswordNumeric', 'minPasswordUpper',
                                                'minPasswordLower', 'minPasswordSpecial', 'maxPasswordRepeat',
                                                'passwordHistorySize', 'enablePasswordNameCheck'])
        self.warnUnsupported(result, rule, ['minPasswordAlpha', 'minPasswordAlphaNumeric', 'maxConsecutivePrevious',
                                            'enableOldPasswordCheck', 'enableNonNumericFirstLastCheck'])


PluginLoader.pluginCreated(PasswordPolicyPlugin('passwordpolicy'))
