// Plain stand-in for the Linphone SIP engine: its account settings so that the app's code runs;
// it keeps the SIP accounts saved by AccountBuilder in memory and registers nowhere.
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();
    private final List<AccountBuilder> accounts = new ArrayList<>();

    public static LinphonePreferences instance() {
        return instance;
    }

    public synchronized int getAccountCount() {
        return accounts.size();
    }

    public synchronized void setExpires(int n, String expires) {
        accounts.get(n).expires = expires;
    }

    public synchronized void setAccountEnabled(int n, boolean enabled) {
        accounts.get(n).enabled = enabled;
    }

    public synchronized void deleteAccount(int n) {
        accounts.remove(n);
    }

    /** Collects one account's values; saveNewAccount stores it as the next account. */
    public static class AccountBuilder {
        private String username, domain, password, displayName, expires, proxy;
        private boolean enabled, outboundProxyEnabled;
        private LinphoneAddress.TransportType transport;
        private int avpfRRInterval;

        /**
         * The core passed in is ignored in this stub, so saved accounts never reach a
         * LinphoneCore; Linphone's own builder keeps this core and, on save, creates the proxy
         * config and authentication info in it.
         */
        public AccountBuilder(LinphoneCore lc) {
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public AccountBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        public AccountBuilder setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            this.outboundProxyEnabled = enabled;
            return this;
        }

        public AccountBuilder setAvpfRRInterval(int interval) {
            this.avpfRRInterval = interval;
            return this;
        }

        /** An account needs a username and a domain; without them nothing is saved. */
        public void saveNewAccount() throws LinphoneCoreException {
            if (username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
                throw new LinphoneCoreException("用户名或域名为空，账号未保存");
            }
            synchronized (instance) {
                instance.accounts.add(this);
            }
        }
    }
}
