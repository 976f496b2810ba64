// Stand-in for Tapjoy's TapjoySpendPointsNotifier (ad service, not rebuilt): hears whether spending points worked.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
