/*
 * Records one clock-in and clock-out at a site; either time stays null until set.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp

data class JobEntry(
    val id: String = "",
    val siteNo: String = "",
    val clockInTime: Timestamp? = null,
    val clockOutTime: Timestamp? = null,
    val manuallyEdited: Boolean = false,
)
