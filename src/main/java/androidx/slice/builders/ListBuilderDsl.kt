package androidx.slice.builders

import android.content.Context
import android.net.Uri

/**
 * ```
 * val slice = list {
 *     row {
 *         title = "Row Title"
 *         subtitle = "Row Subtitle"
 *         primaryAction = SliceAction(/*...*/)
 *     }
 *     row {
 *         // Add a range
 *         range {
 *             // set a range action
 *         }
 *     }
 * }
 */
@SliceMarker
class ListBuilderDsl(context: Context, uri: Uri, ttl: Long) : ListBuilder(context, uri, ttl)
