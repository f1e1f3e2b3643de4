package net.cachapa.libra.util;

import net.cachapa.libra.business.event.OnAPICallEvent;
import net.cachapa.libra.business.event.OnAPICallFinishedEvent;
import net.cachapa.libra.business.event.OnInitializedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Static facade over the default EventBus, so all bus state and the API-call counter below are
 * shared across the whole process.
 */
public class BusHelper {
    private static EventBus eventBus;
    private static LogHelper logHelper = LogHelper.getInstance();

    /**
     * Looks up the default bus on first use and reuses it afterwards.
     */
    private static EventBus getEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        return eventBus;
    }

    /**
     * Return last sticky Event
     */
    public static Object getSticky(Class<?> eventType) {
        return getEventBus().getStickyEvent(eventType);
    }

    /**
     * True while at least one API call is outstanding, since the sticky OnAPICallEvent exists only
     * between the first onApiCall and the matching last onApiCallFinished.
     */
    public static boolean hasAPICall() {
        return getSticky(OnAPICallEvent.class) != null;
    }

    public static boolean isInitialized() {
        return getSticky(OnInitializedEvent.class) != null;
    }

    private static int apiCallCount = 0;
    /**
     * Counts overlapping API calls. Only the 0 to 1 step posts the sticky event, so two
     * overlapping calls give one event and a count of 2.
     */
    public static void onApiCall() {
        if (apiCallCount == 0) {
            postSticky(new OnAPICallEvent());
            logHelper.debug("BusHelper", "onApiCall Event Send");
        }
        apiCallCount++;
        logHelper.debug("BusHelper", "onApiCall Count " + apiCallCount);
    }

    /**
     * Each call must pair with an earlier onApiCall. Only the call that takes the count from 1 to
     * 0 clears the sticky event and posts OnAPICallFinishedEvent.
     */
    public static void onApiCallFinished() {
        if (apiCallCount == 1) {
            // Removed before the finished event goes out, so hasAPICall() already reports false by
            // then.
            removeSticky(OnAPICallEvent.class);
            BusHelper.post(new OnAPICallFinishedEvent());
            logHelper.debug("BusHelper", "onApiCallFinished Event Send");
        }
        apiCallCount--;
        logHelper.debug("BusHelper", "onApiCallFinished Count " + apiCallCount);
    }

    /**
     * Post this event to all registered subscribers, without the event being automatically removed upon successful delivery.
     * This method can be used e.g. for providing initialization information for other components.
     * @param event event
     */
    public static void postSticky(Object event) {
        getEventBus().postSticky(event);
    }

    /**
     * Posts this event to all registered subscribers.
     * @param event event
     */
    public static void post(Object event) {
        getEventBus().post(event);
    }

    /**
     * Registers all subscriber methods of the given subscriber.
     * If the subscriber was already registered, does nothing.
     * @param subscriber subscriber being registered
     */
    public static void register(Object subscriber) {
        getEventBus().register(subscriber);
    }

    /**
     * Removes the sticky event (if existing) for the given event class.
     * @param eventType the event class
     */
    public static void removeSticky(Class<?> eventType) {
        getEventBus().removeStickyEvent(eventType);
    }

    /**
     * Replaces the logger used by the API-call counters.
     */
    public static void setLogHelper(LogHelper logHelper) {
        BusHelper.logHelper = logHelper;
    }

    /**
     * Unregisters the given subscriber from all event classes.
     * @param subscriber subscriber object
     */
    public static void unregister(Object subscriber) {
        getEventBus().unregister(subscriber);
    }

}
