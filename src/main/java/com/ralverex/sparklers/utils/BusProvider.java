package com.ralverex.sparklers.utils;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus. Subscribers declare public onEvent(X) methods and register themselves.
 */
public class BusProvider {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
