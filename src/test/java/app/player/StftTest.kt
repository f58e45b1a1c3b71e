/*
 * Tests Stft and PlayerUtils.applyMasks on Apache Commons Math matrices. The first test builds two
 * tones and runs them forward with a 4096 window, a 1024 hop and 512 frames. It inverts into 1024
 * kept bins, overlap-adds them back with window, and compares the middle samples to the input. The
 * second test applies constant masks to a 1030-bin mix and checks how the mix is split.
 */
package app.player

import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.complex.ComplexField
import org.apache.commons.math3.linear.Array2DRowFieldMatrix
import org.apache.commons.math3.linear.Array2DRowRealMatrix
import org.apache.commons.math3.linear.DefaultRealMatrixChangingVisitor
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI
import kotlin.math.sin

class StftTest {
    private fun complex(rows: Int, cols: Int) = Array2DRowFieldMatrix<Complex>(ComplexField.getInstance(), rows, cols)

    @Test
    fun roundTripReproducesSignalBelowBinLimit() {
        // 4096 + 511 * 1024 samples holds exactly 512 frames of 4096 at hop 1024, the last one
        // ending at size.
        val size = 4096 + 511 * 1024
        // Both tones are zero-padded at each end, and at 44100 / 4096 ≈ 10.8 Hz per bin, 440 Hz
        // and 9500 Hz lie below bin 1024, about 11 kHz.
        val x = DoubleArray(size) { i ->
            if (i < 4096 || i >= size - 4096) 0.0
            else 0.3 * sin(2 * PI * 440 * i / 44100) + 0.2 * sin(2 * PI * 9500 * i / 44100)
        }
        val stft = Stft()
        val spectrum = stft.forward(x, 4096, 1024, 512).spectrum
        val kept = complex(512, 2047)
        stft.inverse(spectrum, 4096, 1024, kept, Array2DRowRealMatrix(512, 1024), 1024)
        val out = DoubleArray(size)
        stft.window(kept, 1024, out, 1024)
        // Only samples at least 8192 from each end are compared, away from the edges where fewer
        // frames overlap.
        for (i in 8192 until size - 8192) assertEquals(x[i], out[i], 1e-6)
    }

    @Test
    fun ratioMasksSplitTheMixBelowTheBinLimit() {
        val (v, b) = 3.0 to 1.0
        val mix = complex(2, 1030)
        for (f in 0..1) for (k in 0 until 1030) mix.setEntry(f, k, Complex(k + 1.0, f - 0.5))
        val vOut = complex(2, 1030)
        val bOut = complex(2, 1030)
        // With masks 3 and 1 the vocal share of each magnitude is 9 / (9 + 1) = 0.9, and the two
        // outputs add back to the mix.
        PlayerUtils.applyMasks(Array2DRowRealMatrix(2, 1030).apply { walkInOptimizedOrder(constant(v)) },
            Array2DRowRealMatrix(2, 1030).apply { walkInOptimizedOrder(constant(b)) }, mix, vOut, bOut, 1024)
        for (f in 0..1) for (k in 0 until 1030) {
            val sum = vOut.getEntry(f, k).add(bOut.getEntry(f, k))
            // Bins from 1024 up must be zero in both outputs together.
            val expected = if (k < 1024) mix.getEntry(f, k) else Complex.ZERO
            assertEquals(0.0, sum.subtract(expected).abs(), 1e-6)
            if (k < 1024) assertEquals(v * v / (v * v + b * b), vOut.getEntry(f, k).abs() / mix.getEntry(f, k).abs(), 1e-6)
        }
    }

    private fun constant(value: Double) = object : DefaultRealMatrixChangingVisitor() {
        override fun visit(row: Int, column: Int, old: Double) = value
    }
}
