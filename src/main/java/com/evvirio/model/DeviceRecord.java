package com.evvirio.model;

import android.bluetooth.BluetoothDevice;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.UUID;

/**
 * Realm-persisted record of one Bluetooth device. Every new instance gets a random uuid and the
 * creation time in epoch milliseconds. setUuid and setTimestamp overwrite these values.
 */
public class DeviceRecord extends RealmObject {
    // reference to groups
    private RealmList<DeviceGroup> groups;

    private String address;
    private String alias;
    private String description;
    private String model;
    private String uuid = UUID.randomUUID().toString();
    private boolean connected = false;
    private boolean paired = false;
    private boolean active = false;
    private boolean enabled = false;
    private long timestamp = Calendar.getInstance().getTimeInMillis();
    private String name;
    private int rssi;
    private int sampleCount;
    private boolean visible = false;
    private int minValue;
    private int maxValue;
    private int threshold;
    private int interval;
    private String type;

    /**
     * Builds an unmanaged record from a device. getName can return null when the device has no
     * cached name. alias and description start as empty strings rather than null. The flags stay
     * false and the numeric fields stay zero.
     */
    public static DeviceRecord create(BluetoothDevice device, String type) {
        DeviceRecord record = new DeviceRecord();
        record.setName(device.getName());
        record.setAddress(device.getAddress());
        record.setAlias("");
        record.setDescription("");
        record.setType(type);

        return record;
    }

    public String getUuid() {
        return uuid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public String getAddress() {
        return address;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getRssi() {
        return rssi;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlias() {
        return alias;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDescription() {
        return description;
    }

    public String getModel() {
        return model;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public RealmList<DeviceGroup> getGroups() {
        return groups;
    }
}
