package tv.melnolia.android.ui.epg

import kotlin.math.roundToInt

class ObsoleteEpgPresenterOnParentSetLambda(
    private val presenter: ObsoleteEpgPresenter,
    private val fragment: ObsoleteEpgFragment
) :
    (Int, Int) -> Unit {

    // Converts the vertical scroll offset into the index of the first visible row
    override operator fun invoke(x: Int, y: Int) {
        // Rounds to the nearest row, so an offset past half a line counts the next row as first;
        // with lineHeight 100, y 149 gives 1 and y 150 gives 2.
        presenter.firstVisibleChild = ((y * 1.0f / fragment.lineHeight).roundToInt())
    }
}
