// Stand-in for Cloud Firestore's snapshots and small value types (firebase-firestore is not served
// here): DocumentSnapshot (exists, getString, toObject), QuerySnapshot, listeners, @DocumentId,
// FieldValue, SetOptions. toObject hands the mapping onto the app's Kotlin models to Gson: fields
// the document lacks (or holds as null) keep the model's default, Timestamps pass through as they
// are, and the @DocumentId field gets the document id.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Marks the model field that receives the document id. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DocumentId

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null

    fun getString(field: String) = data?.get(field) as? String

    /** Null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? {
        val tree = FirebaseFirestore.gson.toJsonTree(data ?: return null).asJsonObject
        generateSequence<Class<*>>(valueType) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .filter { it.isAnnotationPresent(DocumentId::class.java) }
            .forEach { tree.addProperty(it.name, id) }
        return FirebaseFirestore.gson.fromJson(tree, valueType)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        /** Writes only the given fields and keeps the rest of the document. */
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

/** Sentinels resolved by the store when a write is applied. */
abstract class FieldValue internal constructor() {
    internal object Delete : FieldValue()
    internal class ArrayUnion(val elements: List<Any?>) : FieldValue()
    internal class ArrayRemove(val elements: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic
        fun delete(): FieldValue = Delete

        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = ArrayUnion(elements.toList())

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = ArrayRemove(elements.toList())
    }
}

/** Keeps Timestamps whole through Gson as {seconds, nanoseconds}. */
internal object TimestampAdapter : TypeAdapter<Timestamp>() {
    override fun write(out: JsonWriter, value: Timestamp) {
        out.beginObject().name("seconds").value(value.seconds).name("nanoseconds").value(value.nanoseconds.toLong()).endObject()
    }

    override fun read(reader: JsonReader): Timestamp {
        var seconds = 0L
        var nanos = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "seconds" -> seconds = reader.nextLong()
                "nanoseconds" -> nanos = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return Timestamp(seconds, nanos)
    }
}
