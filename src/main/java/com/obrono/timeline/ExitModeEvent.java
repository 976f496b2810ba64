/*
 * Event flag telling receivers whether to refresh data on exit.
 */
package com.obrono.timeline;

public class ExitModeEvent {
    public boolean withRefreshData;

    public ExitModeEvent(boolean withRefreshData) {
        this.withRefreshData = withRefreshData;
    }
}
