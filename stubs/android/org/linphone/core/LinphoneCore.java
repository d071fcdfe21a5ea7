// Plain stand-in for the Linphone SIP engine: the core, as far as the app's code asks it, so that
// the app's code runs; LinphoneManager supplies the one implementation.
package org.linphone.core;

public interface LinphoneCore {
    int getCallsNb();
}
