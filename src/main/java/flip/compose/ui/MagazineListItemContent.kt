/*
 * Renders, for one item of a list scope, a c0.h_2.a container whose content is a column of
 * magazine rows with no caption item. invoke tests changedFlags, then passes c0.h_2.a a modifier,
 * a z.g_2.c value, a q1.c_2.a color and a lambda wrapped by o0.c_2.b. The lambda rebuilds the
 * column node, applies four values read from its composer and calls showMagazineItem once per
 * magazine, telling each whether selectedIds contains its h() value.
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

internal class MagazineListItemContent(
    private val magazines: List<Magazine>,
    private val selectedIds: List<String>,
    private val onToggle: Function1<String, Unit>,
    private val changed: Int,
) : Function3<g_2, j_2, Int, Unit> {

    override fun invoke(itemScope: g_2, composer: j_2, changedFlags: Int) {
        // changedFlags 80 masks to 80 with 0x51 and runs the body; 16 masks to 16 and, with k()
        // true, only I() runs.
        if ((changedFlags and 0x51) == 16 && composer.k()) {
            composer.I()
        } else {
            if (l_2.O()) {
                l_2.Z(
                    -1981038363, changedFlags, -1,
                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:390)"
                )
            }
            // Every argument here matches MagazineListFlipItemContent except the number
            // 1034617186, which is shared by o0.c_2.b and the l_2.Z call inside the lambda, and
            // except that the lambda has no caption branch.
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
                    composer, 1034617186, true,
                    { columnComposer: j_2, columnChanged: Int ->
                        if ((columnChanged and 0xb) == 2 && columnComposer.k()) {
                            // Example: columnChanged 10 masks to 10 and builds the column; 2 masks
                            // to 2 and skips when k() is true.
                            columnComposer.I()
                        } else {
                            if (l_2.O()) {
                                l_2.Z(
                                    1034617186, columnChanged, -1,
                                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:399)"
                                )
                            }
                            val modifier = p0_2.z(
                                p0_2.l(
                                    s0.g_2.l0, 0.0f,
                                    1, null
                                ), null, false,
                                3, null
                            )
                            // Column layout node holding the magazine rows
                            columnComposer.x(-483455358)
                            val measurePolicy: f0_2 = k_2.a(u.a_2.a.g(), s0.a_2.a.k(), columnComposer, 0)
                            columnComposer.x(-1323940314)
                            val density: f2.e_2 = columnComposer.a(x0_2.d())
                            val layoutDirection: r_2 = columnComposer.a(x0_2.i())
                            val viewConfiguration: s2_2 = columnComposer.a(x0_2.m())
                            val node: n1.a_2.a_3 = n1.a_2.j0
                            val factory: Function0<n1.a_2> = node.a()
                            val skippableContent: Function3<p1_2<n1.a_2>, j_2, Int, Unit> = x_2.a(modifier)
                            if (columnComposer.m() !is h0.f_2) {
                                i_2.c()
                            }
                            columnComposer.D()
                            // When h() is true the node is created through H(factory); otherwise
                            // q() runs instead, and E() follows in both cases.
                            if (columnComposer.h()) {
                                columnComposer.H(factory)
                            } else {
                                columnComposer.q()
                            }
                            columnComposer.E()
                            val updater: j_2 = k2_2.a(columnComposer)
                            k2_2.b(updater, measurePolicy, node.d())
                            k2_2.b(updater, density, node.b())
                            k2_2.b(updater, layoutDirection, node.c())
                            k2_2.b(updater, viewConfiguration, node.f())
                            columnComposer.d()
                            skippableContent.invoke(p1_2.a(p1_2.b(columnComposer)), columnComposer, 0)
                            columnComposer.x(2058660585)
                            columnComposer.x(-1163856341)
                            val columnScope: n_2 = n_2.a
                            // With no caption branch, an empty magazines list leaves the column
                            // without children. The flag maps bits 19 to 21 of changed to bits 10
                            // to 12 and sets 64, so changed = 0 gives 64 and 1 shl 21 gives 4096
                            // or 64 = 4160.
                            magazines.forEach { showMagazineItem(selectedIds.contains(it.h()), it, false, onToggle, columnComposer, ((changed shr 9) and 7168) or 64, 4) }
                            // As in every invoke in these files, the O calls here equal the x
                            // calls above in number, four each, with s() between them.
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
