/*
 * Limits the listing to folders and to files whose names end in one of three audio extensions.
 */
package com.evvirio.widget;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

/**
 * File picker of the music page: lists the folders and the audio files of the start folder.
 */
public class MediaFilePickerActivity extends FilePickerActivity {
    private static final String[] audioExtensions = {".MP3", ".WAV", ".M4A"};

    @Override
    protected boolean isAccepted(File file) {
        if (file.isDirectory()) {
            return true;
        }
        for (String extension : audioExtensions) {
            // Upper-casing the name makes the match ignore case, so song.mp3 and SONG.Mp3 both
            // pass.
            if (file.getName().toUpperCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
