/*
 * A closed set of six aggregate-function values. The private constructor means only the
 * companion's instances exist, so they can be compared by reference.
 */
package com.dravivo.webui.model.forms

/**
 * Enumeration of the model; stringValue is the mixed-case model value.
 */
final class ModelAggregateFunction private (val stringValue: String) {
  /**
   * Gives the model's spelling, so SUM prints as Sum.
   */
  override def toString: String = stringValue
}

object ModelAggregateFunction {
  val NONE = new ModelAggregateFunction("None")
  val SUM = new ModelAggregateFunction("Sum")
  val AVERAGE = new ModelAggregateFunction("Average")
  val COUNT = new ModelAggregateFunction("Count")
  val MINIMUM = new ModelAggregateFunction("Minimum")
  val MAXIMUM = new ModelAggregateFunction("Maximum")
}
