/*
 * Stand-in for the MMAPI GUIControl interface, which MicroEmulator 2.0.4 lacks: the super-interface of
 * VideoControl, with the member PlaybackCanvas calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    Object initDisplayMode(int mode, Object arg);
}
