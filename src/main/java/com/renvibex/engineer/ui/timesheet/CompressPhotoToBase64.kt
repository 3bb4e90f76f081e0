package com.renvibex.engineer.ui.timesheet

import android.content.Context
import android.net.Uri

import com.renvibex.engineer.util.compressImageToBase64

/** Compress a picked photo to a base64 string for submitting with an expense. */
internal suspend fun compressPhotoToBase64(context: Context, uri: Uri) =
    compressImageToBase64(context, uri)
