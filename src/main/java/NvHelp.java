import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/* The "How to play" screen */
public class NvHelp
{
    /* Show the instructions until the player dismisses them, then the screen shown before */
    public static void showInstructions(Display display)
    {
        Alert alert = new Alert(TextResources.getString(TextResources.TEXTID_HOWTOPLAY),
                TextResources.getString(TextResources.TEXTID_INSTRUCTION), null, null);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, display.getCurrent());
    }
}
