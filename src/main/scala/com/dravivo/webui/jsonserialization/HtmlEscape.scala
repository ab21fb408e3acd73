package com.dravivo.webui.jsonserialization

/**
 * Text for HTML: the characters that have a meaning in HTML become entities.
 */
object HtmlEscape {
  def escape(text: String): String = text.flatMap {
    case '&' => "&amp;"
    case '<' => "&lt;"
    case '>' => "&gt;"
    case '"' => "&quot;"
    case '\'' => "&#39;"
    case c => c.toString
  }
}
