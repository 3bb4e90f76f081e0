package com.renvibex.engineer.data.model

/**
 * One checklist item's outcome.
 */
data class ChecklistResult(
    val key: String = "",
    val label: String = "",
    val ok: Boolean = true,
    val note: String? = null,
    val photoUrls: List<String> = emptyList(),
)
