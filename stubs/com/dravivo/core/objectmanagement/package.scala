// Stand-in for the host: the object identifier and the scheme manager under their older package name.
package com.dravivo.core

package object objectmanagement {
  type DravivoIdentifier = com.dravivo.basis.objectmanagement.DravivoIdentifier
  type SchemeManager = com.dravivo.basis.objectmanagement.SchemeManager
}
