package com.renvibex.engineer.util

// The id follows youtu.be/, watch?v= (also after other query parameters), /embed/ or /shorts/.
private val YOUTUBE_ID = Regex("""(?:youtu\.be/|youtube\.com/(?:watch\?(?:\S*?&)?v=|embed/|shorts/))([A-Za-z0-9_-]+)""")

/**
 * The video id of a YouTube link, e.g. "https://youtu.be/dQw4w9WgXcQ?t=5" gives "dQw4w9WgXcQ";
 * null for blank or unrecognised text, which callers store as "no video".
 */
fun extractYoutubeVideoId(url: String): String? {
    if (url.isBlank()) return null
    return YOUTUBE_ID.find(url.trim())?.groupValues?.get(1)
}
