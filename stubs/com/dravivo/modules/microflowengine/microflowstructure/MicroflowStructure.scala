// Stand-in for the host's microflow structure: an input parameter of a microflow, with its model type.
package com.dravivo.modules.microflowengine.microflowstructure

case class MicroflowStructureInputParameter(getName: String, getType: String)
