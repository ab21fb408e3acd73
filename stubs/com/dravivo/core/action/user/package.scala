// Stand-in for the host: the raw XPath retrieve action under its older package name.
package com.dravivo.core.action

package object user {
  type RetrieveXPathSchemaRawAction = com.dravivo.basis.action.user.RetrieveXPathSchemaRawAction
}
