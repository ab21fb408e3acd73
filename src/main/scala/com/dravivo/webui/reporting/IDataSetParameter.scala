package com.dravivo.webui.reporting

/**
 * A report parameter value as data set code gets it: a range (begin and end, each applied or open) or a single value.
 */
trait IDataSetParameter[T] {
  def getBegin: T
  def getEnd: T
  def mustApplyBegin: Boolean
  def mustApplyEnd: Boolean
  def getSingleValue: T
  def hasSingleValue: Boolean
}
