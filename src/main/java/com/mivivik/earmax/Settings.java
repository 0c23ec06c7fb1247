/*
 * Holds one saved setting as an immutable value: a name, a volume, a preset, five bar values and a
 * bass boost value, each read back through its own getter. The fields match the columns of the
 * settings table, apart from its row id.
 */
package com.mivivik.earmax;

/**
 * One saved setting: a row of the settings table.
 */
public class Settings {

    private final String name;
    private final int volume;
    private final int preset;
    /**
     * The bar and bass boost values are kept as shorts, while the settings table stores them as
     * INTEGER, so only values within the short range fit here.
     */
    private final short first_bar;
    private final short second_bar;
    private final short third_bar;
    private final short fourth_bar;
    private final short fifth_bar;
    private final short bass_boost;

    /**
     * Takes the bars in order, first to fifth. Because every field is final, changing a setting
     * means building a new instance.
     */
    public Settings(String name, int volume, int preset, short first_bar, short second_bar, short third_bar,
                    short fourth_bar, short fifth_bar, short bass_boost) {
        this.name = name;
        this.volume = volume;
        this.preset = preset;
        this.first_bar = first_bar;
        this.second_bar = second_bar;
        this.third_bar = third_bar;
        this.fourth_bar = fourth_bar;
        this.fifth_bar = fifth_bar;
        this.bass_boost = bass_boost;
    }

    public String getName() { return name; }

    public int getVolume() { return volume; }

    public int getPreset() { return preset; }

    public short getFirst_bar() { return first_bar; }

    public short getSecond_bar() { return second_bar; }

    public short getThird_bar() { return third_bar; }

    public short getFourth_bar() { return fourth_bar; }

    public short getFifth_bar() { return fifth_bar; }

    public short getBass_boost() { return bass_boost; }
}
