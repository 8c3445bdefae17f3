/*
 * Wraps one BluetoothGatt connection for subclasses. It finds a characteristic from service and
 * characteristic UUID strings, and passes reads, writes and notification switches straight to the
 * gatt. The device is taken from the gatt once, in the constructor, and getAddress reads its
 * address from it.
 */
package com.evvirio.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public abstract class BleGattWrapper {
    protected BluetoothGatt gatt;
    private BluetoothDevice device;

    public BleGattWrapper(BluetoothGatt gatt) {
        this.gatt = gatt;
        device = gatt.getDevice();
    }

    protected BluetoothGattCharacteristic findCharacteristic(String serviceUUID, String characteristicUUID) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, so bad UUID text
        // fails here rather than returning null.
        final BluetoothGattService service = this.gatt.getService(UUID.fromString(serviceUUID));
        // An absent service gives null, and an absent characteristic in a present service gives
        // null from getCharacteristic too, so callers receive null in both cases.
        if (service == null) return null;
        return service.getCharacteristic(UUID.fromString(characteristicUUID));
    }

    protected void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.gatt.readCharacteristic(characteristic);
    }

    protected void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        this.gatt.setCharacteristicNotification(characteristic, enable);
    }

    protected void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.gatt.writeCharacteristic(characteristic);
    }

    public String getAddress() {
        return this.device.getAddress();
    }
}
