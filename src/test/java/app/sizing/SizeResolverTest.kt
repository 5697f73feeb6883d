/*
 * Sizing tests. ScreenSizeResolver on a 400 by 800 dp mdpi screen, where one dp is one pixel, must
 * give 800 px for both sides. PixelDimensions.fromPx must reject 0 with IllegalArgumentException.
 */
package app.sizing

import android.content.Context
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SizeResolverTest {
    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    fun screenSizeUsesTheLongerEdgeForBothSides() = runBlocking {
        val size = ScreenSizeResolver(RuntimeEnvironment.getApplication()).resolveSize()
        assertEquals(Size(Dimension.Px(800), Dimension.Px(800)), size)
    }

    @Test(expected = IllegalArgumentException::class)
    fun pixelDimensionsRejectZero() {
        PixelDimensions.fromPx(0)
    }
}
