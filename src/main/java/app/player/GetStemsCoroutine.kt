/*
 * Splits the PCM audio in the view model's wave buffer into vocals and backing stems with a
 * TensorFlow Lite model, one padded block per loop pass. Each pass reads and normalises a block of
 * samples, turns both channels into magnitude spectra through Stft, runs the model, and uses its
 * two outputs as masks on the mixed spectra. It then windows the masked spectra back into samples
 * and appends the unpadded middle as 16-bit PCM to the vocals and backing file channels. The
 * shared Ref.IntRef counters remaining, chunkIndex, progress and writtenSamples are read and
 * advanced here. The interpreter and GPU delegate live for the whole loop.
 */
package app.player

import android.util.Log
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.NoSuchElementException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.math3.complex.Complex
import org.apache.commons.math3.linear.Array2DRowFieldMatrix
import org.apache.commons.math3.linear.Array2DRowRealMatrix
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class GetStemsCoroutine(
    private val viewModel: PlayerViewModel,
    private val modelBuffer: MappedByteBuffer,
    private val remaining: Ref.IntRef,
    private val totalSamples: Int,
    private val numSamples: Int,
    private val chunkIndex: Ref.IntRef,
    private val channelMode: Int,
    private val progress: Ref.IntRef,
    private val stft: Stft,
    private val leftMix: Array2DRowFieldMatrix<Complex>,
    private val leftMagnitude: Array2DRowRealMatrix,
    private val rightMix: Array2DRowFieldMatrix<Complex>,
    private val rightMagnitude: Array2DRowRealMatrix,
    private val vocalsFloats: FloatArray,
    private val backingFloats: FloatArray,
    private val leftVocals: Array2DRowFieldMatrix<Complex>,
    private val leftBacking: Array2DRowFieldMatrix<Complex>,
    private val rightVocals: Array2DRowFieldMatrix<Complex>,
    private val rightBacking: Array2DRowFieldMatrix<Complex>,
    private val vocalsLeft: DoubleArray,
    private val vocalsRight: DoubleArray,
    private val backingLeft: DoubleArray,
    private val backingRight: DoubleArray,
    private val vocalsFile: FileChannel,
    private val backingFile: FileChannel,
    private val writtenSamples: Ref.IntRef,
    private val startTime: Long
) : suspend CoroutineScope.() -> Int {

    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    /**
     * Returns the Int that Log.i returns, not a sample count.
     */
    fun invokeSuspend(): Int {
        val outputs = mutableMapOf<Int, ByteBuffer?>()
        // A read-only duplicate gets its own position, so the interpreter does not move the shared
        // mapped model buffer.
        val modelInputBuffer = modelBuffer.asReadOnlyBuffer()
        val delegate = GpuDelegate()
        val options = Interpreter.Options().addDelegate(delegate)
        // Fall back to an interpreter without the GPU delegate when it is rejected.
        val interpreter: Interpreter = try {
            Interpreter(modelInputBuffer, options)
        } catch (exception: IllegalArgumentException) {
            exception.message
            Interpreter(modelInputBuffer)
        }
        // The input buffer is sized from input tensor 0's shape and type. Both output buffers take
        // output tensor 0's shape, and map keys 0 and 1 select which model output fills each one.
        val inputBuffer = TensorBuffer.createFixedSize(
            interpreter.getInputTensor(0).shape(),
            interpreter.getInputTensor(0).dataType()
        ).buffer
        val outputShape = interpreter.getOutputTensor(0).shape()
        val outputType = interpreter.getOutputTensor(0).dataType()
        val outputBuffer = TensorBuffer.createFixedSize(outputShape, outputType).buffer
        val outputTensorBuffer = TensorBuffer.createFixedSize(outputShape, outputType)

        outputs[0] = outputBuffer
        outputs[1] = outputTensorBuffer.buffer
        while (true) {
            // Worked example: with totalSamples 1,000,000 and remaining 250,000, this posts 100 -
            // 25 = 75. The value is posted at the start of each pass.
            viewModel.separationProgress.postValue(
                100 - ((remaining.element.toFloat() / totalSamples * 100.0f).toInt())
            )
            val timings = arrayListOf(System.currentTimeMillis())

            // Every block but the last holds numSamples - 8192 source samples, so the padded input
            // is numSamples long. For example, numSamples 100,000 gives 91,808 per block, and
            // chunkIndex 2 starts at sample 183,616. The offset is taken before clamping, so the
            // short last block follows straight on from the full ones.
            var inputSourceBlockSize = numSamples - 8192
            val modelInputOffset = chunkIndex.element * inputSourceBlockSize

            // The last block shrinks to what is left. If remaining is already 0, one pass still
            // runs with an empty block.
            if (remaining.element < inputSourceBlockSize) {
                inputSourceBlockSize = remaining.element
            }

            // The block is padded with 4096 samples of silence on each side.
            val modelInputSize = inputSourceBlockSize + 8192
            val leftInput = DoubleArray(modelInputSize)
            val rightInput = DoubleArray(modelInputSize)

            when (channelMode) {
                1 -> {
                    for (i in 0 until inputSourceBlockSize) {
                        // Mono frames are 2 bytes, so sample n sits at byte n*2. Each sample is
                        // byte-swapped and scaled by 1/32768 into [-1, 1), then copied to both
                        // channels.
                        val sample = PlayerUtils.swapBytes(viewModel.waveBuffer.getShort((modelInputOffset + i) * 2))
                        leftInput[i + 4096] = sample / 32768.0
                        rightInput[i + 4096] = leftInput[i + 4096]
                    }
                }
                2 -> {
                    for (i in 0 until inputSourceBlockSize) {
                        // Stereo frames are 4 bytes, with left at +0 and right at +2. For any
                        // other channelMode, the input stays all silence.
                        val leftSample = PlayerUtils.swapBytes(viewModel.waveBuffer.getShort((modelInputOffset + i) * 4))
                        val rightSample = PlayerUtils.swapBytes(viewModel.waveBuffer.getShort((modelInputOffset + i) * 4 + 2))
                        leftInput[i + 4096] = leftSample / 32768.0
                        rightInput[i + 4096] = rightSample / 32768.0
                    }
                }
            }

            progress.element = progress.element + inputSourceBlockSize
            // Each channel goes through the same forward/inverse pair. The matrices passed to
            // inverse are read afterwards as the model input and the mix to mask.
            val leftSpectrum = stft.forward(leftInput, 4096, 1024, 512).spectrum
            timings.add(System.currentTimeMillis())
            stft.inverse(leftSpectrum, 4096, 1024, leftMix, leftMagnitude, 1024)
            timings.add(System.currentTimeMillis())

            val rightSpectrum = stft.forward(rightInput, 4096, 1024, 512).spectrum
            timings.add(System.currentTimeMillis())
            stft.inverse(rightSpectrum, 4096, 1024, rightMix, rightMagnitude, 1024)
            timings.add(System.currentTimeMillis())

            val outW = leftMagnitude.rowDimension
            val outH = leftMagnitude.columnDimension

            val inputFloatBuffer = inputBuffer.asFloatBuffer()

            val shape = interpreter.getInputTensor(0).shape()
            if (shape.isEmpty()) {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }
            // The element count is the product of all input dimensions; for example, shape [1, 4,
            // 3, 2] gives 24.
            var shapeSize = shape[0]
            val shapeSizeEnd = shape.size - 1
            if (1 <= shapeSizeEnd) {
                var shapeIndex = 1
                while (true) {
                    shapeSize *= shape[shapeIndex]
                    if (shapeIndex == shapeSizeEnd) {
                        break
                    }
                    shapeIndex++
                }
            }
            // Interleave both channels into the model input.
            if (shapeSize == outH * outW * 2) {
                val buffer = FloatArray(shapeSize)
                for (x in 0 until outW) {
                    for (y in 0 until outH) {
                        buffer[y * 2 + x * 2 * outH] = leftMagnitude.getEntry(x, y).toFloat()
                        buffer[y * 2 + x * 2 * outH + 1] = rightMagnitude.getEntry(x, y).toFloat()
                    }
                }
                // The float view shares bytes with inputBuffer. Rewinding first makes the put
                // start at element 0.
                inputFloatBuffer.rewind()
                inputFloatBuffer.put(FloatBuffer.wrap(buffer))
            }

            timings.add(System.currentTimeMillis())

            // All buffers go back to position 0 so the interpreter reads and writes them from the
            // start.
            inputBuffer.rewind()
            outputs[0]?.rewind()
            outputs[1]?.rewind()

            interpreter.runForMultipleInputsOutputs(arrayOf(inputBuffer), outputs)
            timings.add(System.currentTimeMillis())
            // Rewinding again after the run lets the float views below read each output from its
            // first element.
            outputs[0]?.rewind()
            outputs[1]?.rewind()

            // end inference

            outputs[0]?.asFloatBuffer()?.get(vocalsFloats)
            // get fills the whole destination array and throws if the output holds fewer floats
            // than the array's length.
            outputs[1]?.asFloatBuffer()?.get(backingFloats)
            timings.add(System.currentTimeMillis())
            // Each model output is split into left and right channel data.
            val vocalsOutput = PlayerUtils.splitChannels(vocalsFloats, 1024, 512, 2047)
            val backingOutput = PlayerUtils.splitChannels(backingFloats, 1024, 512, 2047)
            timings.add(System.currentTimeMillis())
            // The masks are applied to each channel's mix spectrum, filling that channel's vocals
            // and backing matrices.
            PlayerUtils.applyMasks(vocalsOutput.left, backingOutput.left, leftMix, leftVocals, leftBacking, 1024)
            PlayerUtils.applyMasks(vocalsOutput.right, backingOutput.right, rightMix, rightVocals, rightBacking, 1024)
            timings.add(System.currentTimeMillis())
            stft.window(leftVocals, 1024, vocalsLeft, 1024)
            stft.window(rightVocals, 1024, vocalsRight, 1024)
            stft.window(leftBacking, 1024, backingLeft, 1024)
            stft.window(rightBacking, 1024, backingRight, 1024)
            timings.add(System.currentTimeMillis())

            // write to file
            val outputEnd = inputSourceBlockSize + 4096
            // Slicing from 4096 to blockSize + 4096 drops the silent padding. For example, a
            // 91,808-sample block keeps samples 4096 to 95,903 of each channel.
            val vocalsPcm = PlayerUtils.toPcm16(
                PlayerUtils.slice(vocalsLeft, 4096 until outputEnd),
                PlayerUtils.slice(vocalsRight, 4096 until outputEnd)
            )
            val backingPcm = PlayerUtils.toPcm16(
                PlayerUtils.slice(backingLeft, 4096 until outputEnd),
                PlayerUtils.slice(backingRight, 4096 until outputEnd)
            )
            timings.add(System.currentTimeMillis())
            val times = timings
            for (i in 0 until times.size - 1) {
                val elapsed = times[i + 1] - times[i]
            }
            if (times.isEmpty()) {
                throw NoSuchElementException("List is empty.")
            }
            val endTime = times[times.size - 1]
            val start = times[0]
            // Each write lands at the channel's current position, so chunks are appended in
            // processing order.
            vocalsFile.write(vocalsPcm)
            backingFile.write(backingPcm)

            // Each PCM frame is 4 bytes (two 16-bit channels), so capacity / 4 counts the frames
            // written.
            writtenSamples.element = writtenSamples.element + (vocalsPcm.capacity() / 4)
            chunkIndex.element = chunkIndex.element + 1
            remaining.element = remaining.element - inputSourceBlockSize
            // The loop ends only once every source sample has been consumed.
            if (remaining.element <= 0) {
                break
            }
        }
        // The interpreter and then the GPU delegate are released only after the last inference.
        interpreter.close()
        delegate.close()
        val endTime = System.currentTimeMillis()
        // Progress is reset to 0 when separation finishes.
        viewModel.separationProgress.postValue(0)
        val trackLength = progress.element
        val outputLength = writtenSamples.element

        val x = Log.i("PlayerViewModel", "total time is ${endTime - startTime}")
        return x
    }
}
