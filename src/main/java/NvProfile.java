import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/* The form where the player enters the name that the high scores record */
public class NvProfile extends Form implements CommandListener
{
    private static final int MAX_NAME_LENGTH = 10;

    private Display m_display;
    private JewelFeverCanvas m_canvas;
    private TextField m_tfName;
    private String m_strName = "";

    public NvProfile(Display display, JewelFeverCanvas canvas)
    {
        super(null);
        m_display = display;
        m_canvas = canvas;
        m_tfName = new TextField(TextResources.getString(TextResources.TEXTID_ENTERYOURNAME),
                "", MAX_NAME_LENGTH, TextField.ANY);
        append(m_tfName);
        addCommand(new Command(TextResources.getString(TextResources.TEXTID_OK), Command.OK, 1));
        setCommandListener(this);
    }

    public String getName()
    {
        return m_strName;
    }

    /* OK, the only command: with a name, keep it and go on to the menu */
    public void commandAction(Command cmd, Displayable disp)
    {
        String strName = m_tfName.getString().trim();
        if (strName.length() == 0) return;
        m_strName = strName;
        m_display.setCurrent(m_canvas);
        m_canvas.newMenu();
    }
}
