/*
 * Holds a light's on/off flag, level and RGB values on top of the GATT wrapper, and leaves the
 * color, mode and status commands to subclasses. enable, disable and setLevel only store values in
 * fields; none of them writes anything to the device.
 */
package com.evvirio.ble;

import android.bluetooth.BluetoothGatt;

public abstract class BaseGattController extends BleGattWrapper {
    protected int level;
    protected int red;
    protected int green;
    protected int blue;
    protected boolean enabled;

    public BaseGattController(BluetoothGatt gatt) {
        super(gatt);
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public abstract void setStaticColor(final int r, final int g, final int b);

    public abstract void setColorMode(final int mode, final int speed);

    public abstract void setColor(final int color);

    public abstract void getCurrentStatus();

    public abstract void getPowerStatus();
}
