/*
 * A storable record of one Bluetooth device. It holds the address and name taken from a
 * BluetoothDevice, free-text alias, description, model and type, connection and visibility flags,
 * signal and sample numbers, range settings, and five custom color slots. The create factory fills
 * the identity fields from a device, and every other field is changed through its own setter with
 * no checks. Each slot is an int color paired with a flag that says whether the slot is set. The
 * record links back to its groups through a list that DeviceGroup mirrors on its side.
 */
package com.evvirio.model;

import android.bluetooth.BluetoothDevice;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.UUID;

public class DeviceRecord extends RealmObject {
    // reference to groups
    private RealmList<DeviceGroup> groups;

    /**
     * Holds the exact string from device.getAddress(). BluetoothLeService keys its controllers by
     * that same string, so a reformatted value, for example in a different letter case, would not
     * find the controller.
     */
    private String address;
    private String alias;
    private String description;
    private String model;
    /**
     * A fresh random UUID is drawn on each construction, and setUuid overwrites it.
     */
    private String uuid = UUID.randomUUID().toString();
    private boolean connected = false;
    private boolean paired = false;
    private boolean active = false;
    private boolean enabled = false;
    /**
     * Set to the epoch time in milliseconds when the object is built. getTimeInMillis does not
     * depend on the time zone.
     */
    private long timestamp = Calendar.getInstance().getTimeInMillis();
    private String name;
    private int rssi;
    private int sampleCount;
    private boolean visible = false;
    /**
     * minValue, maxValue, threshold and interval are unchecked, so nothing enforces minValue <=
     * maxValue or keeps threshold inside that range.
     */
    private int minValue;
    private int maxValue;
    private int threshold;
    private int interval;
    private String type;
    /**
     * A color int defaults to 0, which cannot tell an empty slot from a stored 0, so each slot has
     * a matching hasCustomColorN flag. setCustomColorN does not set that flag, so callers must set
     * both.
     */
    private int customColor1;
    private boolean hasCustomColor1;
    private int customColor2;
    private boolean hasCustomColor2;
    private int customColor3;
    private boolean hasCustomColor3;
    private int customColor4;
    private boolean hasCustomColor4;
    private int customColor5;
    private boolean hasCustomColor5;

    /**
     * Copies name and address from the device and sets alias and description to empty strings.
     * model stays null, every flag stays false and every number stays 0. type is stored exactly as
     * passed.
     */
    public static DeviceRecord create(BluetoothDevice device, String type) {
        DeviceRecord record = new DeviceRecord();
        // BluetoothDevice.getName() can return null, for example for an unnamed device, so name
        // may be null.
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

    public void setCustomColor1(int customColor1) {
        this.customColor1 = customColor1;
    }

    public int getCustomColor1() {
        return customColor1;
    }

    public void setHasCustomColor1(boolean hasCustomColor1) {
        this.hasCustomColor1 = hasCustomColor1;
    }

    public boolean hasCustomColor1() {
        return hasCustomColor1;
    }

    public void setCustomColor2(int customColor2) {
        this.customColor2 = customColor2;
    }

    public int getCustomColor2() {
        return customColor2;
    }

    public void setHasCustomColor2(boolean hasCustomColor2) {
        this.hasCustomColor2 = hasCustomColor2;
    }

    public boolean hasCustomColor2() {
        return hasCustomColor2;
    }

    public void setCustomColor3(int customColor3) {
        this.customColor3 = customColor3;
    }

    public int getCustomColor3() {
        return customColor3;
    }

    public void setHasCustomColor3(boolean hasCustomColor3) {
        this.hasCustomColor3 = hasCustomColor3;
    }

    public boolean hasCustomColor3() {
        return hasCustomColor3;
    }

    public void setCustomColor4(int customColor4) {
        this.customColor4 = customColor4;
    }

    public int getCustomColor4() {
        return customColor4;
    }

    public void setHasCustomColor4(boolean hasCustomColor4) {
        this.hasCustomColor4 = hasCustomColor4;
    }

    public boolean hasCustomColor4() {
        return hasCustomColor4;
    }

    public void setCustomColor5(int customColor5) {
        this.customColor5 = customColor5;
    }

    public int getCustomColor5() {
        return customColor5;
    }

    public void setHasCustomColor5(boolean hasCustomColor5) {
        this.hasCustomColor5 = hasCustomColor5;
    }

    public boolean hasCustomColor5() {
        return hasCustomColor5;
    }
}
