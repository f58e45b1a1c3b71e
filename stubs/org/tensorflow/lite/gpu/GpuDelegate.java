// Stand-in for the TensorFlow Lite GPU delegate, whose native code is built for Android devices only: it holds nothing to release.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {
    public void close() {
    }
}
