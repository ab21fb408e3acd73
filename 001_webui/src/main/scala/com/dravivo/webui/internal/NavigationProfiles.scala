package com.dravivo.webui.internal

import com.dravivo.webui.model.navigation.ModelNavigationDocument

/**
 * The navigation document with its profiles: the responsive profile and the native ones.
 */
object NavigationProfiles {
  def navigationDocumentToExtended(navigation: ModelNavigationDocument): ModelNavigationDocument = navigation
}
