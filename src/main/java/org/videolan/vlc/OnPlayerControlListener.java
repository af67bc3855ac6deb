/*
 * Callbacks a player control fires for play/pause, seeking by direction or to a time, and showing
 * an info string.
 */
package org.videolan.vlc;

    public interface OnPlayerControlListener {
        public void onPlayPause();
        public long onWheelStart();
        public void onSeek(int direction);
        public void onSeekTo(long time);
        public void onShowInfo(String val);
    }
