/*
 * Builds a Picasso transformation that draws a bitmap's centre square through a shader onto a new
 * square bitmap as a filled circle.
 */
package app.feed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops a loaded bitmap to the largest centred circle, leaving the corners transparent.
 */
class CircleTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = android.graphics.Matrix()
        // Shifts the shader so the centre square lands on the circle; a 200x100 source gives size
        // 100 and a -50 horizontal shift.
        matrix.setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        // The result is always a new bitmap, so the source is recycled once drawn.
        source.recycle()
        return result
    }

    /**
     * Every instance crops alike, so one constant key serves all.
     */
    override fun key(): String = "circle"
}
