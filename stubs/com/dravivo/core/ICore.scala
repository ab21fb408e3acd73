// Stand-in for the host core under its older name (com.dravivo.core.ICore); a subtype of the other name, so a value
// of either passes where the other is asked for.
package com.dravivo.core

trait ICore extends com.dravivo.core.component.ICore
