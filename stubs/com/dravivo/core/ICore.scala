// Stand-in for the host's core interface under its older name; InternalCore (basis.component) is its one implementation.
package com.dravivo.core

trait ICore extends com.dravivo.core.component.ICore
