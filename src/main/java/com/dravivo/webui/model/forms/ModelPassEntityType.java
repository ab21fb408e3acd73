/*
 * Three pass-entity modes, each carrying its own label string.
 */
package com.dravivo.webui.model.forms;

public enum ModelPassEntityType {
	NONE("None"), ENTITY("Entity"), ALLPAGES("AllPages");
	
	private String stringValue;
	
	ModelPassEntityType(String stringValue) {
		this.stringValue = stringValue;
	}
	
	/**
	 * ALLPAGES returns "AllPages", keeping the inner capital.
	 */
	public String stringValue() {
		return this.stringValue;
	}
}
