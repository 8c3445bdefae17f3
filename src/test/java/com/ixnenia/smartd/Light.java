/*
 * Plays a Bluetooth LE light for the app under Robolectric. Each factory builds GATT services made
 * of Characteristic objects; when the app connects, the interceptor hands it those services and
 * posts a successful connection on the main looper. Every non-empty value the app writes is logged
 * in uuids and frames at the same index, so last can find the newest frame for a characteristic.
 * POWER writes update the POWER_STATUS value that isOn reads, and a strip status query triggers a
 * posted notification through the connected gatt.
 */
package com.ixnenia.smartd;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The light's side, played with Robolectric's Bluetooth shadows: its GATT services, the frames the
 * app writes to it, and the values it answers reads with. Its power status follows the power frames.
 */
public final class Light {
    public static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String POWER_STATUS = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String RTC = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String POWER = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static final String COLOR_MODE = "0000fff8-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static final String STRIP_WRITE = "0000ffe9-0000-1000-8000-00805f9b34fb";
    public static final String STRIP_SWITCH_VALUE = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String STRIP_STATUS = "0000ffe4-0000-1000-8000-00805f9b34fb";

    public final BluetoothDevice device;
    /**
     * uuids and frames are parallel: entry i of one belongs with entry i of the other.
     */
    public final List<String> uuids = new ArrayList<>();
    public final List<byte[]> frames = new ArrayList<>();
    /**
     * Null until the app connects; the connection interceptor sets it, and strip status
     * notifications use it.
     */
    public BluetoothGatt gatt;
    private final List<BluetoothGattService> services = new ArrayList<>();

    private Light(String address, String name) {
        device = Screens.device(address, name, BluetoothDevice.DEVICE_TYPE_LE);
        // Services are added to each new gatt so discovery finds them. The connection change is
        // posted rather than run at once, so it reaches the app's callback only when the main
        // looper next runs.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            for (BluetoothGattService service : services) shadowOf(newGatt).addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() ->
                    shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** A SmartD-RGB light: the characteristics of ColorLightController.LightUuids, powered off. */
    public static Light smartD(String address) {
        return smartD(address, "fff1", "fff2", "fff3", "fff4", "fff5", "fff6", "fff8", "fffa");
    }

    /** A SmartD-RGB light that has only the given characteristics of its service. */
    public static Light smartD(String address, String... characteristics) {
        Light light = new Light(address, "SmartD-RGB");
        light.service(SERVICE, characteristics);
        // Status 0x24 reads as off in isOn; if the given characteristics lack fff3, this call
        // changes nothing.
        light.set(POWER_STATUS, new byte[]{0x24});
        return light;
    }

    /** A strip of another make, driven by ModernLightController: it answers the status query
     * with a notification of its status frame, whose byte 2 is 0x23 while it is on. */
    public static Light strip(String address) {
        Light light = new Light(address, "LED-Strip");
        light.service("0000ffe0-0000-1000-8000-00805f9b34fb", "ffe4");
        light.service("0000ffe5-0000-1000-8000-00805f9b34fb", "ffe9");
        light.service(SERVICE, "fff1", "fff2");
        return light;
    }

    /** A light that is never in range: its connection never comes up. */
    public static Light unreachable(String address) {
        Light light = new Light(address, "SmartD-RGB");
        // Replacing the interceptor keeps the gatt but neither adds services nor reports a
        // connection.
        shadowOf(light.device).setGattConnectionInterceptor(newGatt -> light.gatt = newGatt);
        return light;
    }

    private void service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String short16 : characteristics) {
            // A short form such as fff5 becomes 0000fff5-0000-1000-8000-00805f9b34fb, the same
            // string as POWER.
            service.addCharacteristic(new Characteristic(UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb")));
        }
        services.add(service);
    }

    /** Sets what the light answers a read of this characteristic with. */
    public void set(String uuid, byte[] value) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(uuid));
            // hold stores the value without logging it as a frame, and every service that has this
            // UUID is updated.
            if (c != null) ((Characteristic) c).hold(value);
        }
    }

    public byte[] last(String uuid) {
        // Searches from the newest frame down; returns null when the app has never written a
        // non-empty value to that UUID.
        for (int i = frames.size() - 1; i >= 0; i--) if (uuids.get(i).equals(uuid)) return frames.get(i);
        return null;
    }

    public boolean isOn() {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(POWER_STATUS));
            // Only the first service with POWER_STATUS counts; a light without it, such as strip,
            // reads as off.
            if (c != null) return c.getValue()[0] == 0x23;
        }
        return false;
    }

    /** A characteristic as the light holds it: the app's frames are recorded, and an empty value,
     * which the app sets before it asks for a read, leaves the light's value as it is. */
    private final class Characteristic extends BluetoothGattCharacteristic {
        Characteristic(UUID uuid) {
            super(uuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
        }

        void hold(byte[] value) {
            super.setValue(value);
        }

        @Override
        public boolean setValue(byte[] value) {
            // Returning true without storing keeps the held value for the read that follows and
            // logs nothing.
            if (value == null || value.length == 0) return true;
            String uuid = getUuid().toString();
            uuids.add(uuid);
            // A copy is logged so later changes to the app's array do not alter the record.
            frames.add(value.clone());
            // A power frame starting with 0x3b marks the light on (0x23); any other first byte
            // marks it off (0x24).
            if (uuid.equals(POWER)) set(POWER_STATUS, new byte[]{value[0] == 0x3b ? (byte) 0x23 : (byte) 0x24});
            if (uuid.equals(STRIP_WRITE) && value[0] == (byte) 0xef) {
                BluetoothGattCharacteristic status = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                        .getCharacteristic(UUID.fromString(STRIP_STATUS));
                // Posted to the main looper so the notification arrives after this write returns;
                // it carries whatever value the strip's status characteristic holds.
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, status));
            }
            return super.setValue(value);
        }
    }
}
