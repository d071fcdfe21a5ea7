// Plain stand-in for the Linphone SIP engine: the SIP address type and its transports so that the
// app's code runs; only the transport names are used.
package org.linphone.core;

public interface LinphoneAddress {
    enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }
}
