// Stand-in for the TensorFlow Lite runtime, whose native code is built for Android devices only: a hardware delegate.
package org.tensorflow.lite;

public interface Delegate {
}
