/*
 * Names the JSON keys that client API requests and answers use. The action-name keys are taken
 * from ClientActionNames, so renaming an action there changes the matching key here as well; the
 * other keys are plain field names read from params or written into answers.
 */
package com.dravivo.webui.actions.client

/**
 * Keys of the client API's requests and answers. Action names are those of ClientActionNames.
 */
object ClientActionConstants {
  val CHANGE = "change"
  val COMMIT: String = ClientActionNames.Commit
  val DELETE: String = ClientActionNames.Delete
  val EXECUTE_ACTION: String = ClientActionNames.ExecuteMicroflow
  val EXPORT: String = ClientActionNames.Export
  val INSTANTIATE: String = ClientActionNames.Instantiate
  val KEEP_ALIVE: String = ClientActionNames.KeepAlive
  val REPORT: String = ClientActionNames.Report
  val REPORT_EXPORT_EXCEL: String = ClientActionNames.ReportExportExcel
  val REPORT_RETRIEVE_PARAMS: String = ClientActionNames.ReportRetrieveParams
  val RETRIEVE_BY_IDS: String = ClientActionNames.RetrieveByIds
  val VALIDATE: String = ClientActionNames.Validate

  val ACTION_NAME = "actionname"
  /**
   * The key under which ActionUtil.toJsonResult and instantiate put an action's result.
   */
  val ACTION_RESULT = "actionResult"
  val AGGREGATES = "aggregates"
  val AMOUNT = "amount"
  val APPLY_TO = "applyto"
  val ASYNC_ID = "asyncid"
  val ATTRIBUTES = "attributes"
  val BUTTON_ID = "buttonid"
  val CONSTRAINTS = "constraints"
  /**
   * Query requests read this key as a boolean flag, and query answers write the total row count
   * under the same key.
   */
  val COUNT = "count"
  val DATAVALIDATION = "datavalidation"
  val DEPTH = "depth"
  val DISTINCT = "distinct"
  val GRID_ID = "gridid"
  val GUIDS = "guids"
  val ID = "id"
  val IDS = "ids"
  val INSTRUCTIONS = "instructions"
  val MXOBJECT = "mxobject"
  val MXOBJECTS = "mxobjects"
  val OBJECT_TYPE = "objectType"
  val OFFSET = "offset"
  val REFERENCES = "references"
  val RESULT_TYPE = "resultType"
  val SCHEMA = "schema"
  val SORT = "sort"
  val VALUE = "value"
  val XPATH = "xpath"
}
