/*
 * A storable group of Bluetooth device records. Each new group gets a random UUID string, empty
 * name, description and location, no selection, and an empty device list. The list has no setter,
 * so members are added and removed through the list that getDevices returns. DeviceRecord keeps
 * its own list of groups, and each side's list is changed on its own.
 */
package com.evvirio.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

public class DeviceGroup extends RealmObject {
    /**
     * Each new instance draws a fresh random UUID, and setUuid replaces it.
     */
    private String uuid = UUID.randomUUID().toString();
    private String name = "";
    private String description = "";
    private String location = "";
    private boolean selected = false;

    // reference to devices in the group
    private RealmList<DeviceRecord> devices = new RealmList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSelected() {
        return selected;
    }

    public RealmList<DeviceRecord> getDevices() {
        return devices;
    }
}
