/*
 * Event subclass with no payload, so its type alone is the signal.
 */
package com.ralverex.sparklers.communication.event;

public class ProfilePictureUpdateEvent extends Event {
    public ProfilePictureUpdateEvent() {
        super();
    }
}
