package com.dravivo.webui.actions.client

import com.dravivo.thirdparty.org.json.JSONArray

/**
 * Plain data holder. Nothing here checks amount or sort.
 */
case class ReferenceSpec(
  attributes: Seq[String],
  amount: Long,
  sort: JSONArray)
