/*
 * Draws one clickable item within a row scope. A modifier from rowScope.b and p0_2.r with a 36.0f
 * value, an icon, a tint from q1.c_2.a and a click handler kept in the composer are all passed to
 * a7.a_2.d.
 */
package flip.compose.ui

import f2.h_2
import h0.j_2
import h0.l_2
import p.d_2
import u.n0_2
import u.p0_2

internal class AddCaptionButtonContent(
    private val rowScope: n0_2,
    private val onClick: Function0<Unit>,
    private val outerChanged: Int,
) : Function3<d_2, j_2, Int, Unit> {

    override fun invoke(animatedVisibilityScope: d_2, composer: j_2, changed: Int) {
        if (l_2.O()) {
            l_2.Z(
                1244183667, changed, -1,
                "com.flipboard.flip_compose.ui.AddCaptionButton.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:339)"
            )
        }
        val modifier = p0_2.r(
            rowScope.b(
                s0.g_2.l0,
                s0.a_2.a.i()
            ), h_2.m(36.0f)
        )
        val icon: b1.c_2 = f0.b_2.a(d0.a_2.b_2.a)
        val tint = q1.c_2.a(
            y6.a_2.D, composer,
            0
        )
        // Remembered click handler, recreated only when onClick changes
        composer.x(1157296644)
        val clickChanged = composer.P(onClick)
        var clickHandler = composer.y()
        // The handler is also built on the first pass, when y() returns j_2.a.a(). The stored
        // lambda calls onClick at the moment of the click.
        if (clickChanged || clickHandler == j_2.a.a()) {
            clickHandler = { onClick() }
            composer.r(clickHandler)
        }
        composer.O()
        a7.a_2.d(
            icon,
            clickHandler as Function0<Unit>, modifier, null, false, null, tint, composer, 0, 56
        )
        if (l_2.O()) {
            l_2.Y()
        }
    }
}
