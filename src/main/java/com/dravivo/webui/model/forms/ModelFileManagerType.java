/*
 * Lists three modes: upload, download or both. Each is paired with a capitalized name that
 * stringValue returns.
 */
package com.dravivo.webui.model.forms;

public enum ModelFileManagerType
{
	UPLOAD("Upload"),
	DOWNLOAD("Download"),
	BOTH("Both"),
;
	private String stringValue;

	ModelFileManagerType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
