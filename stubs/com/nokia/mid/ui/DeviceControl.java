/*
 * Stand-in for Nokia's DeviceControl (a device's lights); MicroEmulator lacks it. A host has no backlight
 * to set, so the call does nothing.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

    private DeviceControl() {
    }

    public static void setLights(int light, int level) {
    }
}
