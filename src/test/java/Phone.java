import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/* Starts the game headless in this JVM, as the phone would, and plays it with the phone's keys */
class Phone
{
    static JewelFeverMIDlet midlet;
    static JewelFeverCanvas canvas;
    static Display display;

    static void start() throws Exception
    {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "JewelFeverMIDlet"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof JewelFeverMIDlet);
        midlet = (JewelFeverMIDlet) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        waitFor("the canvas", () -> display.getCurrent() instanceof JewelFeverCanvas);
        canvas = (JewelFeverCanvas) display.getCurrent();
    }

    /* Start, pass the title and enter a name: the game then shows its menu */
    static void startToMenu(String strName) throws Exception
    {
        start();
        waitForState("GS_TITLE");
        tap(Canvas.KEY_NUM5);
        waitFor("the name form", () -> display.getCurrent() instanceof NvProfile);
        enterName(strName);
        waitForState("GS_MENU");
        waitFor("the canvas", () -> display.getCurrent() == canvas);
    }

    static void enterName(String strName)
    {
        ((TextField) ((NvProfile) display.getCurrent()).get(0)).setString(strName);
        pressCommand();
    }

    /* The soft key of the current screen's only command */
    static void pressCommand()
    {
        CommandUI ui = (CommandUI) access().getCurrentUI().getCommandsUI().firstElement();
        access().commandAction(ui.getCommand(), display.getCurrent());
    }

    static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /* Press and release a key, each for long enough that the game loop sees it */
    static void tap(int iKeyCode) throws Exception
    {
        access().keyPressed(iKeyCode);
        frames();
        access().keyReleased(iKeyCode);
        frames();
    }

    /* Wait until the game loop has gone round twice, or has ended; the key events queued
     * before its repaints have then reached the canvas */
    static void frames() throws Exception
    {
        for (int i = 0; i < 2; i++) {
            Object tick = get("m_oldFrameTick");
            waitFor("a frame", () -> !get("m_oldFrameTick").equals(tick) || get("m_animationThread") == null);
        }
    }

    static int key(int iGameAction)
    {
        return canvas.getKeyCode(iGameAction);
    }

    /* From the menu: move the selection down to item iItem and choose it */
    static void choose(int iItem) throws Exception
    {
        for (int i = ((Integer) get(get("m_menu"), "m_iSelected")).intValue(); i < iItem; i++)
            tap(key(Canvas.DOWN));
        tap(key(Canvas.FIRE));
    }

    static boolean isState(String strState) throws Exception
    {
        return canvas.getGameState() == ((Integer) get(strState)).intValue();
    }

    /* Wait for the state, and for the frame after it: a key pressed then is a new press */
    static void waitForState(String strState) throws Exception
    {
        waitFor(strState, () -> isState(strState));
        frames();
    }

    static void waitFor(String strWhat, Callable<Boolean> condition) throws Exception
    {
        long lEnd = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("waited in vain for " + strWhat, System.currentTimeMillis() < lEnd);
            Thread.sleep(10);
        }
    }

    /* From any screen to the menu, then New game, and wait for play; the piece falls only by step() */
    static void newGame() throws Exception
    {
        // the credits of a won game lead to the high scores first
        waitFor("the menu", () -> {
            if (!isState("GS_MENU"))
                tap(isState("GS_HIGHSCORES") || isState("GS_CREDITS") ? key(Canvas.FIRE) : Canvas.KEY_STAR);
            return isState("GS_MENU");
        });
        choose(1);
        waitForState("GS_PLAY");
        synchronized (canvas) {
            set("m_uiOldPlayerDelay", Integer.valueOf(Integer.MAX_VALUE));
            clearField();
        }
    }

    /* One tick of the fall timer, as when its delay has run out */
    static void step() throws Exception
    {
        synchronized (canvas) {
            set("m_lPlayerDelayTick", Long.valueOf(Long.MAX_VALUE/2));
        }
        waitFor("a fall step", () -> ((Long) get("m_lPlayerDelayTick")).longValue() < Long.MAX_VALUE/2);
    }

    static void clearField() throws Exception
    {
        synchronized (canvas) {
            ColumnsJewel[][] field = (ColumnsJewel[][]) get("m_aBlocksData");
            for (int i = 0; i < field.length; i++)
                java.util.Arrays.fill(field[i], null);
        }
    }

    static ColumnsJewel put(int iCol, int iRow, int iColor) throws Exception
    {
        NvRectangle arena = (NvRectangle) get("m_rTetrisArena");
        ColumnsJewel jewel = new ColumnsJewel(canvas, canvas.m_imgJewels);
        jewel.setColor(iColor);
        jewel.setVisible(true);
        jewel.setPosition(arena.left + iCol*17, arena.top + iRow*17);
        synchronized (canvas) {
            canvas.SetBlockData(jewel.getX(), jewel.getY(), jewel);
        }
        return jewel;
    }

    static ColumnsJewel at(int iCol, int iRow) throws Exception
    {
        return ((ColumnsJewel[][]) get("m_aBlocksData"))[iRow][iCol];
    }

    /* The preview gets these colors, top first; the piece made of it enters the field */
    static ColumnsJewel[] nextPiece(int iTop, int iMiddle, int iBottom) throws Exception
    {
        synchronized (canvas) {
            ColumnsJewel[] next = (ColumnsJewel[]) get("m_sptNextBlock");
            next[0].setColor(iTop);
            next[1].setColor(iMiddle);
            next[2].setColor(iBottom);
            set("m_bCreateNewBlocks", Boolean.TRUE);
        }
        step();
        return (ColumnsJewel[]) get("m_sptCurrentBlock");
    }

    /* A piece of these colors moved by the keys to column iCol, falling until it locks */
    static ColumnsJewel[] dropPiece(int iCol, int iTop, int iMiddle, int iBottom) throws Exception
    {
        ColumnsJewel[] piece = nextPiece(iTop, iMiddle, iBottom);
        for (int i = 3; i < iCol; i++)
            tap(key(Canvas.RIGHT));
        for (int i = 3; i > iCol; i--)
            tap(key(Canvas.LEFT));
        while (!((Boolean) get("m_bCreateNewBlocks")).booleanValue())
            step();
        return piece;
    }

    /* With the spawn column full below its top row the next piece cannot enter */
    static void blockTheSpawnColumn() throws Exception
    {
        clearField();
        for (int iRow = 1; iRow < 12; iRow++)
            put(3, iRow, iRow%2);
        nextPiece(2, 3, 4);
        step();
    }

    /* A private field of the canvas, or of another object */
    static Object get(String strField) throws Exception
    {
        return get(canvas, strField);
    }

    static Object get(Object o, String strField) throws Exception
    {
        return field(o, strField).get(o);
    }

    static void set(String strField, Object value) throws Exception
    {
        field(canvas, strField).set(canvas, value);
    }

    private static Field field(Object o, String strField) throws Exception
    {
        Field f = o.getClass().getDeclaredField(strField);
        f.setAccessible(true);
        return f;
    }
}
