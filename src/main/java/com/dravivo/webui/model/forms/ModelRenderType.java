/*
 * Two render kinds, button or link, each with its label.
 */
package com.dravivo.webui.model.forms;

public enum ModelRenderType {
	BUTTON("Button"), LINK("Link");
	
	private String stringValue;
	
	ModelRenderType(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * LINK returns "Link".
	 */
	public String stringValue() {
		return this.stringValue;
	}
}
