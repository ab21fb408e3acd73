package com.dravivo.webui.internal

import com.dravivo.webui.model.navigation.ModelNavigationDocument

/**
 * The navigation profiles of the app's navigation document: its responsive profile and its native profiles.
 */
object NavigationProfiles {
  def navigationDocumentToExtended(navigation: ModelNavigationDocument): ModelNavigationDocument = navigation
}
