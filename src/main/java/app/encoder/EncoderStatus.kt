package app.encoder

/** Outcome of encoding an extracted WAV to M4A. */
enum class EncoderStatus { ENCODERSTATUSORIGINALFILENOTFOUND, ENCODERSTATUSENCODERERROR, ENCODERSTATUSSUCCESS }
