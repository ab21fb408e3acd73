/*
 * Lists five chart styles, each paired with a model string name returned by stringValue, such as
 * VerticalBars3D for VERTICALBARS3D.
 */
package com.dravivo.webui.model.forms;

public enum ModelChartType
{
	VERTICALBARS("VerticalBars"),
	VERTICALBARS3D("VerticalBars3D"),
	HORIZONTALBARS("HorizontalBars"),
	LINES("Lines"),
	AREA("Area"),
;
	private String stringValue;

	ModelChartType(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
