/*
 * Holds a Firestore user profile whose id comes from the document's id; missing roles read as
 * empty and active defaults to true.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.firestore.DocumentId

data class Person(
    @DocumentId val id: String = "",
    val email: String = "",
    val name: String? = null,
    val mobile: String? = null,
    val photoUrl: String? = null,
    val roles: List<String> = emptyList(),
    val active: Boolean = true,
)
