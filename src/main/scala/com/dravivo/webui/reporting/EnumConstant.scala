package com.dravivo.webui.reporting

/** One value of an enumeration as a report knows it: its key, the text key of its caption and its image. */
class EnumConstant(key: String, captionKey: String, imagePath: String) {
  def this(key: String, captionKey: String) = this(key, captionKey, null)

  def getKey: String = key
  def getCaptionKey: String = captionKey
  def getImagePath: String = imagePath
}

/** The values of an enumeration, in model order. */
class EnumType {
  private val constants = new java.util.ArrayList[EnumConstant]()

  def addEnumConstants(constant: EnumConstant): Unit = constants.add(constant)
  def getEnumConstants: java.util.List[EnumConstant] = constants
}
