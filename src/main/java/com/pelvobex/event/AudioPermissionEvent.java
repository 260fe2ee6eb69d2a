/*
 * Holds one flag set at construction: true when recording audio was allowed.
 */
package com.pelvobex.event;

/**
 * The user's answer on recording audio.
 */
public class AudioPermissionEvent {

    private final boolean audioPermission;

    public AudioPermissionEvent(boolean audioPermission) {
        this.audioPermission = audioPermission;
    }

    public boolean isAudioPermission() {
        return audioPermission;
    }
}
