/*
 * Listens on the event bus and pulls values from the scale API into the local value store when
 * that API is logged in. A PullFromServer event or a connection event triggers a pull on an
 * asynchronous bus thread. The first kind chooses between all values and only new ones, and the
 * second always fetches all of them. The constructor registers the object, so it receives events
 * as soon as it is built.
 */
package net.cachapa.libra.business.manager;

import android.content.Context;

import java.util.LinkedList;

import net.cachapa.libra.business.action.PullFromServer;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnGoogleFitConnected;
import net.cachapa.libra.business.event.OnValueDeletedEvent;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.repository.ScaleApi;
import net.cachapa.libra.business.repository.WithingsApi;
import net.cachapa.libra.util.BusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncManager {
    private ValuesManager mValuesManager;
    private ScaleApi mScaleApi;

    public SyncManager(Context ctx) {
        mValuesManager = ValuesManager.getInstance(ctx);
        mScaleApi = WithingsApi.getInstance(ctx);

        BusHelper.register(this);
    }

    /**
     * Fetch errors are only printed, so any failure leaves the list empty.
     */
    private void pullFromServer(boolean getAllValues) {
        LinkedList<Value> newValues = new LinkedList<>();

        if (mScaleApi.isLoggedIn()) {
            try {
                newValues.addAll(getAllValues ? mScaleApi.getAllValues() : mScaleApi.getNewValues());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when not logged in or after a failed fetch, passing an empty list.
        mValuesManager.insert(newValues);
    }

    /**
     * ASYNC runs each call on a separate pooled thread, so the network fetch blocks neither the
     * main thread nor the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(PullFromServer action) {
        pullFromServer(action.isAllValues());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(OnGoogleFitConnected action) {
        // Pull all values from server
        pullFromServer(true);
    }

    /**
     * Value changes and deletions are received on a background thread, but they trigger no work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(OnValuesModifiedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(OnValueDeletedEvent event) {
    }
}
