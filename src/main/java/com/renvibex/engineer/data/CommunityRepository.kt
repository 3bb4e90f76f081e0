/*
 * Wraps Firestore reads and writes for news posts, training manuals and chat channels. Each
 * observe method turns a snapshot listener into a Flow that emits the whole current list on every
 * change, and removes the listener when collection stops. Writes are suspend functions that await
 * the Firestore task, so failures reach the caller as exceptions. A manual keeps attachment
 * content in documents of its files subcollection and metadata in its attachments array. Both are
 * linked by the file document id, so postManual, updateManual and deleteManual change them
 * together in one batch.
 */
package com.renvibex.engineer.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.renvibex.engineer.data.model.ChatChannel
import com.renvibex.engineer.data.model.ChatMessage
import com.renvibex.engineer.data.model.ManualAttachment
import com.renvibex.engineer.data.model.NewsPost
import com.renvibex.engineer.data.model.TrainingManual
import com.renvibex.engineer.util.PickedDocument
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Firestore access for news posts, training manuals and chat channels. Manual attachments
 * are stored as data URLs in a `files` subcollection of each manual.
 */
class CommunityRepository(private val db: FirebaseFirestore = FirebaseFirestore.getInstance()) {

    // ---------------------------------------------------------------- News

    fun observeNews(): Flow<List<NewsPost>> = callbackFlow {
        // Listener errors are ignored: a null snapshot emits an empty list, and documents that
        // fail to map to NewsPost are dropped.
        val reg = db.collection("newsPosts")
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents?.mapNotNull { it.toObject(NewsPost::class.java) } ?: emptyList())
            }
        // Keeps the flow open until the collector cancels and then detaches the listener. A
        // callbackFlow block that returns without awaitClose fails.
        awaitClose { reg.remove() }
    }

    suspend fun postNews(title: String, bullets: List<String>, videoId: String?, uid: String, authorName: String) {
        // createdAt comes from the device clock, not a server timestamp, so the order in
        // observeNews depends on each poster's clock.
        db.collection("newsPosts").add(
            mapOf(
                "title" to title, "bullets" to bullets, "videoId" to videoId,
                "createdBy" to uid, "createdByName" to authorName,
                "createdAt" to Timestamp.now(),
            ),
        ).await()
    }

    suspend fun deleteNewsPost(id: String) {
        db.collection("newsPosts").document(id).delete().await()
    }

    suspend fun updateNews(id: String, title: String, bullets: List<String>, videoId: String?) {
        // Firestore update fails if the post no longer exists, and fields not named here, such as
        // createdBy and createdAt, stay unchanged.
        db.collection("newsPosts").document(id).update(
            mapOf("title" to title, "bullets" to bullets, "videoId" to videoId),
        ).await()
    }

    // ------------------------------------------------------------- Manuals

    fun observeManuals(): Flow<List<TrainingManual>> = callbackFlow {
        val reg = db.collection("trainingManuals")
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents?.mapNotNull { it.toObject(TrainingManual::class.java) } ?: emptyList())
            }
        awaitClose { reg.remove() }
    }

    suspend fun postManual(
        title: String,
        category: String?,
        steps: List<String>,
        photos: List<String>,
        videoId: String?,
        attachments: List<PickedDocument>,
        uid: String,
        authorName: String,
    ) {
        // document() with no argument makes a new id locally, so file documents can be nested
        // under the manual before it is written.
        val docRef = db.collection("trainingManuals").document()
        val batch = db.batch()
        // Each picked file queues a write of its content and yields a metadata entry whose id is
        // the file document's id, the key getAttachmentDataUrl later uses.
        val meta = attachments.map { file ->
            val fileRef = docRef.collection("files").document()
            batch.set(fileRef, mapOf("dataUrl" to file.dataUrl))
            mapOf(
                "id" to fileRef.id,
                "fileName" to file.fileName,
                "mimeType" to file.mimeType,
                "sizeBytes" to file.sizeBytes,
            )
        }
        batch.set(
            docRef,
            mapOf(
                "title" to title, "category" to category, "steps" to steps,
                "photos" to photos, "videoId" to videoId, "attachments" to meta,
                "createdBy" to uid, "createdByName" to authorName,
                "createdAt" to Timestamp.now(),
            ),
        )
        // The batch commits atomically, so either the manual and all its file documents exist or
        // none do.
        batch.commit().await()
    }

    /** Update a manual's metadata: drop the removed attachments and append new ones. */
    suspend fun updateManual(
        id: String,
        title: String,
        category: String?,
        steps: List<String>,
        photos: List<String>,
        videoId: String?,
        existingAttachments: List<ManualAttachment>,
        newAttachments: List<PickedDocument>,
        removedAttachmentIds: List<String>,
    ) {
        val docRef = db.collection("trainingManuals").document(id)
        val batch = db.batch()
        // The removed ids are not checked against existingAttachments. The caller must leave them
        // out of that list, because the attachments array is rebuilt only from kept plus new
        // entries.
        removedAttachmentIds.forEach { batch.delete(docRef.collection("files").document(it)) }

        val newMeta = newAttachments.map { file ->
            val fileRef = docRef.collection("files").document()
            batch.set(fileRef, mapOf("dataUrl" to file.dataUrl))
            mapOf(
                "id" to fileRef.id,
                "fileName" to file.fileName,
                "mimeType" to file.mimeType,
                "sizeBytes" to file.sizeBytes,
            )
        }
        // Existing attachment metadata followed by the newly added files.
        val kept = existingAttachments.map {
            mapOf(
                "id" to it.id, "fileName" to it.fileName,
                "mimeType" to it.mimeType, "sizeBytes" to it.sizeBytes,
            )
        }
        // Replaces the whole attachments array. For example, with existing [a] after removing b
        // and one new file c, the array becomes [a, c] and b's file document is deleted in the
        // same batch.
        batch.update(
            docRef,
            mapOf(
                "title" to title, "category" to category, "steps" to steps,
                "photos" to photos, "videoId" to videoId,
                "attachments" to kept + newMeta,
                "updatedAt" to Timestamp.now(),
            ),
        )
        batch.commit().await()
    }

    suspend fun getAttachmentDataUrl(manualId: String, attachmentId: String): String? {
        val snap = db.collection("trainingManuals").document(manualId)
            .collection("files").document(attachmentId).get().await()
        // Returns null when the file document is missing or has no string dataUrl field.
        return snap.getString("dataUrl")
    }

    suspend fun deleteManual(id: String, attachments: List<ManualAttachment>) {
        val batch = db.batch()
        val docRef = db.collection("trainingManuals").document(id)
        // Deleting the manual document does not delete its files subcollection, so each listed
        // file is deleted explicitly. Any file document not named in attachments stays behind.
        attachments.forEach { batch.delete(docRef.collection("files").document(it.id)) }
        batch.delete(docRef)
        batch.commit().await()
    }

    // ---------------------------------------------------------------- Chat

    /** Channels the user is a member of, sorted by name. */
    fun observeChannels(uid: String): Flow<List<ChatChannel>> = callbackFlow {
        // The query only filters by membership. Ordering is done on the client below.
        val reg: ListenerRegistration = db.collection("chatChannels")
            .whereArrayContains("members", uid)
            .addSnapshotListener { snap, _ ->
                val list = snap?.documents?.mapNotNull { it.toObject(ChatChannel::class.java) } ?: emptyList()
                // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha".
                trySend(list.sortedBy { it.name })
            }
        awaitClose { reg.remove() }
    }

    /**
     * The creator is the only initial member, so the new channel appears in their observeChannels
     * stream.
     */
    suspend fun createChannel(name: String, description: String?, uid: String): String {
        val ref = db.collection("chatChannels").add(
            mapOf(
                "name" to name, "description" to description, "createdBy" to uid,
                "members" to listOf(uid), "createdAt" to Timestamp.now(),
            ),
        ).await()
        return ref.id
    }

    suspend fun addChannelMember(channelId: String, uid: String) {
        // arrayUnion leaves the array unchanged if uid is already a member, so members never holds
        // duplicates from this call.
        db.collection("chatChannels").document(channelId)
            .update("members", FieldValue.arrayUnion(uid)).await()
    }

    suspend fun removeChannelMember(channelId: String, uid: String) {
        // arrayRemove drops every occurrence of uid and does nothing if it is absent.
        db.collection("chatChannels").document(channelId)
            .update("members", FieldValue.arrayRemove(uid)).await()
    }

    fun observeMessages(channelId: String): Flow<List<ChatMessage>> = callbackFlow {
        // Oldest message first, so new messages come at the end of each emitted list.
        val reg = db.collection("chatChannels").document(channelId).collection("messages")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, _ ->
                trySend(snap?.documents?.mapNotNull { it.toObject(ChatMessage::class.java) } ?: emptyList())
            }
        awaitClose { reg.remove() }
    }

    suspend fun sendMessage(channelId: String, text: String, uid: String, senderName: String) {
        // The channel id is stored in the message as well as in its path.
        db.collection("chatChannels").document(channelId).collection("messages").add(
            mapOf(
                "channelId" to channelId, "senderId" to uid, "senderName" to senderName,
                "text" to text, "createdAt" to Timestamp.now(),
            ),
        ).await()
    }

    suspend fun deleteMessage(channelId: String, messageId: String) {
        // Firestore treats deleting a message that does not exist as success.
        db.collection("chatChannels").document(channelId).collection("messages")
            .document(messageId).delete().await()
    }
}
