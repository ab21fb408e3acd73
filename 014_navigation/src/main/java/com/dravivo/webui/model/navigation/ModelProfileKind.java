package com.dravivo.webui.model.navigation;

public enum ModelProfileKind {

	RESPONSIVE("Responsive"),
	TABLET("Tablet"),
	PHONE("Phone"), 
	HYBRIDTABLET("HybridTablet"), 
	HYBRIDTABLETOFFLINE("HybridTabletOffline"), 
	HYBRIDPHONE("HybridPhone"),
	HYBRIDPHONEOFFLINE("HybridPhoneOffline");
	
	private String stringValue;
	
	private ModelProfileKind(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * Returns the mixed-case label rather than name(): HYBRIDPHONE gives "HybridPhone", not
	 * "HYBRIDPHONE".
	 */
	public String stringValue() {
		return this.stringValue;
	}
	
}
