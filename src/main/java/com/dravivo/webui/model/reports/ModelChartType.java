/*
 * Lists five chart styles, each mapped to a CamelCase label such as VerticalBars3D.
 */
package com.dravivo.webui.model.reports;

public enum ModelChartType {
    VERTICALBARS("VerticalBars"),
    VERTICALBARS3D("VerticalBars3D"),
    HORIZONTALBARS("HorizontalBars"),
    LINES("Lines"),
    AREA("Area");

    private String stringValue;

    private ModelChartType(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the declared label, not the constant's name().
     */
    public String stringValue() {
        return stringValue;
    }
}
