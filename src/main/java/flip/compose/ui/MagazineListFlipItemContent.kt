/*
 * Renders, for one item of a list scope, a c0.h_2.a container whose content is a column holding an
 * optional caption item and one row per magazine. The outer invoke tests changedFlags, then passes
 * c0.h_2.a a modifier, a z.g_2.c value, a q1.c_2.a color and a content lambda wrapped by o0.c_2.b.
 * That lambda runs its own skip test, rebuilds the column node, applies four values read from its
 * composer and emits the children. Unlike MagazineListExperimentColumnContent, the children get
 * false instead of true, and the rows get different flag values.
 */
package flip.compose.ui

import androidx.compose.ui.platform.s2_2
import androidx.compose.ui.platform.x0_2
import com.flipboard.data.models.Magazine
import f2.h_2
import f2.r_2
import h0.i_2
import h0.j_2
import h0.k2_2
import h0.l_2
import h0.p1_2
import l1.f0_2
import l1.x_2
import u.e0_2
import u.k_2
import u.n_2
import u.p0_2
import v.g_2

internal class MagazineListFlipItemContent(
    private val showCaption: Boolean,
    private val onCaption: Function0<Unit>,
    private val changed: Int,
    private val magazines: List<Magazine>,
    private val selectedIds: List<String>,
    private val onToggle: Function1<String, Unit>,
) : Function3<g_2, j_2, Int, Unit> {

    override fun invoke(itemScope: g_2, composer: j_2, changedFlags: Int) {
        // 0x51 keeps bits 0, 4 and 6: changedFlags 16 stays 16 and can skip via I(), while 17 or
        // 80 stay unequal to 16 and run the body.
        if ((changedFlags and 0x51) == 16 && composer.k()) {
            composer.I()
        } else {
            if (l_2.O()) {
                l_2.Z(
                    -311117618, changedFlags, -1,
                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:421)"
                )
            }
            // The content lambda reads showCaption, onCaption, magazines, selectedIds, onToggle
            // and changed from this object's val fields, so showing other values takes a new
            // instance.
            c0.h_2.a(
                e0_2.j(
                    p0_2.z(
                        p0_2.l(
                            s0.g_2.l0,
                            0.0f, 1, null
                        ), null,
                        false, 3, null
                    ), h_2.m(12.0f), 0.0f, 2, null
                ), z.g_2.c(
                    h_2.m(
                        12.0f
                    )
                ),
                q1.c_2.a(
                    y6.a_2.B, composer,
                    0
                ), 0L, null, h_2.m(0.0f), o0.c_2.b(
                    composer, 1344923659, true,
                    { columnComposer: j_2, columnChanged: Int ->
                        if ((columnChanged and 0xb) == 2 && columnComposer.k()) {
                            // Example: columnChanged 6 masks to 2 (6 and 0xb), so with k() true
                            // only I() runs; 3 masks to 3 and builds the column.
                            columnComposer.I()
                        } else {
                            if (l_2.O()) {
                                l_2.Z(
                                    1344923659, columnChanged, -1,
                                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:430)"
                                )
                            }
                            val modifier = p0_2.z(
                                p0_2.l(
                                    s0.g_2.l0, 0.0f,
                                    1, null
                                ), null, false,
                                3, null
                            )
                            // Column layout node holding the caption item and the magazine rows
                            columnComposer.x(-483455358)
                            val measurePolicy: f0_2 = k_2.a(u.a_2.a.g(), s0.a_2.a.k(), columnComposer, 0)
                            columnComposer.x(-1323940314)
                            val density: f2.e_2 = columnComposer.a(x0_2.d())
                            val layoutDirection: r_2 = columnComposer.a(x0_2.i())
                            val viewConfiguration: s2_2 = columnComposer.a(x0_2.m())
                            val node: n1.a_2.a_3 = n1.a_2.j0
                            val factory: Function0<n1.a_2> = node.a()
                            val skippableContent: Function3<p1_2<n1.a_2>, j_2, Int, Unit> = x_2.a(modifier)
                            // i_2.c() is reached only when m() is not an h0.f_2.
                            if (columnComposer.m() !is h0.f_2) {
                                i_2.c()
                            }
                            columnComposer.D()
                            if (columnComposer.h()) {
                                columnComposer.H(factory)
                            } else {
                                columnComposer.q()
                            }
                            columnComposer.E()
                            val updater: j_2 = k2_2.a(columnComposer)
                            // Each of the four values read above goes to k2_2.b with its own node
                            // accessor, d, b, c and f in that order; keep each value beside its
                            // accessor when editing.
                            k2_2.b(updater, measurePolicy, node.d())
                            k2_2.b(updater, density, node.b())
                            k2_2.b(updater, layoutDirection, node.c())
                            k2_2.b(updater, viewConfiguration, node.f())
                            columnComposer.d()
                            skippableContent.invoke(p1_2.a(p1_2.b(columnComposer)), columnComposer, 0)
                            columnComposer.x(2058660585)
                            columnComposer.x(-1163856341)
                            val columnScope: n_2 = n_2.a
                            columnComposer.x(-136871976)
                            if (showCaption) {
                                // Passes false where the experiment column passes true. The flag
                                // moves bits 22 to 24 of changed to bits 4 to 6 and always sets 6,
                                // so changed = 0 gives 6.
                                showNewMagazineItem(false, onCaption, columnComposer, ((changed shr 18) and 112) or 6)
                            }
                            columnComposer.O()
                            // Rows follow list order, and a repeated magazine gets a repeated row;
                            // contains scans selectedIds once per row. Bits 19 to 21 of changed
                            // land at bits 10 to 12 with 64 set, so 1 shl 20 gives 2048 or 64 =
                            // 2112.
                            magazines.forEach { showMagazineItem(selectedIds.contains(it.h()), it, false, onToggle, columnComposer, ((changed shr 9) and 7168) or 64, 4) }
                            columnComposer.O()
                            columnComposer.O()
                            columnComposer.s()
                            columnComposer.O()
                            columnComposer.O()
                            if (l_2.O()) {
                                l_2.Y()
                            }
                        }
                    },
                ), composer, 1769478, 0x18
            )
            if (l_2.O()) {
                l_2.Y()
            }
        }
    }
}
