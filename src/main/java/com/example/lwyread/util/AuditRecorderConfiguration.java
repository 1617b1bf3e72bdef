/*
 * Immutable recorder settings built through Builder; a Builder left untouched yields uncompressed
 * false, so ExtAudioRecorder records AMR.
 */
package com.example.lwyread.util;

/**
 * ExtAudioRecorder 的录音参数
 */
public class AuditRecorderConfiguration {
    /**
     * true 录成不压缩的 WAV(AudioRecord), false 录成 AMR(MediaRecorder)
     */
    final boolean uncompressed;

    private AuditRecorderConfiguration(Builder builder) {
        uncompressed = builder.uncompressed;
    }

    public static class Builder {
        private boolean uncompressed;

        public Builder uncompressed(boolean uncompressed) {
            this.uncompressed = uncompressed;
            return this;
        }

        /**
         * Copies the Builder's current flag, so one Builder can produce several configurations.
         */
        public AuditRecorderConfiguration builder() {
            return new AuditRecorderConfiguration(this);
        }
    }
}
