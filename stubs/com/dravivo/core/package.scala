// Stand-in: the host core is one class (basis.component.InternalCore); its older names reach it.
package com.dravivo

package object core {
  type ICore = com.dravivo.basis.component.InternalCore
}
