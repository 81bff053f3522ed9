// Stand-in for androidx.slice builders (slice-builders, slice-builders-ktx; not served): only what the checked-in DSL files use; builders keep what they are given.
package androidx.slice.builders

import android.content.Context
import android.net.Uri

@DslMarker
annotation class SliceMarker

open class ListBuilder(private val context: Context, private val uri: Uri, private val ttl: Long)

@SliceMarker
class CellBuilderDsl

@SliceMarker
class GridRowBuilderDsl {
    private val cells = mutableListOf<CellBuilderDsl>()
    private var seeMore: CellBuilderDsl? = null

    fun addCell(builder: CellBuilderDsl): GridRowBuilderDsl = apply { cells.add(builder) }

    fun setSeeMoreCell(builder: CellBuilderDsl): GridRowBuilderDsl = apply { seeMore = builder }
}
