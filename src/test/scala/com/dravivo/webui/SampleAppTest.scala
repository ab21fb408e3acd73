package com.dravivo.webui

import java.io.File

import com.dravivo.basis.component.{InternalCore, LocalComponent}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.internal.WebUI

/** The sample app (stubs/app) loaded the way the start loads it, shared by the tests. */
object SampleApp {
  lazy val modelStore = new ProjectModelStore(new File("stubs/app"))
  lazy val component = new LocalComponent(new InternalCore(modelStore))
  lazy val webUI = new WebUI(component)
}
