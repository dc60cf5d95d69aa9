import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/* The six best scores, best first, with the names of their players.
 * The table is one record of a record store, so it is kept across runs.
 */
public class NvHighScores
{
    private static final String RECORD_STORE_NAME = "JewelFeverScores";
    private static final int NUM_ROWS = 6;

    private NvProfile m_profile;
    private int m_iWidth;
    private int m_iHeight;
    private Font m_font;

    private String[] m_strNames = new String[NUM_ROWS];
    private int[] m_iScores = new int[NUM_ROWS];
    // the row that the last update put its score in, or -1
    private int m_iRank = -1;

    public NvHighScores(NvProfile profile, int iWidth, int iHeight, Font font)
    {
        m_profile = profile;
        m_iWidth = iWidth;
        m_iHeight = iHeight;
        m_font = font;
        for (int i = 0; i < NUM_ROWS; i++)
            m_strNames[i] = "";
        load();
    }

    private void load()
    {
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < NUM_ROWS; i++) {
                    m_strNames[i] = in.readUTF();
                    m_iScores[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save()
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < NUM_ROWS; i++) {
                out.writeUTF(m_strNames[i]);
                out.writeInt(m_iScores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Put the player's score at its rank. A player keeps one row, with the better score. */
    public void update(int iScore)
    {
        m_iRank = -1;
        if (iScore <= 0) return;
        String strName = m_profile.getName();
        // the row to give up: the player's own, or else the last one
        int iFree = 0;
        while (iFree < NUM_ROWS-1 && !strName.equals(m_strNames[iFree]))
            iFree++;
        if (strName.equals(m_strNames[iFree]) && m_iScores[iFree] >= iScore) return;
        int iRank = 0;
        while (iRank <= iFree && m_iScores[iRank] >= iScore)
            iRank++;
        if (iRank > iFree) return;
        for (int i = iFree; i > iRank; i--) {
            m_strNames[i] = m_strNames[i-1];
            m_iScores[i] = m_iScores[i-1];
        }
        m_strNames[iRank] = strName;
        m_iScores[iRank] = iScore;
        m_iRank = iRank;
    }

    /* The row of the last update's score, or -1 when it took none */
    public int isTopSix()
    {
        return m_iRank;
    }

    public void render(Graphics g)
    {
        int iLineH = m_font.getHeight() + 2;
        int y = (m_iHeight - iLineH*(NUM_ROWS+2))/2;
        renderCenteredText(g, TextResources.getString(TextResources.TEXTID_HIGHSCORES), y);
        y += iLineH;
        for (int i = 0; i < NUM_ROWS; i++) {
            y += iLineH;
            renderCenteredText(g, (i+1) + ". " + m_strNames[i] + "  " + m_iScores[i], y);
        }
    }

    /* The dark copy, then the orange copy one pixel down and right */
    private void renderCenteredText(Graphics g, String strText, int y)
    {
        int x = (m_iWidth - m_font.stringWidth(strText))/2;
        g.setFont(m_font);
        g.setColor(64, 32, 0);
        g.drawString(strText, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(strText, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
