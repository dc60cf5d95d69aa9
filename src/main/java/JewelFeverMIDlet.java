import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/* The MIDlet that the phone starts: it shows the game canvas and runs it */
public class JewelFeverMIDlet extends MIDlet
{
    /* Set by the menu's Quit; the game loop ends on it */
    public boolean m_bNeedExit = false;

    private JewelFeverCanvas m_canvas = null;

    protected void startApp()
    {
        // a MIDlet resumed after pauseApp keeps the running game
        if (m_canvas == null) {
            Display display = Display.getDisplay(this);
            m_canvas = new JewelFeverCanvas(this, display);
            display.setCurrent(m_canvas);
            m_canvas.start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean bUnconditional)
    {
        if (m_canvas != null) m_canvas.stop();
    }

    /* Called by the game loop when it ends */
    public void exitRequested()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    /* Load the PNG image of that name from the root of the jar */
    public static Image loadImage(String strName)
    {
        try {
            return Image.createImage("/" + strName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
