/*
 * Reads and writes person records in the Firestore "users" collection, with each document keyed by
 * the uid passed in and each call suspending until its Firestore task completes. Reads turn
 * documents into Person objects, while writes send plain field maps.
 */
package com.renvibex.engineer.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.renvibex.engineer.data.model.Person
import kotlinx.coroutines.tasks.await

class PersonRepository(private val db: FirebaseFirestore = FirebaseFirestore.getInstance()) {

    suspend fun getPerson(uid: String): Person? {
        val doc = db.collection("users").document(uid).get().await()
        // A missing document gives null rather than an empty Person.
        return if (doc.exists()) doc.toObject(Person::class.java) else null
    }

    suspend fun getAllPeople(): List<Person> {
        // mapNotNull drops any document whose toObject result is null.
        return db.collection("users").get().await().documents.mapNotNull { it.toObject(Person::class.java) }
    }

    suspend fun createPerson(uid: String, email: String, name: String, mobile: String?, roles: List<String>) {
        // A new person always starts with active set to true, and set replaces any existing
        // document under this uid.
        val data = mapOf("email" to email, "name" to name, "mobile" to mobile, "roles" to roles, "active" to true)
        db.collection("users").document(uid).set(data).await()
    }

    suspend fun updatePerson(uid: String, email: String, name: String, mobile: String?, roles: List<String>, active: Boolean) {
        val data = mapOf("email" to email, "name" to name, "mobile" to mobile, "roles" to roles, "active" to active)
        // Unlike set in createPerson, update fails when no document exists for this uid.
        db.collection("users").document(uid).update(data).await()
    }

    suspend fun updateOwnPhoto(uid: String, photoUrl: String) {
        db.collection("users").document(uid).update("photoUrl", photoUrl).await()
    }

    suspend fun removeOwnPhoto(uid: String) {
        // FieldValue.delete removes the photoUrl field entirely instead of storing null.
        db.collection("users").document(uid).update("photoUrl", FieldValue.delete()).await()
    }
}
