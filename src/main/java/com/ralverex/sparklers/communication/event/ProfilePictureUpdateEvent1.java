package com.ralverex.sparklers.communication.event;

/**
 * A separate type, so a ProfilePictureUpdateEvent check does not match it.
 */
public class ProfilePictureUpdateEvent1 extends Event {
    public ProfilePictureUpdateEvent1() {
        super();
    }
}
