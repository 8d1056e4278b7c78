/*
 * Replaces FlurryAgent's logEvent in Robolectric tests, recording each event name and its
 * parameter map in two static lists at the same index. The lists outlive a single test, so tests
 * clear them first. The one-argument overload records null parameters, which keeps the two lists
 * aligned.
 */
package com.vallenor.library.analytics;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the events the app logs to Flurry. */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {
    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, String>> params = new ArrayList<>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event) {
        return logEvent(event, null);
    }

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> parameters) {
        events.add(event);
        params.add(parameters);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
