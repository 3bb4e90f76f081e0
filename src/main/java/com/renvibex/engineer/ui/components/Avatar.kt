package com.renvibex.engineer.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvibex.engineer.util.decodeDataUrlToImageBitmap

/**
 * The person's photo (a data URL or plain Base64) cut to a circle; without a photo, or when it
 * can't be decoded, the [initial] on a container-coloured circle, which reads on the coloured header
 * and on white cards alike.
 */
@Composable
fun AvatarCircle(
    initial: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    photoUrl: String? = null,
) {
    // Decoded once per distinct photo rather than on every recomposition.
    val bitmap = remember(photoUrl) { photoUrl?.takeIf { it.isNotBlank() }?.let { decodeDataUrlToImageBitmap(it) } }
    val circle = modifier.size(size).clip(CircleShape)
    if (bitmap != null) {
        Image(bitmap = bitmap, contentDescription = "Profile photo", contentScale = ContentScale.Crop, modifier = circle)
    } else {
        Box(
            modifier = circle.background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                initial.uppercase(),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.42f).sp,
            )
        }
    }
}
