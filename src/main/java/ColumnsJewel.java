import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A jewel of the falling columns: one square cell of the jewel sheet.
 * The sheet is one row of cells, the cell's column is the jewel's
 * color and the last column is the bomb.
 */
public class ColumnsJewel extends NvSprite
{
    // a vanishing jewel blinks this long, in steps of BLINK_TIME, before it is removed
    private static final long VANISH_TIME = 500;
    private static final long BLINK_TIME = 100;

    private boolean m_bVanished = false;
    private boolean m_bVanishedCompleted = false;
    private long m_lVanishTick = 0;

    public ColumnsJewel(JewelFeverCanvas pCanvas, Image jewelsImage)
    {
        super(pCanvas, jewelsImage, jewelsImage.getWidth()/jewelsImage.getHeight(), 0);
        // every move is one cell
        setVelocity(getWidth(), getHeight());
        // any color but the bomb
        setColor(pCanvas.getRand(getNumCellColumns()-1));
        // hidden until it enters the arena
        setVisible(false);
    }

    /* The color is the column of the jewel's cell */
    public int getColor()
    {
        return getFrame();
    }
    public void setColor(int iColor)
    {
        setFrame(iColor);
    }

    /* The number of cells in the sheet, the bomb included */
    public int getNumCellColumns()
    {
        return getNumFrames();
    }

    public boolean isBomb()
    {
        return getColor() == getNumCellColumns()-1;
    }

    public int getXVelocity()
    {
        return getVX();
    }
    public int getYVelocity()
    {
        return getVY();
    }

    /* A vanished jewel blinks, then reports isVanishedCompleted */
    public void setVanished(boolean bVanished)
    {
        m_bVanished = bVanished;
        m_bVanishedCompleted = false;
        m_lVanishTick = 0;
    }
    public boolean isVanished()
    {
        return m_bVanished;
    }
    public boolean isVanishedCompleted()
    {
        return m_bVanishedCompleted;
    }

    /* lTick is the time in milliseconds since the last update */
    public void update(long lTick)
    {
        if (!m_bVanished) return;
        m_lVanishTick += lTick;
        if (m_lVanishTick >= VANISH_TIME)
            m_bVanishedCompleted = true;
    }

    /* A vanishing jewel is drawn in every other blink step */
    public void render(Graphics g)
    {
        if (m_bVanished && (m_lVanishTick/BLINK_TIME)%2 == 1) return;
        super.render(g);
    }
}
