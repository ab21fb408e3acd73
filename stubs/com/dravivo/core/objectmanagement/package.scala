// Stand-in for the host: the object identifier under its older package name.
package com.dravivo.core

package object objectmanagement {
  type DravivoIdentifier = com.dravivo.basis.objectmanagement.DravivoIdentifier
}
