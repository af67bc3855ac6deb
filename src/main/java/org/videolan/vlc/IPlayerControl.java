/*
 * Defines what a player control must support: taking a listener for user actions, and being told
 * whether playback is running and whether the media is seekable.
 */
package org.videolan.vlc;

public interface IPlayerControl {
        public void setOnPlayerControlListener(OnPlayerControlListener onPlayerControlListener);

        public void setState(boolean playing);

        public void setSeekable(boolean seekable);
    }
