/*
 * Abstract base type for events passed to EventRunnable callbacks; it carries no data.
 */
package com.ralverex.sparklers.communication.event;

public abstract class Event {



    public Event() {
    }
}
