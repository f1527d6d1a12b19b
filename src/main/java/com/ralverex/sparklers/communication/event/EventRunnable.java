/*
 * Callback interface whose only method receives an Event, including any subclass.
 */
package com.ralverex.sparklers.communication.event;

public interface EventRunnable {
    void run(Event e);
}
