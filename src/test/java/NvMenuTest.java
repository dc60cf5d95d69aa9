/*
 * Drives the main menu with key taps. Controls and Credits open and Fire returns from them. Resume
 * is passed over before a game and reopens the game after one, and Quit ends the MIDlet. The tests
 * share one MIDlet, and the second leaves a game running for the third.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/* In name order: Quit, last, ends the MIDlet */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NvMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu("Ann");
    }

    private static int selected() throws Exception
    {
        // The menu's selected row, read by reflection from the canvas's menu.
        return ((Integer) Phone.get(Phone.get("m_menu"), "m_iSelected")).intValue();
    }

    @Test
    public void controlsAndCreditsOpenAndFireReturns() throws Exception
    {
        Phone.choose(3);
        Phone.waitForState("GS_GAME_CONTROLS");
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.waitForState("GS_MENU");
        Phone.choose(5);
        Phone.waitForState("GS_CREDITS");
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.waitForState("GS_MENU");
    }

    @Test
    public void newGameThenResumeFromTheStarMenu() throws Exception
    {
        // before any game Resume is passed over, both ways
        assertEquals(1, selected());
        Phone.tap(Phone.key(Canvas.UP));
        // Of seven items, Up from 1 wraps past the disabled 0 to 6, and Down from 6 wraps to 0 and
        // on to 1.
        assertEquals(6, selected());
        Phone.tap(Phone.key(Canvas.DOWN));
        assertEquals(1, selected());

        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.waitForState("GS_LEVEL");
        assertEquals(1, ((Integer) Phone.get("m_iLevel")).intValue());
        Phone.waitForState("GS_PLAY");

        // * opens the menu on Resume; Down held from the game does not move it
        Object piece = ((Object[]) Phone.get("m_sptCurrentBlock"))[0];
        // Down stays pressed across the switch to the menu and is released only once the menu is
        // shown.
        Phone.access().keyPressed(Phone.key(Canvas.DOWN));
        Phone.tap(Canvas.KEY_STAR);
        Phone.waitForState("GS_MENU");
        Phone.access().keyReleased(Phone.key(Canvas.DOWN));
        Phone.frames();
        assertEquals(0, selected());
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.waitForState("GS_PLAY");
        // The same game goes on: the falling piece is the same object.
        assertSame(piece, ((Object[]) Phone.get("m_sptCurrentBlock"))[0]);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception
    {
        Phone.tap(Canvas.KEY_STAR);
        Phone.waitForState("GS_MENU");
        // From Resume, six Down taps reach Quit.
        Phone.choose(6);
        Phone.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertTrue(Phone.midlet.m_bNeedExit);
        assertNull(Phone.get("m_animationThread"));
    }
}
