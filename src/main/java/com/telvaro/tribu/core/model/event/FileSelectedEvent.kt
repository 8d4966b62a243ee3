/*
 * Carries a request code together with the DocumentFile list chosen for it.
 */
package com.telvaro.tribu.core.model.event

import androidx.documentfile.provider.DocumentFile

data class FileSelectedEvent(val requestCode: Int, val files: List<DocumentFile>)
