// Stands in for the Easemob chat SDK 2.x (not served here): one chat event and what it carries.
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage,
        EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * For EventNewMessage: the EMMessage that came in.
     */
    public Object getData() {
        return data;
    }
}
