/*
 * Lists seven aspect ratios from SIXTEENTONINE to NINETOSIXTEEN, each paired with a camel-case
 * name that stringValue returns.
 */
package com.dravivo.webui.model.forms;

public enum ModelAspectRatio
{
	SIXTEENTONINE("SixteenToNine"),
	THREETOTWO("ThreeToTwo"),
	FOURTOTHREE("FourToThree"),
	ONETOONE("OneToOne"),
	THREETOFOUR("ThreeToFour"),
	TWOTOTHREE("TwoToThree"),
	NINETOSIXTEEN("NineToSixteen"),
;
	private String stringValue;

	ModelAspectRatio(String stringValue) 
	{
		this.stringValue = stringValue;
	}
	
	public String stringValue()
	{
		return stringValue;
	}

}
