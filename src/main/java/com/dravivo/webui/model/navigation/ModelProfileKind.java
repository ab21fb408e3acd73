/*
 * Enumerates model profile kinds, each paired with a fixed label read through stringValue(); each
 * label differs from its constant's name only in letter case.
 */
package com.dravivo.webui.model.navigation;

public enum ModelProfileKind {
	RESPONSIVE("Responsive"),
	RESPONSIVEOFFLINE("ResponsiveOffline"),
	HYBRIDTABLET("HybridTablet"),
	HYBRIDTABLETOFFLINE("HybridTabletOffline"),
	HYBRIDPHONE("HybridPhone"),
	HYBRIDPHONEOFFLINE("HybridPhoneOffline"),
	TABLET("Tablet"),
	TABLETOFFLINE("TabletOffline"),
	PHONE("Phone"),
	PHONEOFFLINE("PhoneOffline"),
	NATIVEPHONE("NativePhone"),
	HYBRID("Hybrid"),
	HYBRIDOFFLINE("HybridOffline");
	
	private String stringValue;
	
	private ModelProfileKind(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * Returns the mixed-case label rather than name(), e.g. HYBRIDPHONEOFFLINE gives
	 * "HybridPhoneOffline".
	 */
	public String stringValue() {
		return this.stringValue;
	}
}
