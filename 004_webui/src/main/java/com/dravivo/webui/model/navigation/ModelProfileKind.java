package com.dravivo.webui.model.navigation;

public enum ModelProfileKind {
  
  RESPONSIVE("Responsive"),
  TABLET("Tablet"),
  PHONE("Phone"),
  HYBRID("Hybrid"),
  HYBRIDOFFLINE("HybridOffline");
  
  private String stringValue;
  
  private ModelProfileKind(String stringValue_) {
    this.stringValue = stringValue_;
  }
  
  /**
   * Mixed-case text differs from name(), so valueOf() cannot parse it back.
   */
  public String stringValue() {
    return stringValue;
  }
  
}
