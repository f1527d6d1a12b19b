package com.ralverex.sparklers.communication.event;

/**
 * A separate type, so an instanceof OnProfileUpdateEvent check does not match it.
 */
public class OnProfileUpdateEvent1 extends Event {
    public OnProfileUpdateEvent1() {
        super();
    }
}
