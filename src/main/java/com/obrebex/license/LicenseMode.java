package com.obrebex.license;

import javax.swing.ImageIcon;

/**
 * What the program's licence allows: the base of the trial mode and of the
 * licensed modes that LicenseManager picks from the stored key.
 */
public abstract class LicenseMode {

    public static int Workstation;

    private final boolean keyAccepted;

    public LicenseMode(boolean keyAccepted) {
        this.keyAccepted = keyAccepted;
    }

    /** True when the stored key was verified. */
    public boolean isKeyAccepted() {
        return keyAccepted;
    }

    public abstract boolean isEnabled();

    public abstract boolean isAllowed();

    public abstract boolean isActive();

    public abstract String getLabel();

    public abstract String getName();

    public abstract ImageIcon getIcon();

    public abstract boolean canSave();

    public abstract boolean canLoad();

    public abstract boolean canExport();

    public abstract boolean canPrint();
}
