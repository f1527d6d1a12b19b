/*
 * Event subclass with no payload, so its type alone is the signal.
 */
package com.ralverex.sparklers.communication.event;

public class sendFeedbackAgainEvent extends Event {
    public sendFeedbackAgainEvent() {
        super();
    }
}
