/*
 * Turns a bitmap into a downscaled, blurred backdrop for Coil. transform makes a software copy of
 * a hardware bitmap, shrinks it by the sampling factor, and passes the small copy to stackBlur.
 * stackBlur runs a horizontal pass into per-channel arrays and then a vertical pass back into the
 * pixel array, reusing one circular stack buffer and running sums. The result keeps the reduced
 * size: a 1000x600 input with sampling 4 comes back as a blurred 250x150 bitmap.
 */
package com.solrodor.app.utils

import android.graphics.Bitmap
import android.os.Build
import coil.size.Size
import coil.transform.Transformation

/**
 * Fast stack blur used as a Coil [Transformation] for blurred image backdrops.
 *
 * [transform] shrinks the bitmap by [sampling] and blurs the small copy with [radius],
 * keeping the blur work bounded regardless of the source size.
 */
class FastBlurTransformation(
    private val radius: Int = 25,
    private val sampling: Int = 4,
) : Transformation {

    /**
     * Both parameters are in the key, so transformations with different radius or sampling never
     * share a cached result.
     */
    override val cacheKey: String = "FastBlurTransformation_${radius}_$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Hardware bitmaps can't be scaled/read as pixels directly — use a software copy.
        val mutable = try {
            // Bitmap.Config.HARDWARE only exists from API 26, so the config check is guarded by
            // the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && input.config == Bitmap.Config.HARDWARE) {
                // copy can return null, and then the original is kept rather than failing.
                input.copy(Bitmap.Config.ARGB_8888, true) ?: input
            } else {
                input
            }
        } catch (e: Exception) {
            input // can't copy out of hardware: continue with the original bitmap
        }

        // Sample down by 1/`sampling` so the actual blur pass is over a small pixel grid.
        val scaledW = (mutable.width / sampling).coerceAtLeast(1)
        val scaledH = (mutable.height / sampling).coerceAtLeast(1)
        // Scaling uses the software copy when one was made, so hardware pixels are not read here.
        val small = Bitmap.createScaledBitmap(mutable, scaledW, scaledH, true)

        // Fall back to the unblurred input if the blur can't be produced.
        return stackBlur(small, radius) ?: input
    }

    companion object {
        /**
         * Stack blur approximation of a Gaussian blur.
         *
         * Returns a blurred ARGB_8888 copy of `sentBitmap`, or null if `radius` < 1 or the copy fails.
         */
        fun stackBlur(sentBitmap: Bitmap, radius: Int): Bitmap? {
            if (radius < 1) return null

            val bitmap = try {
                sentBitmap.copy(Bitmap.Config.ARGB_8888, true)
            } catch (e: Exception) {
                return null
            }

            val w = bitmap.width
            val h = bitmap.height
            val wh = w * h
            val pix = IntArray(wh)
            bitmap.getPixels(pix, 0, w, 0, 0, w, h)

            val wm = w - 1
            val hm = h - 1
            // The window holds radius pixels on each side plus the centre one.
            val div = radius + radius + 1
            val r = IntArray(wh)
            val g = IntArray(wh)
            val b = IntArray(wh)
            var rsum: Int
            var gsum: Int
            var bsum: Int
            var p: Int
            var yp: Int
            var yi = 0
            val vmin = IntArray(Math.max(w, h))

            // The weights are 1, 2, …, radius+1, …, 2, 1, and they add up to (radius+1)², which is
            // dvs.
            val divsum = (div + 1) shr 1
            val dvs = divsum * divsum
            // Lookup table from a weighted channel sum to its average, which avoids a division per
            // pixel. With radius 2 the weights sum to 9, so a uniform channel of 200 gives a sum
            // of 1800, and dv[1800] is 200.
            val dv = IntArray(256 * dvs) { it / dvs }

            val stackBuffer = Array(div) { IntArray(3) }
            var rinsum: Int
            var ginsum: Int
            var binsum: Int
            var routsum: Int
            var goutsum: Int
            var boutsum: Int
            var stackpointer: Int
            val r1 = radius + 1
            var rbs: Int
            var stackstart: Int
            var stackIn: IntArray

            yp = 0
            for (yy in 0 until h) {
                rinsum = 0; ginsum = 0; binsum = 0
                routsum = 0; goutsum = 0; boutsum = 0
                rsum = 0; gsum = 0; bsum = 0
                // Seeds the stack for this row, clamping indices before 0 and after wm to the edge
                // pixels. Pixels right of centre count as incoming (rinsum) and the rest as
                // outgoing (routsum).
                for (i in -radius..radius) {
                    p = pix[yp + Math.min(wm, Math.max(i, 0))]
                    val sir = stackBuffer[i + radius]
                    sir[0] = (p and 0xff0000) shr 16
                    sir[1] = (p and 0x00ff00) shr 8
                    sir[2] = p and 0x0000ff
                    rbs = r1 - Math.abs(i)
                    rsum += sir[0] * rbs; gsum += sir[1] * rbs; bsum += sir[2] * rbs
                    if (i > 0) { rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2] }
                    else { routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2] }
                }
                stackpointer = radius
                for (xx in 0 until w) {
                    // Writes this pixel's average. Then the window slides one step: the outgoing
                    // half is subtracted and the incoming half is added, so each move costs
                    // constant work.
                    r[yi] = dv[rsum]; g[yi] = dv[gsum]; b[yi] = dv[bsum]
                    rsum -= routsum; gsum -= goutsum; bsum -= boutsum
                    // The slot radius steps before the centre holds the oldest pixel, which is
                    // overwritten by the one entering on the right.
                    stackstart = stackpointer - radius + div
                    stackIn = stackBuffer[stackstart % div]
                    routsum -= stackIn[0]; goutsum -= stackIn[1]; boutsum -= stackIn[2]
                    // The clamped source column depends only on xx, so it is computed on the first
                    // row and reused for every later row.
                    if (yy == 0) vmin[xx] = Math.min(xx + radius + 1, wm)
                    p = pix[yp + vmin[xx]]
                    stackIn[0] = (p and 0xff0000) shr 16
                    stackIn[1] = (p and 0x00ff00) shr 8
                    stackIn[2] = p and 0x0000ff
                    rinsum += stackIn[0]; ginsum += stackIn[1]; binsum += stackIn[2]
                    rsum += rinsum; gsum += ginsum; bsum += binsum
                    stackpointer = (stackpointer + 1) % div
                    stackIn = stackBuffer[stackpointer]
                    routsum += stackIn[0]; goutsum += stackIn[1]; boutsum += stackIn[2]
                    rinsum -= stackIn[0]; ginsum -= stackIn[1]; binsum -= stackIn[2]
                    yi++
                }
                yp += w
            }

            for (xx in 0 until w) {
                rinsum = 0; ginsum = 0; binsum = 0
                routsum = 0; goutsum = 0; boutsum = 0
                rsum = 0; gsum = 0; bsum = 0
                // The start offset is negative, and the Math.max below clamps it to row 0,
                // repeating the top edge.
                var yp2 = -radius * w
                var i = -radius
                while (i <= radius) {
                    yi = Math.max(0, yp2) + xx
                    val sir = stackBuffer[i + radius]
                    sir[0] = r[yi]; sir[1] = g[yi]; sir[2] = b[yi]
                    rbs = r1 - Math.abs(i)
                    rsum += r[yi] * rbs; gsum += g[yi] * rbs; bsum += b[yi] * rbs
                    if (i > 0) { rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2] }
                    else { routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2] }
                    // Stops advancing at the last row, so on short images the seed repeats the
                    // bottom edge instead of reading past it.
                    if (i < hm) yp2 += w
                    i++
                }
                var yi2 = xx
                stackpointer = radius
                for (yy in 0 until h) {
                    // Keeps the original alpha byte and replaces only the RGB bytes with the
                    // vertical averages.
                    pix[yi2] = (0xff000000.toInt() and pix[yi2]) or
                        (dv[rsum] shl 16) or
                        (dv[gsum] shl 8) or
                        dv[bsum]
                    rsum -= routsum; gsum -= goutsum; bsum -= boutsum
                    stackstart = stackpointer - radius + div
                    stackIn = stackBuffer[stackstart % div]
                    routsum -= stackIn[0]; goutsum -= stackIn[1]; boutsum -= stackIn[2]
                    // Stores a row offset, already multiplied by w, for the pixel entering below.
                    // It is filled on column 0 and shared by every later column, since vmin is
                    // sized max(w, h).
                    if (xx == 0) vmin[yy] = Math.min(yy + r1, hm) * w
                    p = xx + vmin[yy]
                    stackIn[0] = r[p]; stackIn[1] = g[p]; stackIn[2] = b[p]
                    rinsum += stackIn[0]; ginsum += stackIn[1]; binsum += stackIn[2]
                    rsum += rinsum; gsum += ginsum; bsum += binsum
                    stackpointer = (stackpointer + 1) % div
                    stackIn = stackBuffer[stackpointer]
                    routsum += stackIn[0]; goutsum += stackIn[1]; boutsum += stackIn[2]
                    rinsum -= stackIn[0]; ginsum -= stackIn[1]; binsum -= stackIn[2]
                    yi2 += w
                }
            }

            // Writes the blurred pixels into the copy, so sentBitmap is left unchanged.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h)
            return bitmap
        }
    }
}
