// Stand-in for the host's microflow activity type: what an activity reads and what it does to a running microflow.
package com.dravivo.microflows

import com.dravivo.modules.microflowengine.microflow.{Microflow, Result}

trait MicroflowAction {
  def name: String
  def inputVariableNames: Set[String]
  def execute(microflow: Microflow): Result
}
