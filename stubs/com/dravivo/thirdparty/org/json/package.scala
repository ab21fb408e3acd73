// Stand-in for the host's bundled JSON library: the org.json interface under this package's name.
package com.dravivo.thirdparty.org

package object json {
  type JSONString = org.json.JSONString
}
