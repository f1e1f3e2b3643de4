/*
 * Event asking for a server pull of all values or only new ones.
 */
package net.cachapa.libra.business.action;

public class PullFromServer {
    private boolean mAllValues;

    public PullFromServer(boolean getAllValues) {
        mAllValues = getAllValues;
    }

    public boolean isAllValues() {
        return mAllValues;
    }
}
