// Stand-in for the host's typed runtime value (a value of a microflow variable or an operation parameter).
package com.dravivo.basis.value

case class DravivoValue(value: Any)
