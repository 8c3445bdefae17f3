/*
 * Keeps the fixed table of effect codes and names and offers it two ways. One is a name lookup by
 * code, used when logging a status reply. The other is a lazily built list of LightEffect objects,
 * used by the effect adapter.
 */
package com.evvirio.ble;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class LightEffects {
    private static List<LightEffect> effectList = null;
    /**
     * Hashtable enumerates its keys in no set order, so the list built from it is not in insertion
     * or code order.
     */
    private static Hashtable<Byte, String> effectNames = new Hashtable<>();

    static {
        effectNames.put((byte) 0x25, "Seven color cross fade");
        effectNames.put((byte) 0x26, "Red gradual change");
        effectNames.put((byte) 0x27, "Green gradual change");
        effectNames.put((byte) 0x28, "Blue gradual change");
        effectNames.put((byte) 0x29, "Yellow gradual change");
        effectNames.put((byte) 0x2A, "Cyan gradual change");
        effectNames.put((byte) 0x2B, "Purple gradual change");
        effectNames.put((byte) 0x2C, "White gradual change");
        effectNames.put((byte) 0x2D, "Red, Green cross fade");
        effectNames.put((byte) 0x2E, "Red blue cross fade");
        effectNames.put((byte) 0x2F, "Green blue cross fade");
        effectNames.put((byte) 0x30, "Seven color strobe flash");
        effectNames.put((byte) 0x31, "Red strobe flash");
        effectNames.put((byte) 0x32, "Green strobe flash");
        effectNames.put((byte) 0x33, "Blue strobe flash");
        effectNames.put((byte) 0x34, "Yellow strobe flash");
        effectNames.put((byte) 0x35, "Cyan strobe flash");
        effectNames.put((byte) 0x36, "Purple strobe flash");
        effectNames.put((byte) 0x37, "White strobe flash");
        effectNames.put((byte) 0x38, "Seven color jumping change");
    }

    /**
     * A byte argument is autoboxed to Byte. Unknown codes return an empty string: 0x30 gives
     * "Seven color strobe flash", but 0x41 gives "".
     */
    public static String getEffectName(Byte effectCode) {
        String value = effectNames.get(effectCode);
        return value == null ? "" : value;
    }

    public static List<LightEffect> getEffectList() {
        // Built on the first call, then shared. Every caller, including each adapter, gets the
        // same list, so a change made through one caller is seen by all.
        if (effectList == null) {
            effectList = new ArrayList<>();
            Enumeration<Byte> codes = effectNames.keys();
            while (codes.hasMoreElements()) {
                byte code = codes.nextElement().byteValue();
                effectList.add(new LightEffect(code, effectNames.get(Byte.valueOf(code))));
            }
        }
        return effectList;
    }
}
