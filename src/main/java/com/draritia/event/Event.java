package com.draritia.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One message on the bus: which event it is and the values that go with it. Callers put Strings or
 * the Editables of their fields in params and read them back with toString().
 */
public class Event {
    public EventEnum id;
    public Map<String, Object> params = new HashMap<String, Object>();

    public static Event CreateEvent(EventEnum id) {
        Event event = new Event();
        event.id = id;
        return event;
    }
}
