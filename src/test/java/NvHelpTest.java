/*
 * Opens How to play from the menu and checks the alert's title, text and endless timeout, then
 * checks that its command returns to the menu on the canvas.
 */
import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NvHelpTest
{
    @Test
    public void howToPlayShowsTheInstructionsUntilDismissed() throws Exception
    {
        Phone.startToMenu("Ann");
        // Item 4 of the menu is How to play.
        Phone.choose(4);
        Phone.waitFor("the instructions", () -> Phone.display.getCurrent() instanceof Alert);
        Alert alert = (Alert) Phone.display.getCurrent();
        assertEquals(TextResources.getString(TextResources.TEXTID_HOWTOPLAY), alert.getTitle());
        assertEquals(TextResources.getString(TextResources.TEXTID_INSTRUCTION), alert.getString());
        assertEquals(Alert.FOREVER, alert.getTimeout());

        // The alert's only command dismisses it.
        Phone.pressCommand();
        Phone.waitFor("the canvas", () -> Phone.display.getCurrent() == Phone.canvas);
        Phone.waitForState("GS_MENU");
    }
}
