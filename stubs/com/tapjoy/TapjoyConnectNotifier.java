// Stand-in for Tapjoy's TapjoyConnectNotifier (ad service, not rebuilt): hears whether connecting worked.
package com.tapjoy;

public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
