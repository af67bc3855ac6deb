/*
 * Callbacks for playback events: giving a title string, starting playback of a URL, stopping, and
 * moving to the previous, to the next, or on shake.
 */
package org.videolan.vlc.interfaces;

public interface PlayBackEventListener {
public String TVETitleData();
public void StartPlayBack(String Url);
public void StopPlayBack();
public void MoveToPre();
public void MoveToNext();
public void ShakeToMove();
}
