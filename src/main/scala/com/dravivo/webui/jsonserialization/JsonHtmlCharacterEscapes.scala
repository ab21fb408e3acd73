package com.dravivo.webui.jsonserialization

import java.util.Arrays

import com.fasterxml.jackson.core.SerializableString
import com.fasterxml.jackson.core.io.SerializedString
import com.fasterxml.jackson.core.io.CharacterEscapes

/**
 * For JSON inside an HTML page: the characters that could end or change the surrounding HTML (< > & ' ") and the
 * line separators U+2028 and U+2029 are written as \\uXXXX escapes.
 */
class JsonHtmlCharacterEscapes extends CharacterEscapes {
  private val escapes = Arrays.copyOf(CharacterEscapes.standardAsciiEscapesForJSON, 128)
  Seq('<', '>', '&', '\'', '"').foreach(c => escapes(c) = CharacterEscapes.ESCAPE_STANDARD)

  override def getEscapeCodesForAscii: Array[Int] = escapes

  override def getEscapeSequence(ch: Int): SerializableString =
    if (ch == 0x2028 || ch == 0x2029) new SerializedString("\\u%04x".format(ch)) else null
}
