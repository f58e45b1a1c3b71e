package app.player

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.linear.Array2DRowFieldMatrix
import org.apache.commons.math3.linear.Array2DRowRealMatrix
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Helpers for stem separation, views and saving. */
object PlayerUtils {

    /** One stem's left and right channels, [frame][bin]. */
    class Channels(val left: Array2DRowRealMatrix, val right: Array2DRowRealMatrix)

    /** A sample read big-endian from little-endian WAV data, byte-swapped into its value. */
    @JvmStatic
    fun swapBytes(sample: Short): Short = java.lang.Short.reverseBytes(sample)

    /** Splits a model output laid out [frame][bin][channel] into frames x cols matrices; bins >= [bins] stay 0. */
    @JvmStatic
    fun splitChannels(output: FloatArray, bins: Int, frames: Int, cols: Int): Channels {
        /**
         * cols must be at least bins, and output must hold frames * bins * 2 values.
         */
        val left = Array2DRowRealMatrix(frames, cols)
        val right = Array2DRowRealMatrix(frames, cols)
        for (f in 0 until frames) {
            for (b in 0 until bins) {
                // For example, with bins 2, frame 1 bin 0 reads left from output[4] and right from
                // output[5].
                left.dataRef[f][b] = output[(f * bins + b) * 2].toDouble()
                right.dataRef[f][b] = output[(f * bins + b) * 2 + 1].toDouble()
            }
        }
        return Channels(left, right)
    }

    /**
     * Applies the ratio masks v^2/(v^2+b^2+eps) and b^2/(v^2+b^2+eps) to [mix] into [vocalsOut] and
     * [backingOut]; bins >= [bins] get 0.
     */
    @JvmStatic
    fun applyMasks(
        vocals: Array2DRowRealMatrix,
        backing: Array2DRowRealMatrix,
        mix: Array2DRowFieldMatrix<Complex>,
        vocalsOut: Array2DRowFieldMatrix<Complex>,
        backingOut: Array2DRowFieldMatrix<Complex>,
        bins: Int
    ) {
        for (f in 0 until mix.rowDimension) {
            for (k in 0 until mix.columnDimension) {
                if (k < bins) {
                    val v = vocals.dataRef[f][k] * vocals.dataRef[f][k]
                    val b = backing.dataRef[f][k] * backing.dataRef[f][k]
                    // The 1e-10 keeps a silent bin from dividing by zero; such a bin gives 0 to
                    // both outputs. With v 9 and b 1, vocals get 0.9 of the mix and backing 0.1.
                    val sum = v + b + 1e-10
                    vocalsOut.dataRef[f][k] = mix.dataRef[f][k].multiply(v / sum)
                    backingOut.dataRef[f][k] = mix.dataRef[f][k].multiply(b / sum)
                } else {
                    vocalsOut.dataRef[f][k] = Complex.ZERO
                    backingOut.dataRef[f][k] = Complex.ZERO
                }
            }
        }
    }

    @JvmStatic
    fun slice(samples: DoubleArray, range: IntRange): DoubleArray = samples.sliceArray(range)

    /** Interleaves two channels in [-1, 1) into clamped 16-bit little-endian PCM, positioned at 0. */
    @JvmStatic
    fun toPcm16(left: DoubleArray, right: DoubleArray): ByteBuffer {
        // Four bytes per frame, two channels of two bytes. right must be at least as long as left.
        val buffer = ByteBuffer.allocate(left.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in left.indices) {
            // Scaling by 32768 maps -1 to -32768. A value of 1 would give 32768, so it is clamped
            // to 32767.
            buffer.putShort(Math.round(left[i] * 32768).coerceIn(-32768L, 32767L).toShort())
            buffer.putShort(Math.round(right[i] * 32768).coerceIn(-32768L, 32767L).toShort())
        }
        // Rewound so the caller reads from the first sample.
        buffer.rewind()
        return buffer
    }

    /** Shows artwork bytes; null or undecodable bytes clear the image. */
    @JvmStatic
    fun setArtwork(view: ImageView, bytes: ByteArray?) {
        view.setImageBitmap(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
    }

    /** Shows a time in milliseconds as m:ss. */
    @JvmStatic
    fun setTime(view: TextView, ms: Int) {
        // For example, 125_500 ms shows 2:05. Minutes do not roll over into hours, so 3_720_000 ms
        // shows 62:00.
        val seconds = ms / 1000
        view.text = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
    }

    /** Copies the file at [path] to the content [uri]. */
    @JvmStatic
    fun copyToUri(context: Context, uri: Uri, path: String) {
        // A null stream from openOutputStream throws NullPointerException to the caller. Both
        // streams close even if the copy fails.
        context.contentResolver.openOutputStream(uri)!!.use { out ->
            File(path).inputStream().use { it.copyTo(out) }
        }
    }
}
