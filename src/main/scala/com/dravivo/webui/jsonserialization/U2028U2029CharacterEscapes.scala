package com.dravivo.webui.jsonserialization

import org.codehaus.jackson.SerializableString
import org.codehaus.jackson.io.CharacterEscapes
import java.util.Arrays

class U2028U2029CharacterEscapes extends CharacterEscapes {
  /**
   * The table is extended to 8234 entries so indexes 8232 and 8233 fit. Padded entries are zero,
   * meaning no escape.
   */
  val _escapes = Arrays.copyOf(CharacterEscapes.standardAsciiEscapesForJSON, 8234)

  _escapes(8232) = -1 // U+2028 (line separator), a line terminator in EcmaScript
  _escapes(8233) = -1 // U+2029 (paragraph separator), a line terminator in EcmaScript

  override def getEscapeCodesForAscii() = _escapes
  override def getEscapeSequence(ch: Int): SerializableString = null
}
