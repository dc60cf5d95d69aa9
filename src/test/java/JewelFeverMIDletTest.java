/*
 * Starts the MIDlet and polls the canvas state every 5 ms, recording each opening state once in
 * the order seen, then checks that the title's start prompt blinks.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JewelFeverMIDletTest
{
    @Test
    public void startRunsFromTheLogosToTheBlinkingTitle() throws Exception
    {
        Phone.start();
        String strSeen = "";
        String[] states = {"GS_XING", "GS_LOGO", "GS_PRESENT", "GS_TITLE"};
        // A 10 s deadline ends the loop if the title never comes, and the wait below then fails.
        long lEnd = System.currentTimeMillis() + 10000;
        while (!Phone.isState("GS_TITLE") && System.currentTimeMillis() < lEnd) {
            for (int i = 0; i < states.length; i++)
                if (Phone.isState(states[i]) && !strSeen.endsWith(states[i]))
                    strSeen += " " + states[i];
            Thread.sleep(5);
        }
        Phone.waitForState("GS_TITLE");
        assertEquals(" GS_XING GS_LOGO GS_PRESENT", strSeen);
        assertEquals(Phone.canvas, Phone.display.getCurrent());

        // the start prompt blinks
        boolean bShown = ((Boolean) Phone.get("m_bBlinkShow")).booleanValue();
        // It turns off, then on again, so the prompt keeps toggling.
        Phone.waitFor("the prompt to blink", () -> !Phone.get("m_bBlinkShow").equals(bShown));
        Phone.waitFor("the prompt to blink back", () -> Phone.get("m_bBlinkShow").equals(bShown));
    }
}
