/*
 * Stand-in for the MultiME bundler's key interface: canvases pass their keys through MultiME.globalKey*,
 * which hands them back here.
 */
package multime.misc;

public interface PublicKeys {

    void __keyPressed(int keyCode);

    void __keyRepeated(int keyCode);

    void __keyReleased(int keyCode);
}
