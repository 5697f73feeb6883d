/*
 * Ignores the favorites and opt-outs value it receives. It always returns the same Observable
 * given at construction, so a chain continues with that fixed stream.
 */
package flipboard.gui.board

import flipboard.io.FavoritesAndOptOuts
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal class ConstantResult(private val result: Observable<Unit>) :
        (FavoritesAndOptOuts) -> ObservableSource<out Unit> {
    override fun invoke(favoritesAndOptOuts: FavoritesAndOptOuts): ObservableSource<out Unit> {
        return result
    }
}
