/*
 * Opens the name form from the title with the 5 key and checks two things: OK with only spaces
 * keeps the form and the title, and a name is taken and leads to the menu on the canvas.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NvProfileTest
{
    @Test
    public void fireOnTheTitleAsksForANameThatOkTakes() throws Exception
    {
        Phone.start();
        Phone.waitForState("GS_TITLE");
        Phone.tap(Canvas.KEY_NUM5);
        Phone.waitFor("the name form", () -> Phone.display.getCurrent() instanceof NvProfile);
        NvProfile profile = (NvProfile) Phone.display.getCurrent();

        // OK without a name keeps the form
        Phone.enterName("  ");
        // Gives a wrong switch of screen time to show before the check.
        Thread.sleep(300);
        assertEquals(profile, Phone.display.getCurrent());
        assertTrue(Phone.isState("GS_TITLE"));

        Phone.enterName("Ann");
        Phone.waitForState("GS_MENU");
        Phone.waitFor("the canvas", () -> Phone.display.getCurrent() == Phone.canvas);
        assertEquals("Ann", profile.getName());
    }
}
