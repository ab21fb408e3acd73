// Stand-in: the host core is one class (basis.component.InternalCore); its older names reach it.
package com.dravivo.core

package object component {
  type ICore = com.dravivo.basis.component.InternalCore
  type LocalComponent = com.dravivo.basis.component.LocalComponent
}
