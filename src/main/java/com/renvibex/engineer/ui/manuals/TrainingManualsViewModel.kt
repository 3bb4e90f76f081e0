package com.renvibex.engineer.ui.manuals

/**
 * Compile-time constants are inlined wherever used, so callers must be recompiled after changes.
 */
const val MAX_MANUAL_PHOTOS = 3
const val MAX_MANUAL_ATTACHMENTS = 5
