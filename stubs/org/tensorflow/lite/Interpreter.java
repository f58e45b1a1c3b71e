// Stand-in for the TensorFlow Lite runtime, whose native code is built for Android devices only: a plain-Java model that splits its input into two equal halves.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Interpreter {

    public static class Options {
        final List<Delegate> delegates = new ArrayList<>();

        public Options addDelegate(Delegate delegate) {
            delegates.add(delegate);
            return this;
        }
    }

    // Input 0 and outputs 0 and 1 are [512, 1024, 2] float tensors.
    private final Tensor tensor = new Tensor(new int[] {512, 1024, 2}, DataType.FLOAT32);
    private final Tensor[] inputs = {tensor};
    private final Tensor[] outputs = {tensor, tensor};

    /**
     * The model bytes are never read; any buffer gives the same fixed tensors.
     */
    public Interpreter(ByteBuffer model) {
    }

    /** There is no GPU or other hardware here, so no delegate can be applied. */
    public Interpreter(ByteBuffer model, Options options) {
        if (!options.delegates.isEmpty()) throw new IllegalArgumentException("No delegate can be applied here");
    }

    public Tensor getInputTensor(int index) {
        return inputs[index];
    }

    public Tensor getOutputTensor(int index) {
        return outputs[index];
    }

    /** Writes half of each input float into each output, so the two outputs add up to the input. */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, ?> outputs) {
        ByteBuffer input = (ByteBuffer) inputs[0];
        ByteBuffer first = (ByteBuffer) outputs.get(0);
        ByteBuffer second = (ByteBuffer) outputs.get(1);
        int count = 1;
        for (int dimension : tensor.shape()) count *= dimension;
        for (int i = 0; i < count * 4; i += 4) {
            float half = input.getFloat(i) / 2;
            first.putFloat(i, half);
            second.putFloat(i, half);
        }
    }

    /** This model holds no native memory, so closing has nothing to release. */
    public void close() {
    }
}
