/*
 * Controls a light strip over GATT through three services named in StripUuids. On the switch
 * service, power changes write a command byte and then an on or off value. The write service takes
 * framed commands for level, color and color mode. On the status service, getCurrentStatus enables
 * notifications before sending a query frame. Lookups go through findCharacteristic and writes
 * through writeCharacteristic. enable, disable and setColorMode hold this object's monitor, while
 * setLevel, setStaticColor and getCurrentStatus do not synchronize. Writes to the write service
 * return without waiting, while the switch sequence pauses up to 250 ms between its two writes.
 */
package com.evvirio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.graphics.Color;
import android.util.Log;

import java.util.UUID;

public class ModernLightController extends BaseGattController {

	public ModernLightController(BluetoothGatt gatt) {
		super(gatt);
	}

	private static final String tag = ModernLightController.class.getSimpleName();

	private static byte[] switchCommand = new byte[] {0x04};
	private static byte[] switchOnCommand = new byte[] {(byte) 0xff};
	private static byte[] switchOffCommand = new byte[] {(byte) 0x3b};
	private static byte[] queryCommand = new byte[] {(byte) 0xef, (byte) 0x01, (byte) 0x77};

	/**
	 * The command byte goes to switchUuid first; after up to 250 ms, during which the monitor is
	 * released, the on value goes to switchValueUuid.
	 */
	@Override
	public void enable() {
        super.enable();
		try {
			synchronized (this) {
				Log.d(tag, "powerOn=" + this.getAddress());
				BluetoothGattCharacteristic switchChar = findCharacteristic(StripUuids.switchServiceUuid, StripUuids.switchUuid);
				BluetoothGattCharacteristic switchValue = findCharacteristic(StripUuids.switchServiceUuid, StripUuids.switchValueUuid);
				if (switchChar == null) {
					Log.e(tag, "SwitchOn request failed.");
				} else {
					switchChar.setValue(switchCommand);
					switchValue.setValue(switchOnCommand);
					writeCharacteristic(switchChar);
					wait(250);
					writeCharacteristic(switchValue);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Sends the 3-byte frame [0x56, level, 0xaa] to writeUuid with no clamp, so the level keeps
	 * only its low 8 bits and 300 goes out as 0x2C.
	 */
	@Override
	public void setLevel(int level) {
        byte[] data = new byte[]{(byte) 0x56, (byte) 0x00, (byte) 0xaa};
        data[1] = (byte) level;

		BluetoothGattCharacteristic modeChar = findCharacteristic(StripUuids.writeServiceUuid, StripUuids.writeUuid);
		if (modeChar != null) {
            modeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            modeChar.setValue(data);
			writeCharacteristic(modeChar);
		}
	}

	/**
	 * The frame is [0xbb, mode, speed, 0x44]. Any exception from the lookup or the write is caught
	 * and printed, so the caller sees no failure.
	 */
	@Override
	public void setColorMode(int mode, int speed) {
        try {
            synchronized (this) {
                Log.d(tag, "setColorMode()= colorMode = [" + mode + "], speed = [" + speed + "]");
                byte[] modeBytes = new byte[]{(byte) 0xbb, (byte) 0x00, (byte) 0x00, (byte) 0x44};
                modeBytes[1] = (byte) mode;
                modeBytes[2] = (byte) speed;

                BluetoothGattCharacteristic modeChar = findCharacteristic(StripUuids.writeServiceUuid, StripUuids.writeUuid);
                modeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                modeChar.setValue(modeBytes);
                writeCharacteristic(modeChar);
            }
        } catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Stores the raw components first and then clamps the fields above 255, so r=300 logs 300 but
	 * leaves red at 255 and sends 0xFF in byte 1. Bytes 4 to 6 stay at the frame's constants 0x00,
	 * 0xf0 and 0xaa.
	 */
	@Override
    public void setStaticColor(int r, int g, int b) {
        this.red = r;
        this.green = g;
        this.blue = b;

        Log.d(tag, "setStaticColor= R: " + (red) + " G: " + (green) + " B: " + (blue));
        byte[] colorBytes = new byte[]{(byte) 0x56, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xf0, (byte) 0xaa};

        if (red > 255) this.red = 255;
        if (green > 255) this.green = 255;
        if (blue > 255) this.blue = 255;

        colorBytes[1] = (byte) this.red;
        colorBytes[2] = (byte) this.green;
        colorBytes[3] = (byte) this.blue;

        BluetoothGattCharacteristic colorChar = findCharacteristic(StripUuids.writeServiceUuid, StripUuids.writeUuid);
        if (colorChar != null) {
            colorChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            colorChar.setValue(colorBytes);
            writeCharacteristic(colorChar);
        }
	}
    
	/**
	 * Same two-write sequence as enable, with the off value in the second write.
	 */
	@Override
	public void disable() {
        super.disable();
		try {
			synchronized (this) {
				Log.d(tag, "powerOff= " + this.getAddress());
				BluetoothGattCharacteristic switchChar = findCharacteristic(StripUuids.switchServiceUuid, StripUuids.switchUuid);
				BluetoothGattCharacteristic switchValue = findCharacteristic(StripUuids.switchServiceUuid, StripUuids.switchValueUuid);
				if (switchChar == null) {
					Log.e(tag, "SwitchOff request failed.");
				} else {
					switchChar.setValue(switchCommand);
					switchValue.setValue(switchOffCommand);
					writeCharacteristic(switchChar);
					wait(250);
					writeCharacteristic(switchValue);
				}
			}
		} catch (InterruptedException e) { }
	}

	/**
	 * For 0xFF336699 the fields become 51, 102 and 153 before setStaticColor stores and sends them
	 * again.
	 */
	@Override
	public void setColor(int color) {
		// Components are 0 to 255 with alpha dropped, so setStaticColor's clamps never trigger on this
		// path.
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
		setStaticColor(red, green, blue);
	}

	/**
	 * Enables notifications on statusUuid and writes ENABLE_NOTIFICATION_VALUE to a descriptor of
	 * statusChar when one is found. It then writes queryCommand to writeUuid; no value is read
	 * back within this call.
	 */
	@Override
	public void getCurrentStatus() {
		Log.d(tag, "begin getCurrentStatus");

		BluetoothGattCharacteristic statusChar = findCharacteristic(StripUuids.serviceUuid, StripUuids.statusUuid);
		BluetoothGattCharacteristic writeChar = findCharacteristic(StripUuids.writeServiceUuid, StripUuids.writeUuid);

		if (statusChar == null || writeChar == null) {
			Log.e(tag, "getCurrentStatus failed.");
		} else {
			setNotification(statusChar, true);
			BluetoothGattDescriptor descriptor = statusChar.getDescriptor(UUID.fromString(StripUuids.writeUuid));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}

			writeChar.setValue(queryCommand);
			writeCharacteristic(writeChar);
		}
	}

	@Override
	public void getPowerStatus() {
        Log.d(tag, "begin getPowerStatus");
        // Shares getCurrentStatus's notification setup and query.
        getCurrentStatus();
	}

	/**
	 * UUIDs in the Bluetooth base form. serviceUuid, writeServiceUuid and switchServiceUuid are
	 * the services under which the controller looks up its characteristics.
	 */
	static class StripUuids {
      public static String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
      public static String statusUuid = "0000ffe4-0000-1000-8000-00805f9b34fb";
      public static String writeServiceUuid = "0000ffe5-0000-1000-8000-00805f9b34fb";
      public static String writeUuid = "0000ffe9-0000-1000-8000-00805f9b34fb";
      public static String switchServiceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
      public static String switchUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
      public static String switchValueUuid = "0000fff2-0000-1000-8000-00805f9b34fb";
      public static String auxUuid = "0000fff3-0000-1000-8000-00805f9b34fb";
      public static String otaUuid = "0000fe01-0000-1000-8000-00805f9b34fb";
      public static String configUuid = "0000ff91-0000-1000-8000-00805f9b34fb";
	}

}
