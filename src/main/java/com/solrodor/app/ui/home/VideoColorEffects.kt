package com.solrodor.app.ui.home

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.RgbMatrix

@OptIn(UnstableApi::class)
object VideoColorEffects {

    /**
     * Each filter's matrix is built once; later calls return the same RgbMatrix and array.
     */
    private val cache = HashMap<PhotoFilter, RgbMatrix>()

    fun forFilter(filter: PhotoFilter): RgbMatrix {
        return cache.getOrPut(filter) {
            val m = filter.matrixValues
            // The Media3 RgbMatrix reads its flat 16-value array in column-major
            // order (OpenGL layout). Each row of the 4x5 Android ColorMatrix is
            // folded into a 4x4 row-major array, with the offset normalized by 255
            // and added to the fourth column, and the result is then transposed.
            val rowMajor = FloatArray(16).apply {
                for (i in 0..3) {
                    val row = i * 5
                    val outRow = i * 4
                    this[outRow + 0] = m[row + 0] // R multiplier
                    this[outRow + 1] = m[row + 1] // G multiplier
                    this[outRow + 2] = m[row + 2] // B multiplier
                    // For Matte, the offset 32 becomes 32/255 ≈ 0.125 here. It adds as an offset
                    // only when the input alpha is 1.
                    this[outRow + 3] = m[row + 3] + (m[row + 4] / 255f) // A multiplier plus normalized offset
                }
            }

            // Now transpose the row-major array into a column-major FloatArray
            val arr = FloatArray(16)
            for (r in 0..3) {
                for (c in 0..3) {
                    // For example, the R row's offset at rowMajor[3] lands in arr[12].
                    arr[c * 4 + r] = rowMajor[r * 4 + c]
                }
            }

            object : RgbMatrix {
                override fun getMatrix(presentationTimeUs: Long, useHdr: Boolean): FloatArray {
                    // The same array is returned for every frame, regardless of time or HDR, so it
                    // must not be modified.
                    return arr
                }
            }
        }
    }
}
