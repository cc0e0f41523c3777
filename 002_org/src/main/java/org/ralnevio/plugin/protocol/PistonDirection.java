/*
 * Two-value direction, FORWARD or BACKWARD, with no further data.
 */
package org.ralnevio.plugin.protocol;

public enum PistonDirection {
    FORWARD, BACKWARD;
}
