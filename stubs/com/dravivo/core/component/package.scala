// Stand-in: the host's main component under its older package name.
package com.dravivo.core

package object component {
  type LocalComponent = com.dravivo.basis.component.LocalComponent
}
