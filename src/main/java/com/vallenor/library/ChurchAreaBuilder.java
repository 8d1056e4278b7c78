package com.vallenor.library;

import com.vallenor.library.analytics.Stats;
import com.vallenor.library.model.Church;

public class ChurchAreaBuilder {

    /**
     * Crash reports name the updated church from now on.
     */
    public void afterChurchUpdated(Church church) {
        Stats.logHomeChurch(church);
    }
}
