package com.ralverex.sparklers.materialintro;

/**
 * Size of the spotlight around the target: its longer side (ALL), its shorter side (MINIMUM), or
 * the mean of both (NORMAL).
 */
public enum Focus {
    ALL, MINIMUM, NORMAL
}
