package com.dravivo.webui.requesthandling.helpers

import com.dravivo.systemwideinterfaces.core.ILanguage
import com.dravivo.webui.internal.WebUI

object LanguageParsing {

  /**
   * The first of the requested language tags (in order of preference) that the app has, matched on the whole
   * tag ("en-US" is en_US) or else on its language ("nl" or "nl-BE" is the first nl_* language).
   */
  def getPreferredLanguage(webUI: WebUI, languageTags: Seq[String]): Option[ILanguage] = {
    val languages = webUI.getRuntime.getI18NModule.getLanguages
    def tagOf(language: ILanguage) = language.getCode.replace('_', '-').toLowerCase
    languageTags.iterator.map(_.toLowerCase).flatMap { tag =>
      languages.find(tagOf(_) == tag).orElse(languages.find(tagOf(_).takeWhile(_ != '-') == tag.takeWhile(_ != '-')))
    }.nextOption()
  }
}
