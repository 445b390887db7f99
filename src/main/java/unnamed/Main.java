/*
 * Shows the heap's total size, its free size and its growth since start on a form, and runs
 * garbage collection on a timer. initApp opens the record store, reads the period, builds the form
 * and only then starts the thread whose run loop collects, refreshes and sleeps. Commands trigger
 * an immediate collection, a heap-filling allocation burst, minimising, or exit, where destroyApp
 * writes the period back to record 1. The form, firstmem and rs are shared between the UI
 * callbacks and that thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * <p>Использует ф-ции System.gc(); и Runtime.getRuntime().gc();</p>
 * <p>Запись в RMS</p>
 * <p>Показывает выделенную, свободную и суммарную память</p>
 */

public final class Main extends FakeMIDlet implements CommandListener, Runnable {

    private FakeDisplay display;
    /**
     * Total heap at start; the third reading is current total minus this.
     */
    private int firstmem;
    private String period;
    private final Command cmdClear = new Command("Очистка", Command.OK,1);
    private final Command cmdMore = new Command("Выделить", Command.SCREEN,2);
    private final Command cmdMini = new Command("Свернуть", Command.SCREEN,3);
    private final Command cmdExit = new Command("Выход", Command.EXIT,4);
    private RecordStore rs;

    /**
     * Item order is fixed: 0 is the period field and 1 to 3 are the readings; run, refreshData and
     * destroyApp index it directly.
     */
    Form frm = new Form("Auto Heap");

    static {
        MultiME.classLoaded("Main");
    }

    /**
     * Loops for good: any exception, including a non-numeric period, is swallowed, and the next
     * pass then starts without sleeping. A period of 5 sleeps 5000 ms.
     */
    public void run() {
        while (true) {
            try {
                System.gc();
                Runtime.getRuntime().gc();
                refreshData();
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                Thread.currentThread().sleep(1000*Integer.parseInt(((TextField)frm.get(0)).getString()));
            } catch (Exception e) {}
       }
    }

    protected void destroyApp(boolean unconditional) {
        period = ((TextField)frm.get(0)).getString();
        try {
            // Only a period that parses to a nonzero value is stored; 0 or unparsable text leaves
            // record 1 as it was.
            if (Integer.parseInt(period) != 0) {
                rs.setRecord(1, period.getBytes(), 0, period.length());
            }
        } catch (Exception e) {MultiME.out.println(e);}
        try {
            rs.closeRecordStore();
        } catch (Exception e) {MultiME.out.println(e);}
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // display is set only in initApp, so the first start builds everything and later starts
        // only refresh.
        if (display == null) {
            initApp();
        } else {
            refreshData();
        }
    }

    private void initApp() {
        firstmem = (int) Runtime.getRuntime().totalMemory();
         // устанавливаем начальное значение периода вызова
        try {
            rs = MultiME.openRecordStore("[AutoHeap]", true,"Main");
        } catch (Exception e) {MultiME.out.println(e);}
        period = new String("10");
        try {
            // An empty store gets the default as its first record, id 1, which is the id read here
            // and written in destroyApp.
            if (rs.getNumRecords() == 0) {rs.addRecord(period.getBytes(), 0, period.length());}
            period = new String(rs.getRecord(1));
        } catch (Exception e) {MultiME.out.println(e);}

        display = FakeDisplay.getDisplay(this);
        display.setCurrent(frm);
        frm.setCommandListener(this);
        frm.addCommand(cmdClear);
        frm.addCommand(cmdMore);
        frm.addCommand(cmdMini);
        frm.addCommand(cmdExit);
        // Four numeric characters cap the period at 9999 seconds.
        frm.append(new TextField("Период очистки (сек):", period, 4, TextField.NUMERIC));
        // Placeholders at indexes 1 to 3; refreshData replaces them at once.
        frm.append("Всего: "+Long.toString(Runtime.getRuntime().totalMemory())+"\n");
        frm.append("Свободно: "+Long.toString(Runtime.getRuntime().freeMemory()));
        frm.append("Выделено: "+Long.toString(Runtime.getRuntime().totalMemory()-firstmem)+"\n");
        refreshData();
        // Started last, since run reads item 0 of the form.
        new Thread(this).start();
    }

    private void refreshData() {
        frm.set(1, new StringItem(null, "Всего: "+Long.toString(Runtime.getRuntime().totalMemory())+"\n"));
        frm.set(2, new StringItem(null, "Свободно: "+Long.toString(Runtime.getRuntime().freeMemory())+"\n"));
        // Example: total 2000000 and firstmem 1500000 show 500000.
        frm.set(3, new StringItem(null, "Выделено: "+Long.toString(Runtime.getRuntime().totalMemory()-firstmem)+"\n"));
    }

    // Allocates ever larger arrays until the heap runs out
    private void getHEAP() {
        boolean test;
        int[] firstTest; int c=0;
        // Requests grow by 10240 ints per pass and the first OutOfMemoryError ends the loop; each
        // earlier array is unreachable once replaced, e.g. 10240, then 20480, then a failing
        // 30720.
        do {
            test = false;
            c+=10240;
            try {
                firstTest = new int[c];
                test = true;
            } catch (OutOfMemoryError e) {}
        } while (test);
    }

    public void commandAction(Command c, Displayable s) {
        // A true result means the command counts as handled.
        if (MultiME.previewCommandAction(this, c, s)) return;
        if (c == cmdClear) {
            System.gc();
            Runtime.getRuntime().gc();
            refreshData();
        } else if (c == cmdMini) {
            display.setCurrent(null);
        } else if (c == cmdMore) {
            getHEAP();
            System.gc();
            Runtime.getRuntime().gc(); // Вызов утилизатора памяти
            refreshData();
        } else {
            destroyApp(true); // Закрываем
        }
    }

    /**
     * Repeats the static initializer's call.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Main");
    }

    public static void staticSuperCleaningRoutine() {}

}
