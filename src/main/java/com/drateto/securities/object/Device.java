package com.drateto.securities.object;

/**
 * The kind of device the screens lay out for.
 */
public enum Device {
    phone(false), pad(true);

    private final boolean padLayout;

    Device(boolean pad) {
        this.padLayout = pad;
    }

    public boolean supportPad() {
        return padLayout;
    }
}
