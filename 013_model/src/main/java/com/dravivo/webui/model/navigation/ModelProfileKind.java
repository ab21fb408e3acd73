package com.dravivo.webui.model.navigation;

public enum ModelProfileKind {
    RESPONSIVE("Responsive"),
    TABLET("Tablet"),
    PHONE("Phone"),
    NATIVEPHONE("NativePhone"),
    HYBRIDTABLET("HybridTablet"),
    HYBRIDTABLETOFFLINE("HybridTabletOffline"),
    HYBRIDPHONE("HybridPhone"),
    HYBRIDPHONEOFFLINE("HybridPhoneOffline");

    private String stringValue;

    private ModelProfileKind(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the mixed-case spelling, which differs from name(); for example, NATIVEPHONE gives
     * "NativePhone".
     */
    public String stringValue() {
        return stringValue;
    }
}
