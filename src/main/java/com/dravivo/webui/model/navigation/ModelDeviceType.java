/*
 * Lists device types, each with a fixed text that stringValue() returns, such as "HybridPhone" for
 * HYBRIDPHONE.
 */
package com.dravivo.webui.model.navigation;

public enum ModelDeviceType {
  
  DESKTOP("Desktop"),
  TABLET("Tablet"),
  PHONE("Phone"),
  HYBRIDTABLET("HybridTablet"),
  HYBRIDPHONE("HybridPhone");
  
  /**
   * Only the constructor sets this.
   */
  private String stringValue;
  
  private ModelDeviceType(String stringValue_) {
    this.stringValue = stringValue_;
  }
  
  public String stringValue() {
    return stringValue;
  }
  
}
