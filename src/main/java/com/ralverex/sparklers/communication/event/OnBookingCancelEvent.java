/*
 * Event subclass with no payload, so its type alone is the signal.
 */
package com.ralverex.sparklers.communication.event;

public class OnBookingCancelEvent extends  Event {
    public OnBookingCancelEvent() {
        super();
    }
}
