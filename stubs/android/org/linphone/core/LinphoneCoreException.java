// Plain stand-in for the Linphone SIP engine: its checked error so that the app's code runs.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
