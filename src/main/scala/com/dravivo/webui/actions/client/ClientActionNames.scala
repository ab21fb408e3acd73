/*
 * Holds the action names a request can carry, each a lowercase string. ClientActionConstants
 * re-exports several of them under other names, so a change here changes those keys too.
 */
package com.dravivo.webui.actions.client

/**
 * The names under which the client API finds its actions; a request names one as its "action".
 */
object ClientActionNames {
  val Commit = "commit"
  val Delete = "delete"
  val ExecuteMicroflow = "executemicroflow"
  val Export = "export"
  /**
   * Names of more than one word join their words with underscores, while executemicroflow and
   * keepalive run them together.
   */
  val GetOTAInfo = "get_ota_info"
  val GetSessionData = "get_session_data"
  val Info = "info"
  val Instantiate = "instantiate"
  val KeepAlive = "keepalive"
  val LogClientLogs = "log_client_logs"
  val Login = "login"
  val Logout = "logout"
  val PollBackgroundJob = "poll_background_job"
  val QueryByPath = "query_by_path"
  val Report = "report"
  val ReportExportExcel = "report_export_excel"
  val ReportRetrieveParams = "report_retrieve_params"
  val RetrieveByIds = "retrieve_by_ids"
  val RetrieveByMicroflow = "retrieve_by_microflow"
  val RetrieveByPath = "retrieve_by_path"
  val RetrieveByQuery = "retrieve_by_query"
  val RetrieveByXPath = "retrieve_by_xpath"
  val Rollback = "rollback"
  val Synchronize = "synchronize"
  val CreateGuids = "create_guids"
  val Validate = "validate"
}
