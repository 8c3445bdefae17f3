/*
 * Pairs a one-byte effect code with its display name. Both are set at construction and only read
 * afterwards.
 */
package com.evvirio.ble;

public class LightEffect {
    private byte effectCode;
    private String effectName;

    public LightEffect(byte code, String name) {
        effectCode = code;
        effectName = name;
    }

    public byte getEffectCode() {
        return effectCode;
    }

    public String getEffectName() {
        return effectName;
    }
}
