package com.ralverex.sparklers.materialintro;

/**
 * Where on the target the spotlight is centred.
 */
public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
