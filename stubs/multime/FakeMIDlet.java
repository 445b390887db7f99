/*
 * Stand-in for the MultiME bundler's MIDlet base class: it is a plain MIDlet here, so the host starts each
 * bundled MIDlet directly by its class name.
 */
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
