/*
 * Starts the unnamed.Main MIDlet through the Phone harness and checks its single Form titled "Auto
 * Heap". The Form holds a period field with a start value of "10", followed by three memory lines.
 * The commands rewrite those lines in place and keep the same Form current, and Exit stores the
 * period for the next start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class MainTest {

    /**
     * Text of the item at index i, which must be a StringItem.
     */
    private static String line(Form f, int i) {
        return ((StringItem) f.get(i)).getText();
    }

    @Before
    public void freshPhone() {
        Phone.wipe();
    }

    @Test
    public void startsWithPeriodAndMemoryLines() {
        Phone.start("unnamed.Main");
        Form f = (Form) Phone.current();
        assertEquals("Auto Heap", f.getTitle());
        assertEquals("10", ((TextField) f.get(0)).getString());
        assertTrue(line(f, 1).startsWith("Всего: "));
        assertTrue(line(f, 2).startsWith("Свободно: "));
        assertTrue(line(f, 3).startsWith("Выделено: "));
    }

    @Test
    public void cleanAllocateAndMinimiseKeepTheForm() {
        Phone.start("unnamed.Main");
        Form f = (Form) Phone.current();
        f.set(1, new StringItem(null, "stale"));
        Phone.command("Очистка");
        assertTrue(line(f, 1).startsWith("Всего: "));
        f.set(1, new StringItem(null, "stale"));
        Phone.command("Выделить");
        assertTrue(line(f, 1).startsWith("Всего: "));
        Phone.command("Свернуть");
        assertSame(f, Phone.current());
    }

    @Test
    public void exitKeepsThePeriodForTheNextStart() {
        Phone.start("unnamed.Main");
        Form f = (Form) Phone.current();
        ((TextField) f.get(0)).setString("25");
        Phone.command("Выход");
        // On the second start the field is blanked and Exit still destroys the MIDlet; the third
        // start shows 25, so the empty value was not stored.
        MIDlet m = Phone.start("unnamed.Main");
        ((TextField) ((Form) Phone.current()).get(0)).setString("");
        Phone.command("Выход"); // an empty period ends the MIDlet too, and the stored one stays
        assertTrue(Phone.destroyed(m));
        Phone.start("unnamed.Main");
        assertEquals("25", ((TextField) ((Form) Phone.current()).get(0)).getString());
    }
}
