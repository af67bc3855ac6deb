/*
 * Holds constant keys for a shared-preferences store named by NAME, plus a log tag and a result
 * code; the class has no behavior of its own.
 */
package org.videolan.vlc;

public class PreferencesActivity {
        public final static String
                TAG = "VLC/PreferencesActivity";

        public final static String NAME = "VlcSharedPreferences";

        // Settings
        public final static String
                LAST_MEDIA = "LastMedia",
                VIDEO_RESUME_TIME = "VideoResumeTime";
        public static final String VIDEO_SUBTITLE_FILES              = "VideoSubtitleFiles";

        // Result
        public final static int

                RESULT_RESCAN              = 2;
    }
