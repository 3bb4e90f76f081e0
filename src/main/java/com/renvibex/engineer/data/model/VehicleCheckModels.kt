/*
 * Defines the maximum number of defect photos as a compile-time constant.
 */
package com.renvibex.engineer.data.model

const val MAX_DEFECT_PHOTOS = 8
