import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* The main menu: its items in a column centred in a rectangle */
public class NvMenu
{
    /* The first item, Resume, can be chosen only while this is set */
    public boolean m_bEnabledFirstItem = true;

    private String[] m_strItems;
    private int m_iNumItems;
    private NvRectangle m_rect;
    private Font m_font;
    private int m_iSelected = 0;

    // Up or Down has moved the selection and is not released yet
    private boolean m_bUpDone = false;
    private boolean m_bDownDone = false;

    public NvMenu(String[] strItems, int iNumItems, NvRectangle rect, Font font)
    {
        m_strItems = strItems;
        m_iNumItems = iNumItems;
        m_rect = rect;
        m_font = font;
    }

    /* Select the first enabled item */
    public void reset()
    {
        m_iSelected = m_bEnabledFirstItem ? 0 : 1;
        // Up or Down still held from an earlier screen must be released first
        m_bUpDone = true;
        m_bDownDone = true;
    }

    /* Up and Down move the selection once per press, the release of Fire chooses the item */
    public void ProcessInput(JewelFeverCanvas canvas)
    {
        if (canvas.m_pressedKeys[JewelFeverCanvas.VK_UP]) {
            if (!m_bUpDone) moveSelection(-1);
            m_bUpDone = true;
        } else m_bUpDone = false;

        if (canvas.m_pressedKeys[JewelFeverCanvas.VK_DOWN]) {
            if (!m_bDownDone) moveSelection(1);
            m_bDownDone = true;
        } else m_bDownDone = false;

        if (canvas.m_releasedKeys[JewelFeverCanvas.VK_FIRE]) {
            canvas.m_releasedKeys[JewelFeverCanvas.VK_FIRE] = false;
            canvas.menuDone(m_iSelected);
        }
    }

    /* Move the selection by iStep, wrapping around and passing over a disabled Resume */
    private void moveSelection(int iStep)
    {
        do {
            m_iSelected = (m_iSelected + iStep + m_iNumItems) % m_iNumItems;
        } while (m_iSelected == 0 && !m_bEnabledFirstItem);
    }

    public void render(Graphics g)
    {
        int iLineH = m_font.getHeight() + 2;
        int y = m_rect.top + (m_rect.bottom - m_rect.top - iLineH*m_iNumItems)/2;
        g.setFont(m_font);
        for (int i = 0; i < m_iNumItems; i++) {
            int x = m_rect.left + (m_rect.right - m_rect.left - m_font.stringWidth(m_strItems[i]))/2;
            // the selected item stands on a bar
            if (i == m_iSelected) {
                g.setColor(128, 64, 0);
                g.fillRect(m_rect.left, y, m_rect.right - m_rect.left, iLineH);
            }
            // the dark copy, then the front copy one pixel down and right
            g.setColor(64, 32, 0);
            g.drawString(m_strItems[i], x, y, Graphics.TOP | Graphics.LEFT);
            if (i == 0 && !m_bEnabledFirstItem) g.setColor(128, 128, 128);
            else g.setColor(255, 128, 0);
            g.drawString(m_strItems[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            y += iLineH;
        }
    }
}
