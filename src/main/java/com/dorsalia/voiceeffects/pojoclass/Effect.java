package com.dorsalia.voiceeffects.pojoclass;

/**
 * One entry of the voice changer's list: its name, its effect id (0 to 23 for the built-ins, -1
 * for a saved custom effect) and its icon.
 */
public class Effect {
    private String effectName;
    private int id;
    private int drawableAddress;

    public Effect(String effectName, int id, int drawableAddress) {
        this.effectName = effectName;
        this.id = id;
        this.drawableAddress = drawableAddress;
    }

    public String getEffectName() {
        return effectName;
    }

    public int getId() {
        return id;
    }

    public int getDrawableAddress() {
        return drawableAddress;
    }
}
