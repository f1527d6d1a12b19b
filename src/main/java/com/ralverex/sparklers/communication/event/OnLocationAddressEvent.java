/*
 * Event carrying an Android Bundle in a public, mutable field that is set at construction.
 */
package com.ralverex.sparklers.communication.event;

import android.os.Bundle;

public class OnLocationAddressEvent extends Event {
    public Bundle data;

    public OnLocationAddressEvent(Bundle data) {
        super();
        this.data = data;
    }
}
