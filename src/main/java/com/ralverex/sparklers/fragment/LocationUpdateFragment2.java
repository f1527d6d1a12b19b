package com.ralverex.sparklers.fragment;

/**
 * Base of the upcoming-order and job screens; follows the device position like
 * LocationUpDateFragment.
 */
public abstract class LocationUpdateFragment2 extends LocationUpDateFragment {
}
