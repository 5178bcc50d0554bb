package com.xk72.charles.config;

/**
 * The whole configuration, in sections.
 */
public class CharlesConfiguration {
    private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }
}
