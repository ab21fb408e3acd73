// Stand-in for the host's component (placeholder of the model part: the full one comes with the core stand-in).
package com.dravivo.basis.component

class LocalComponent(val core: InternalCore) {
  def store(): com.dravivo.modelstorage.ProjectModelStore = core.getModelStore
}
