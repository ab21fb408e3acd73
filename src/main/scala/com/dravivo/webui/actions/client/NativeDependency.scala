package com.dravivo.webui.actions.client

/**
 * A native module a native app is built with, and its version (for example "react-native-maps" "0.27.1").
 */
case class NativeDependency(dependency: String, version: String) {
  def matches(other: NativeDependency): Boolean = dependency == other.dependency && version == other.version
  def isVersionMismatch(other: NativeDependency): Boolean = dependency == other.dependency && version != other.version
}
