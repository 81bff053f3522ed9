package androidx.slice.builders

/**
 * ```
 *
 *     val slice = list {
 *         gridRow {
 *             primaryAction = SliceAction(/*...*/)
 *
 *             // Add cells
 *             cell {
 *                 addImage(/*...*/)
 *             }
 *             cell {
 *                 addTitleText(/*...*/)
 *                 addText(/*...*/)
 *             }
 *         }
 *     }
 *
 * ```
 */
fun GridRowBuilderDsl.cell(buildCell: CellBuilderDsl.() -> Unit) =
        addCell(CellBuilderDsl().apply(buildCell))

/**
 * ```
 *
 *     val slice = list {
 *         gridRow {
 *             primaryAction = SliceAction(/*...*/)
 *
 *             // Add cells
 *             cell {
 *                 addImage(/*...*/)
 *             }
 *             cell {
 *                 addTitleText(/*...*/)
 *                 addText(/*...*/)
 *             }
 *         }
 *     }
 *
 * ```
 */
fun GridRowBuilderDsl.seeMoreCell(buildCell: CellBuilderDsl.() -> Unit) =
        setSeeMoreCell(CellBuilderDsl().apply(buildCell))
