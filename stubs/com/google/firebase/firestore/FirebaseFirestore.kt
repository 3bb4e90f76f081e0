// Stand-in for Cloud Firestore's entry point (firebase-firestore is not served here): a small
// in-memory document store, seeded from seed/firestore.json (the first owner's users/<uid> record).
// Documents are kept by path ("users/uid", "trainingManuals/m/files/f") in insertion order, which
// is also the order of results that have no orderBy. Every write goes through commit(): all of
// its writes are checked first and applied together or not at all, then the snapshot listeners
// of every touched collection fire at once, on the writing thread. Tasks are already complete.
// One store per default FirebaseApp object: a new default app starts again from the seed.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class FirebaseFirestore private constructor() {
    internal val docs = LinkedHashMap<String, Map<String, Any?>>()
    internal val listeners = mutableListOf<QueryListener>()

    fun collection(path: String) = CollectionReference(this, path)

    fun batch() = WriteBatch(this)

    /** A write of [data] to [path]: null data deletes; merge keeps unwritten fields; update needs the document. */
    internal class Write(val path: String, val data: Map<String, Any?>?, val merge: Boolean = false, val mustExist: Boolean = false)

    internal fun commit(writes: List<Write>): Task<Void> {
        synchronized(this) {
            val staged = LinkedHashMap<String, Map<String, Any?>?>()
            for (w in writes) {
                val current = if (w.path in staged) staged[w.path] else docs[w.path]
                if (w.mustExist && current == null) {
                    return Tasks.forException(FirebaseFirestoreException("No document to update: ${w.path}"))
                }
                staged[w.path] = w.data?.let { data ->
                    val doc = if (w.merge && current != null) LinkedHashMap(current) else LinkedHashMap()
                    data.forEach { (field, value) -> applyField(doc, field, value) }
                    doc
                }
            }
            staged.forEach { (path, doc) -> if (doc == null) docs.remove(path) else docs[path] = doc }
            val touched = staged.keys.map { it.substringBeforeLast('/') }.toSet()
            listeners.filter { it.query.path in touched }.forEach { it.fire() }
        }
        return Tasks.forResult(null)
    }

    private fun applyField(doc: MutableMap<String, Any?>, field: String, value: Any?) {
        when (value) {
            is FieldValue.Delete -> doc.remove(field)
            is FieldValue.ArrayUnion -> {
                val list = doc[field] as? List<*> ?: emptyList<Any?>()
                doc[field] = list + value.elements.map(::normalize).filter { it !in list }
            }
            is FieldValue.ArrayRemove -> {
                val gone = value.elements.map(::normalize)
                doc[field] = (doc[field] as? List<*> ?: emptyList<Any?>()).filter { it !in gone }
            }
            else -> doc[field] = normalize(value)
        }
    }

    companion object {
        private var app: FirebaseApp? = null
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            val current = FirebaseApp.getInstance()
            if (current !== app || instance == null) {
                app = current
                instance = FirebaseFirestore().apply { seed() }
            }
            return instance!!
        }

        internal val gson = GsonBuilder()
            .registerTypeAdapter(com.google.firebase.Timestamp::class.java, TimestampAdapter.nullSafe())
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()

        /** Stores numbers as Firestore does (whole numbers as Long, others as Double) and copies lists and maps. */
        internal fun normalize(value: Any?): Any? = when (value) {
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is List<*> -> value.map(::normalize)
            is Array<*> -> value.map(::normalize)
            is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to normalize(v) }
            else -> value
        }
    }

    private fun seed() {
        val json = javaClass.classLoader!!.getResourceAsStream("seed/firestore.json")!!.reader().use { it.readText() }
        val seeded: Map<String, Map<String, Any?>> = gson.fromJson(json, object : TypeToken<Map<String, Map<String, Any?>>>() {}.type)
        seeded.forEach { (path, data) -> docs[path] = LinkedHashMap(data.mapValues { normalize(it.value) }) }
    }
}
