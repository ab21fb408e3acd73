package com.dravivo.webui.model.forms;

/**
 * The type of transition which occurs in the application that results in the rendering of a
 * specific view on the window.
 */
public enum ModelTransitionDirection {
	
	NONE("None"), FORWARD("Forward"), BACKWARD("Backward");
	
	private String stringValue;
	
	ModelTransitionDirection(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * Returns the capitalized label, such as "Forward", which differs from name() and fails
	 * valueOf().
	 */
	public String stringValue() {
		return this.stringValue;
	}
}
