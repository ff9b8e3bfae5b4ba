/*
 * Draws a white left stroke and a blue right stroke that meet at a vertex in the middle, with
 * every point placed as a fraction of the canvas size and the whole drawing scaled about the
 * center. When revealProgress is below 1, PathMeasure cuts each stroke to that share of its
 * length, so animating the value from 0 to 1 draws the mark in.
 */
package com.solrodor.app.ui.components

import android.graphics.PathMeasure
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.solrodor.app.ui.theme.MirrorPrimaryBlue

@Composable
fun MirrorLogo(
    modifier: Modifier = Modifier,
    revealProgress: Float = 1f,
    alpha: Float = 1f,
) {
    Canvas(modifier.size(280.dp)) {
        val width = size.width
        val height = size.height
        // Opacity is clamped to 0..1 before it reaches drawPath.
        val a = alpha.coerceIn(0f, 1f)

        // Scale the drawing up a bit around the center
        val scaleFactor = 1.20f
        // A 1.2 zoom about the center moves the x = 0.28 edge to 0.236 and the y = 0.76 bottom to
        // 0.812, so the path points stay inside the canvas.
        withTransform({
            scale(scaleFactor, scaleFactor, Offset(width / 2f, height / 2f))
        }) {
            
            // Left stroke: up the left side, then down to the center vertex
            val leftStroke = Path().apply {
                moveTo(width * 0.28f, height * 0.76f)
                lineTo(width * 0.28f, height * 0.32f)
                lineTo(width * 0.50f, height * 0.56f)
            }
    
            // Right stroke: from the center vertex up, then down the right side
            val rightStroke = Path().apply {
                moveTo(width * 0.50f, height * 0.56f)
                lineTo(width * 0.72f, height * 0.32f)
                lineTo(width * 0.72f, height * 0.76f)
            }
    
            // The transform also scales the stroke, so dividing by 1.2 gives an on-screen width of
            // 0.16 times the canvas width.
            val strokeWidth = (width * 0.16f) / scaleFactor // Keeps stroke relative size before the scale
    
            // Values of 1 or more skip measuring and draw the full paths; at 0 or below,
            // getSegment yields an empty path and nothing shows.
            if (revealProgress < 1f) {
                val leftMeasure = PathMeasure(leftStroke.asAndroidPath(), false)
                // On a square canvas of side s, the left path is about 0.766 s long (a 0.44 s rise
                // plus a 0.326 s diagonal), so progress 0.5 draws 0.383 s and stays on the rising
                // side.
                val leftDraw = android.graphics.Path().apply { leftMeasure.getSegment(0f, leftMeasure.length * revealProgress, this, true) }

                val rightMeasure = PathMeasure(rightStroke.asAndroidPath(), false)
                // Both strokes grow by the same fraction at once: the left one toward the vertex,
                // and the right one away from it toward the lower right.
                val rightDraw = android.graphics.Path().apply { rightMeasure.getSegment(0f, rightMeasure.length * revealProgress, this, true) }
    
                drawPath(
                    path = leftDraw.asComposePath(),
                    color = Color.White,
                    alpha = a,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
    
                drawPath(
                    path = rightDraw.asComposePath(),
                    color = MirrorPrimaryBlue,
                    alpha = a,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            } else {
                drawPath(
                    path = leftStroke,
                    color = Color.White,
                    alpha = a,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
    
                drawPath(
                    path = rightStroke,
                    color = MirrorPrimaryBlue,
                    alpha = a,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0B0B0F)
@Composable
fun PreviewMirrorLogo() {
    MirrorLogo()
}
