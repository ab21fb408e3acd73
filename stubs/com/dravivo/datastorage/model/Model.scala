// Stand-in for the host's data storage model: names the storage gives every entity.
package com.dravivo.datastorage.model

object Model {
  /** The member that holds an object's id. */
  val IdAttributeName = "ID"
}
