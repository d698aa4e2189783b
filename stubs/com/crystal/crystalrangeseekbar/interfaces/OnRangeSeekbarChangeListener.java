// Stand-in for the CrystalRangeSeekbar library's listener, which is not served here.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    /**
     * The selected range, as whole numbers.
     */
    void valueChanged(Number minValue, Number maxValue);
}
