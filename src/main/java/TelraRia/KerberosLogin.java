package TelraRia;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

/**
 * The Kerberos sign-in of a connection whose settings name a kerberosspn: a JAAS login with the
 * JDK's Kerberos module as User with Password (without a password, from the ticket cache), then the
 * connection's token action (which stores kerberostoken) runs as that subject. The KDC and realm
 * come from the JVM's Kerberos configuration (java.security.krb5.conf).
 */
public final class KerberosLogin {
  private KerberosLogin() {
  }

  public static void run(ConnectionConfig settings, PrivilegedExceptionAction<Boolean> tokenAction) throws Exception {
    final String user = settings.get("User");
    final String password = settings.get("Password");
    final Map<String, String> options = new HashMap<String, String>();
    // The principal is set only when User is given.
    if (!StringUtil.isEmpty(user)) options.put("principal", user);
    // Without a password the credentials come from the ticket cache, and doNotPrompt keeps the
    // module from asking through the callback handler.
    if (StringUtil.isEmpty(password)) {
      options.put("useTicketCache", "true");
      options.put("doNotPrompt", "true");
    }
    Configuration config = new Configuration() {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
      }
    };
    // The configuration ignores the entry name and always returns the one Kerberos entry, so the
    // name here selects nothing.
    LoginContext login = new LoginContext("GoogleAdsManager", new Subject(), callbacks -> {
      for (Callback c : callbacks) {
        if (c instanceof NameCallback) ((NameCallback) c).setName(user);
        else if (c instanceof PasswordCallback) ((PasswordCallback) c).setPassword(password.toCharArray());
        else throw new UnsupportedCallbackException(c);
      }
    }, config);
    login.login();
    try {
      Subject.doAs(login.getSubject(), tokenAction);
    } catch (PrivilegedActionException e) {
      // Unwraps so that the caller sees the token action's own exception.
      throw e.getException();
    } finally {
      // Logs out even when the action fails, removing the credentials from the subject.
      login.logout();
    }
  }
}
