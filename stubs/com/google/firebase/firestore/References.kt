// Stand-in for Cloud Firestore's references and queries (firebase-firestore is not served here):
// collections, documents and sub-collections over the in-memory store of FirebaseFirestore.kt,
// generated document ids, get/set/update/add/delete, whereEqualTo, whereArrayContains, orderBy,
// limit, snapshot listeners and write batches. Tasks are already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun where(test: (Map<String, Any?>) -> Boolean) = Query(db, path, filters + test, orders, limit)

    /** A document without the field does not match. */
    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = FirebaseFirestore.normalize(value)
        return where { it.containsKey(field) && it[field] == wanted }
    }

    fun whereArrayContains(field: String, value: Any): Query {
        val wanted = FirebaseFirestore.normalize(value)
        return where { (it[field] as? List<*>)?.contains(wanted) == true }
    }

    /** Like Firestore, leaves out documents that lack the field. */
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(db, path, filters + { it.containsKey(field) }, orders + (field to direction), limit)

    fun limit(limit: Long) = Query(db, path, filters, orders, limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    /** Fires now, then after every write to this collection until removed. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val registration = QueryListener(this, listener)
        synchronized(db) {
            registration.fire()
            db.listeners += registration
        }
        return ListenerRegistration { synchronized(db) { db.listeners -= registration } }
    }

    internal fun snapshot(): QuerySnapshot = synchronized(db) {
        var found = db.docs.filter { (docPath, data) ->
            docPath.substringBeforeLast('/') == path && filters.all { it(data) }
        }.toList()
        for ((field, direction) in orders.reversed()) {
            val byField = Comparator<Pair<String, Map<String, Any?>>> { a, b -> compareValues(a.second[field], b.second[field]) }
            found = found.sortedWith(if (direction == Direction.DESCENDING) byField.reversed() else byField)
        }
        QuerySnapshot(found.take(limit?.toInt() ?: Int.MAX_VALUE).map { (docPath, data) -> DocumentSnapshot(docPath.substringAfterLast('/'), data) })
    }

    /** Firestore's order across types: null, booleans, numbers, timestamps, strings, then anything else. */
    private fun compareValues(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is Timestamp -> 3; is String -> 4; else -> 5 }
        if (rank(a) != rank(b)) return rank(a) - rank(b)
        return when (a) {
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            else -> 0
        }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    /** A reference with a generated 20-character id, as Firestore makes them. */
    fun document(): DocumentReference {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return document((1..20).map { chars.random() }.joinToString(""))
    }

    fun document(id: String) = DocumentReference(db, "$path/$id")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document()
        ref.set(data)
        return Tasks.forResult(ref)
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(path: String) = CollectionReference(db, "${this.path}/$path")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(synchronized(db) { DocumentSnapshot(id, db.docs[path]) })

    fun set(data: Map<String, Any?>): Task<Void> = db.commit(listOf(FirebaseFirestore.Write(path, data)))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> =
        db.commit(listOf(FirebaseFirestore.Write(path, data, merge = options.merge)))

    /** Fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> =
        db.commit(listOf(FirebaseFirestore.Write(path, data, merge = true, mustExist = true)))

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    /** Leaves sub-collections in place, as Firestore does. */
    fun delete(): Task<Void> = db.commit(listOf(FirebaseFirestore.Write(path, null)))
}

/** Writes collected and committed together: if one fails (an update of a missing document), none is applied. */
class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = mutableListOf<FirebaseFirestore.Write>()

    fun set(ref: DocumentReference, data: Map<String, Any?>) = apply { writes += FirebaseFirestore.Write(ref.path, data) }

    fun update(ref: DocumentReference, data: Map<String, Any?>) =
        apply { writes += FirebaseFirestore.Write(ref.path, data, merge = true, mustExist = true) }

    fun delete(ref: DocumentReference) = apply { writes += FirebaseFirestore.Write(ref.path, null) }

    fun commit(): Task<Void> = db.commit(writes.toList())
}

internal class QueryListener(val query: Query, private val listener: EventListener<QuerySnapshot>) {
    fun fire() = listener.onEvent(query.snapshot(), null)
}
