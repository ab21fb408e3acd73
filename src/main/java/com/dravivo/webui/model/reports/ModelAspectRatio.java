/*
 * Lists seven aspect ratios, ordered from widest to tallest, each pairing its constant with a
 * CamelCase label.
 */
package com.dravivo.webui.model.reports;

public enum ModelAspectRatio {
    SIXTEENTONINE("SixteenToNine"),
    THREETOTWO("ThreeToTwo"),
    FOURTOTHREE("FourToThree"),
    ONETOONE("OneToOne"),
    THREETOFOUR("ThreeToFour"),
    TWOTOTHREE("TwoToThree"),
    NINETOSIXTEEN("NineToSixteen");

    private String stringValue;

    private ModelAspectRatio(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Gives the declared label, so ONETOONE yields OneToOne rather than its name().
     */
    public String stringValue() {
        return stringValue;
    }
}
