package app.player

import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.linear.Array2DRowFieldMatrix
import org.apache.commons.math3.linear.Array2DRowRealMatrix
import org.apache.commons.math3.transform.DftNormalization
import org.apache.commons.math3.transform.FastFourierTransformer
import org.apache.commons.math3.transform.TransformType
import kotlin.math.PI
import kotlin.math.cos

/**
 * Short-time Fourier transform with a periodic Hann window. The window of the last [forward] is
 * kept, and [window] resynthesises with it.
 */
class Stft {

    /** Bins 0..nFft/2 of each frame, indexed [frame][bin]. */
    class Frames(val spectrum: Array<Array<Complex>>)

    private val fft = FastFourierTransformer(DftNormalization.STANDARD)
    private var hann = DoubleArray(0)

    /** Transforms [frames] frames starting every [hop] samples; samples past the end read as zero. */
    fun forward(samples: DoubleArray, nFft: Int, hop: Int, frames: Int): Frames {
        /**
         * Dividing by nFft rather than nFft - 1 makes the window periodic. The window replaces the
         * one that window() resynthesises with.
         */
        hann = DoubleArray(nFft) { 0.5 - 0.5 * cos(2 * PI * it / nFft) }
        /**
         * One buffer is reused for every frame; transform returns a new array each time. nFft must
         * be a power of two, or the transformer throws.
         */
        val frame = DoubleArray(nFft)
        return Frames(Array(frames) { f ->
            for (i in 0 until nFft) {
                val s = f * hop + i
                frame[i] = if (s < samples.size) samples[s] * hann[i] else 0.0
            }
            // For real input the bins above nFft/2 mirror the lower ones, so only nFft/2 + 1 are
            // kept: 513 for nFft 1024.
            fft.transform(frame, TransformType.FORWARD).copyOfRange(0, nFft / 2 + 1)
        })
    }

    /**
     * Keeps the first bins of each frame that fit in [complexOut] and the magnitudes of the first
     * [bins] bins in [magnitudeOut], both [frame][bin]. [hop] is not needed here.
     */
    fun inverse(
        spectrum: Array<Array<Complex>>,
        nFft: Int,
        hop: Int,
        complexOut: Array2DRowFieldMatrix<Complex>,
        magnitudeOut: Array2DRowRealMatrix,
        bins: Int
    ) {
        val complex = complexOut.dataRef
        val magnitude = magnitudeOut.dataRef
        // Stops at the spectrum's width even when complexOut has more columns. bins must not
        // exceed nFft/2 + 1.
        val kept = minOf(complexOut.columnDimension, nFft / 2 + 1)
        for (f in spectrum.indices) {
            for (k in 0 until kept) complex[f][k] = spectrum[f][k]
            for (k in 0 until bins) magnitude[f][k] = spectrum[f][k].abs()
        }
    }

    /**
     * Inverse transform of [complex] ([frame][bin]) overlap-added every [hop] samples into [out] and
     * divided by the summed squared window. [bins]: only bins below it are used, the rest count as zero.
     */
    fun window(complex: Array2DRowFieldMatrix<Complex>, hop: Int, out: DoubleArray, bins: Int) {
        // nFft is the size of the window from the last forward, so forward must run first.
        val nFft = hann.size
        val used = minOf(bins, complex.columnDimension, nFft / 2 + 1)
        val full = Array(nFft) { Complex.ZERO }
        val weight = DoubleArray(out.size)
        out.fill(0.0)
        for ((f, row) in complex.dataRef.withIndex()) {
            full.fill(Complex.ZERO)
            for (k in 0 until used) {
                full[k] = row[k]
                // A real signal's spectrum is conjugate symmetric.
                if (k in 1 until nFft / 2) full[nFft - k] = row[k].conjugate()
            }
            val frame = fft.transform(full, TransformType.INVERSE)
            // A frame that starts past the end of out adds nothing.
            for (i in 0 until minOf(nFft, out.size - f * hop)) {
                out[f * hop + i] += frame[i].real * hann[i]
                weight[f * hop + i] += hann[i] * hann[i]
            }
        }
        for (s in out.indices) {
            // Dividing by the summed squared window undoes both windowings. Samples with almost no
            // weight, such as the first, stay as summed.
            if (weight[s] > 1e-10) out[s] /= weight[s]
        }
    }
}
