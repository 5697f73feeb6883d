/*
 * Writes the ranking at the chosen spinner position into a shared ref.
 */
package flipboard.gui.board

import android.view.View
import android.widget.AdapterView
import flipboard.model.BoardRanking
import kotlin.jvm.internal.Ref

internal class RankingSpinnerListener(private val selected: Ref.ObjectRef<BoardRanking?>,
                                      private val rankings: Array<BoardRanking>) :
        AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // rankings must line up with the spinner entries by index. Clearing the selection does
        // nothing, so the last chosen ranking stays in the ref.
        selected.element = rankings[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
