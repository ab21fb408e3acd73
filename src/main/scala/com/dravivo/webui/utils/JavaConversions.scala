package com.dravivo.webui.utils

/**
 * The conversions between Java and Scala collections that the report model classes import. They convert with
 * explicit accessors (java.util.Collections views), so it holds none.
 */
object JavaConversions
