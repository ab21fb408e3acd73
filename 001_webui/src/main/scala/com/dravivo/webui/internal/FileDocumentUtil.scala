package com.dravivo.webui.internal

/**
 * Mixed into the classes that work with file documents (download, upload, offline synchronization).
 */
trait FileDocumentUtil
