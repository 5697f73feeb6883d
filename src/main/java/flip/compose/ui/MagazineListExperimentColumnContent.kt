/*
 * Renders a column with an optional caption item followed by one row per magazine, and each row is
 * told whether selectedIds contains that magazine's h() value. invoke either skips through
 * composer.I() or rebuilds the column node, applies four values read from the composer and emits
 * the children in order. Bit fields of the captured changed value are shifted into each child's
 * flag argument.
 */
package flip.compose.ui

import androidx.compose.ui.platform.s2_2
import androidx.compose.ui.platform.x0_2
import com.flipboard.data.models.Magazine
import f2.r_2
import h0.i_2
import h0.j_2
import h0.k2_2
import h0.l_2
import h0.p1_2
import l1.f0_2
import l1.x_2
import u.k_2
import u.n_2
import u.p0_2

internal class MagazineListExperimentColumnContent(
    private val showCaption: Boolean,
    private val onCaption: Function0<Unit>,
    private val changed: Int,
    private val magazines: List<Magazine>,
    private val selectedIds: List<String>,
    private val onToggle: Function1<String, Unit>,
) : Function2<j_2, Int, Unit> {

    override fun invoke(composer: j_2, changedFlags: Int) {
        // Example: changedFlags 2 masks to 2, so with k() true only I() runs; changedFlags 3 masks
        // to 3 and runs the full body.
        if ((changedFlags and 0xb) == 2 && composer.k()) {
            composer.I()
        } else {
            if (l_2.O()) {
                l_2.Z(
                    886591874, changedFlags, -1,
                    "com.flipboard.flip_compose.ui.MagazineListFlipExperiment.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:545)"
                )
            }
            val modifier = p0_2.z(
                p0_2.l(s0.g_2.l0, 0.0f, 1, null), null, false, 3,
                null
            )
            // Column layout node holding the caption item and the magazine rows
            composer.x(-483455358)
            val measurePolicy: f0_2 = k_2.a(u.a_2.a.g(), s0.a_2.a.k(), composer, 0)
            composer.x(-1323940314)
            val density: f2.e_2 = composer.a(x0_2.d())
            val layoutDirection: r_2 = composer.a(x0_2.i())
            val viewConfiguration: s2_2 = composer.a(x0_2.m())
            val node: n1.a_2.a_3 = n1.a_2.j0
            val factory: Function0<n1.a_2> = node.a()
            val skippableContent: Function3<p1_2<n1.a_2>, j_2, Int, Unit> = x_2.a(modifier)
            if (composer.m() !is h0.f_2) {
                i_2.c()
            }
            composer.D()
            if (composer.h()) {
                composer.H(factory)
            } else {
                composer.q()
            }
            composer.E()
            val updater: j_2 = k2_2.a(composer)
            k2_2.b(updater, measurePolicy, node.d())
            k2_2.b(updater, density, node.b())
            k2_2.b(updater, layoutDirection, node.c())
            k2_2.b(updater, viewConfiguration, node.f())
            composer.d()
            skippableContent.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.x(2058660585)
            composer.x(-1163856341)
            val columnScope: n_2 = n_2.a
            composer.x(-1389113862)
            if (showCaption) {
                // Bits 22 to 24 of changed become bits 4 to 6, and 6 is always set: changed = 1
                // shl 22 gives (16 and 112) or 6 = 22.
                showNewMagazineItem(true, onCaption, composer, ((changed shr 18) and 112) or 6)
            }
            composer.O()
            // An empty magazines list with showCaption false leaves the column without children.
            // Bits 19 to 21 of changed move to bits 10 to 12, so 1 shl 19 gives 1024 or 448 =
            // 1472.
            magazines.forEach { showMagazineItem(selectedIds.contains(it.h()), it, true, onToggle, composer, ((changed shr 9) and 7168) or 448, 0) }
            composer.O()
            composer.O()
            composer.s()
            composer.O()
            composer.O()
            if (l_2.O()) {
                l_2.Y()
            }
        }
    }
}
