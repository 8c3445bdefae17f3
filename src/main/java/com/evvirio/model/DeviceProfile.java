/*
 * A storable lighting profile. It holds a label and key, active and locked flags, and level,
 * brightness, speed, hue and saturation values, plus a power flag. The create factory is the only
 * code here that sets several fields at once. Everything else is a separate setter or getter with
 * no range checks, so any int is stored as given.
 */
package com.evvirio.model;

import io.realm.RealmObject;

public class DeviceProfile extends RealmObject
{
    /**
     * All int settings default to 0 and all flags to false until set, since none has an
     * initializer.
     */
    private int level;
    private String label;
    private boolean active;
    private int brightness;
    private String key;
    private boolean locked;
    private int speed;
    private int hue;
    private int saturation;
    /**
     * Only setPowerOn writes this flag.
     */
    private boolean powerOn;

    /**
     * Sets label and key straight on the fields and marks the profile active. A profile made with
     * create starts active, while one made with new starts inactive. Passing null for label or key
     * stores null.
     */
    public static DeviceProfile create(String label, String key) {

        DeviceProfile profile = new DeviceProfile();
        profile.label = label;
        profile.key = key;
        profile.setActive(true);
        
        return profile;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isActive() {
        return active;
    }

    public String getLabel() {
        return label;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getKey() {
        return key;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getSpeed() {
        return speed;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
