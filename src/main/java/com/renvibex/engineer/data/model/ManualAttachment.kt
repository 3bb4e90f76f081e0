/*
 * Describes one attached file by its id, name, MIME type and size in bytes.
 */
package com.renvibex.engineer.data.model

data class ManualAttachment(
    val id: String = "",
    val fileName: String = "",
    val mimeType: String = "",
    val sizeBytes: Long = 0L,
)
