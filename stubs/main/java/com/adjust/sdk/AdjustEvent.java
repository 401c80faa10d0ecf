// Stand-in for Adjust's AdjustEvent (ad attribution): the attribution service can't be reached
// here; an event only carries its token to Adjust's stand-in.
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
