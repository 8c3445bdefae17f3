/*
 * Controls a light over GATT by writing short byte commands to characteristics under
 * LightUuids.serviceUuid and requesting reads of its status characteristics, using
 * findCharacteristic, writeCharacteristic and readCharacteristic from BaseGattController. Each
 * operation first looks up its characteristic by service and characteristic UUID. When that
 * returns null, the writers skip silently and the readers log an error. Most operations run inside
 * synchronized(this), and several end with wait(250), which pauses up to 250 ms but releases the
 * monitor, so another thread can start its own command during that pause. Level and static-color
 * writes share one 4-byte frame on writeUuid: a level byte followed by red, green and blue.
 */
package com.evvirio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Color;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class ColorLightController extends BaseGattController {

    public ColorLightController(BluetoothGatt gatt) {
        super(gatt);
    }

    private static final String tag = ColorLightController.class.getSimpleName();

    private static byte[] magicBytes = new byte[]{(byte) 0xef, (byte) 0x01, (byte) 0x77};

    /**
     * super.enable() runs first, even when the power characteristic is missing. The one-byte power
     * command then goes out as a default (acknowledged) write, followed by a pause of up to 250
     * ms.
     */
    @Override
    public void enable() {
        super.enable();
        try {
            synchronized (this) {
                Log.d(tag, "powerOn");
                byte[] powerBytes = new byte[]{0x3b};
                BluetoothGattCharacteristic powerChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.powerUuid);

                if (powerChar != null) {
                    powerChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    powerChar.setValue(powerBytes);
                    writeCharacteristic(powerChar);
                    wait(250);
                }
            }
        } catch (InterruptedException e) {
            e.getStackTrace();
        }
    }

    /**
     * Runs super.setLevel first, then writes without any pause afterward, unlike enable and
     * setColorMode.
     */
    @Override
    public void setLevel(int level) {
        super.setLevel(level);

        synchronized (this) {
            byte[] modeBytes = new byte[]{0x00, 0x00, 0x00, 0x00};

            // Only byte 0 is filled, so red, green and blue go out as zero in the same writeUuid
            // frame that writeStaticColor uses. Levels above 255 become 0xFF; other values keep
            // their low 8 bits, so 128 becomes 0x80 and -1 becomes 0xFF.
            modeBytes[0] = level > 255 ? (byte) 255 : (byte) level;

            BluetoothGattCharacteristic modeChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.writeUuid);
            if (modeChar != null) {
                modeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                modeChar.setValue(modeBytes);
                writeCharacteristic(modeChar);
            }
        }
    }

    /**
     * Sends the two-byte frame [mode, speed] to colorModeUuid. Each value is cast to a byte,
     * keeping only its low 8 bits, so a mode of 260 goes out as 0x04.
     */
    @Override
    public void setColorMode(int mode, int speed) {
        try {
            synchronized (this) {
                Log.d(tag, "setColorMode()= colorMode = [" + mode + "], speed = [" + speed + "]");
                byte[] modeBytes = new byte[]{0x00, 0x00};
                modeBytes[0] = (byte) mode;
                modeBytes[1] = (byte) speed;

                BluetoothGattCharacteristic modeChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.colorModeUuid);

                if (modeChar != null) {
                    modeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    modeChar.setValue(modeBytes);
                    writeCharacteristic(modeChar);
                    wait(250);
                }
            }
        } catch (InterruptedException e) { }
    }

    /**
     * Builds the 4-byte frame [level, r, g, b] for writeUuid and records the values in the level,
     * red, green and blue fields; the level is stored as passed.
     */
    private void writeStaticColor(int level, int r, int g, int b) {
        try {
            synchronized (this) {
                Log.d(tag, "setStaticColor= R: " + (r) + " G: " + (g) + " B: " + (b) + " W: " + (level));

                byte[] colorBytes = new byte[]{0x00, 0x00, 0x00, 0x00};

                // Byte 0 is only set here, to 0xFF when level exceeds 255; for any level up to 255
                // it stays 0x00, so setStaticColor's level of 0 sends 0x00.
                if (level > 255) { colorBytes[0] = (byte) 255; }

                // Components are clamped only from above; a negative value wraps when cast, so -1
                // is sent as 0xFF.
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                if (b > 255) b = 255;

                // The fields are assigned before the characteristic lookup, so they change even
                // when the write is skipped.
                this.level = level;
                this.red = r;
                this.green = g;
                this.blue = b;

                colorBytes[1] = (byte) r;
                colorBytes[2] = (byte) g;
                colorBytes[3] = (byte) b;

                BluetoothGattCharacteristic colorChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.writeUuid);
                if (colorChar != null) {
                    colorChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    colorChar.setValue(colorBytes);
                    writeCharacteristic(colorChar);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "setStaticColor failed.", e);
        }
    }

    @Override
    public void setStaticColor(int r, int g, int b) {
        writeStaticColor(0, r, g, b);
    }

    /**
     * Packs an 11-byte frame for rtcUuid. Bytes 0–1 hold the year (high byte first), bytes 2–5 the
     * month, day, hour and minute of utcDate, bytes 6–9 the on and off hour and minute, and byte
     * 10 the enable flag, 1 or 0.
     */
    public void setRtcTimer(Date utcDate, int onHours, int onMinutes, int offHours, int offMinutes, boolean enable) {
        try {
            synchronized (this) {
                Log.d(tag, String.format("setUTCTimer()= utcDate = [" + utcDate + "] onTime= %d:%d offTime= %d:%d timer= %b",
                        onHours, onMinutes, offHours, offMinutes, enable));

                byte[] rtcBytes = new byte[11];
                // Calendar.getInstance() uses the default time zone, so the fields read below are
                // utcDate's values in that zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(utcDate);
                int year = calendar.get(Calendar.YEAR);

                // ByteBuffer writes big-endian by default; after rewinding to index 0, the two get
                // calls return the year's high byte and then its low byte.
                ByteBuffer y = ByteBuffer.allocate(2);

                y.putShort((short) year);
                ((Buffer) y).position(0);

                rtcBytes[0] = y.get();
                rtcBytes[1] = y.get();
                // Calendar.MONTH is zero-based (January is 0), and subtracting 1 from DAY_OF_MONTH
                // makes the day zero-based too, so the 1st is sent as 0.
                rtcBytes[2] = (byte) calendar.get(Calendar.MONTH);
                rtcBytes[3] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) - 1);
                rtcBytes[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                rtcBytes[5] = (byte) calendar.get(Calendar.MINUTE);
                // Schedule values are cast with no range check; only their low 8 bits are sent.
                rtcBytes[6] = (byte) onHours;
                rtcBytes[7] = (byte) onMinutes;
                rtcBytes[8] = (byte) offHours;
                rtcBytes[9] = (byte) offMinutes;
                rtcBytes[10] = !enable ? (byte) 0 : (byte) 1;

                Log.d(tag, "setRTC= " + BluetoothLeService.bytesToHex(rtcBytes));
                BluetoothGattCharacteristic rtcChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.rtcUuid);
                if (rtcChar != null) {
                    rtcChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    rtcChar.setValue(rtcBytes);
                    writeCharacteristic(rtcChar);
                    wait(250);
                }
            }
        } catch (InterruptedException e) { }
    }

    /**
     * Mirrors enable with a different one-byte command on powerUuid: super.disable() runs first,
     * then the write and a pause of up to 250 ms.
     */
    @Override
    public void disable() {
        super.disable();
        try {
            synchronized (this) {
                Log.d(tag, "powerOff");
                byte[] powerBytes = new byte[]{0x24};
                BluetoothGattCharacteristic powerChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.powerUuid);
                if (powerChar != null) {
                    powerChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    powerChar.setValue(powerBytes);
                    writeCharacteristic(powerChar);
                    wait(250);
                }
            }
        } catch (InterruptedException e) { }
    }

    /**
     * Color.red, green and blue extract 0–255 components from an ARGB int and drop alpha; for
     * 0xFF336699 this passes r=51, g=102, b=153 to setStaticColor.
     */
    @Override
    public void setColor(int color) {
        int r, g, b;
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
        setStaticColor(r, g, b);
    }

    /**
     * The status, state and sensor characteristics must all be present, yet only the sensor and
     * power-status characteristics are read. The sensor read is issued first, then after up to 250
     * ms the power-status read, which has no pause after it.
     */
    @Override
    public void getCurrentStatus() {
        Log.d(tag, "begin getCurrentStatus");

        try {
            synchronized (this) {
                BluetoothGattCharacteristic stateChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.stateUuid);
                BluetoothGattCharacteristic statusChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.statusUuid);
                BluetoothGattCharacteristic sensorChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.sensorUuid);
                BluetoothGattCharacteristic powerChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.powerStatusUuid);

                if (statusChar == null || stateChar == null || sensorChar == null) {
                    Log.e(tag, "getCurrentStatus failed.");
                } else {
                    sensorChar.setValue(new byte[0]);
                    readCharacteristic(sensorChar);
                    wait(250);
                    if (powerChar == null) {
                        Log.e(tag, "getPowerStatus failed.");
                    } else {
                        powerChar.setValue(new byte[0]);
                        readCharacteristic(powerChar);
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Issues one read of powerStatusUuid and pauses up to 250 ms; nothing is returned to the
     * caller.
     */
    @Override
    public void getPowerStatus() {
        Log.d(tag, "begin getPowerStatus");

        try {
            synchronized (this) {
                BluetoothGattCharacteristic powerChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.powerStatusUuid);

                if (powerChar == null) {
                    Log.e(tag, "getPowerStatus failed.");
                } else {
                    powerChar.setValue(new byte[0]);
                    readCharacteristic(powerChar);
                    wait(250);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Requests a read of rtcUuid, the characteristic setRtcTimer writes, then pauses up to 250 ms.
     */
    public void getRtc() {
        Log.d(tag, "begin getRTC");

        try {
            synchronized (this) {
                BluetoothGattCharacteristic rtcChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.rtcUuid);

                if (rtcChar == null) {
                    Log.e(tag, "getRTC failed.");
                } else {
                    rtcChar.setValue(new byte[0]);
                    readCharacteristic(rtcChar);
                    wait(250);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Reads colorModeUuid, the characteristic setColorMode writes.
     */
    public void getColor() {
        Log.d(tag, "begin getColor");

        try {
            synchronized (this) {
                BluetoothGattCharacteristic colorChar = findCharacteristic(LightUuids.serviceUuid, LightUuids.colorModeUuid);

                if (colorChar == null) {
                    Log.e(tag, "getRTC failed.");
                } else {
                    colorChar.setValue(new byte[0]);
                    readCharacteristic(colorChar);
                    wait(250);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 16-bit UUIDs written in the Bluetooth base UUID form (0000xxxx-0000-1000-8000-00805f9b34fb).
     * They are passed as strings to findCharacteristic, with serviceUuid as the service for every
     * lookup.
     */
    public static class LightUuids {
       public static String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
       public static String statusUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
       public static String stateUuid = "0000fff2-0000-1000-8000-00805f9b34fb";
       public static String sensorUuid = "0000fff6-0000-1000-8000-00805f9b34fb";
       public static String powerStatusUuid = "0000fff3-0000-1000-8000-00805f9b34fb";  // power status
       public static String powerUuid = "0000fff5-0000-1000-8000-00805f9b34fb";
       public static String colorModeUuid = "0000fff8-0000-1000-8000-00805f9b34fb";
       public static String writeUuid = "0000fffa-0000-1000-8000-00805f9b34fb";
       public static String rtcUuid = "0000fff4-0000-1000-8000-00805f9b34fb";
    }
}
