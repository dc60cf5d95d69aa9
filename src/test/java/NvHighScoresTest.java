/*
 * Checks the high-score table in play, where a game over with points shows it and one without goes
 * to the menu. It also fills a table directly and reads it back from the record store.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NvHighScoresTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu("Ann");
    }

    /**
     * Ends a new game with the given score by filling the spawn column.
     */
    private static void gameOverWith(int iScore) throws Exception
    {
        Phone.newGame();
        // Fire rotates the piece, and its release must not pass the next screen
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.set("m_iscore", Integer.valueOf(iScore));
        Phone.blockTheSpawnColumn();
        Phone.waitForState("GS_GAMEOVER");
    }

    @Test
    public void aGameWithPointsEndsOnTheHighScores() throws Exception
    {
        gameOverWith(12);
        Phone.waitForState("GS_HIGHSCORES");
        assertTrue(Phone.isState("GS_HIGHSCORES"));
        NvHighScores scores = (NvHighScores) Phone.get("m_highScores");
        assertEquals(0, scores.isTopSix());
        assertEquals("Ann", ((String[]) Phone.get(scores, "m_strNames"))[0]);
        assertEquals(12, ((int[]) Phone.get(scores, "m_iScores"))[0]);
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.waitForState("GS_MENU");

        // the menu shows the same table
        Phone.choose(2);
        Phone.waitForState("GS_HIGHSCORES");
    }

    @Test
    public void aGameWithoutPointsEndsOnTheMenu() throws Exception
    {
        // With a score of 0 the table is skipped.
        gameOverWith(0);
        Phone.waitForState("GS_MENU");
    }

    /**
     * Enters the name through the form's text field and OK handler, so the profile reports it,
     * then records the score and checks the row it got.
     */
    private static void update(NvHighScores scores, NvProfile profile, String strName, int iScore, int iRank)
    {
        ((TextField) profile.get(0)).setString(strName);
        profile.commandAction(null, profile);
        scores.update(iScore);
        assertEquals(iRank, scores.isTopSix());
    }

    @Test
    public void aPlayerKeepsOneRowAndANewTableReadsTheSavedOne() throws Exception
    {
        NvProfile profile = new NvProfile(Phone.display, Phone.canvas);
        // The font is used only by render, which this test does not call.
        NvHighScores scores = new NvHighScores(profile, 176, 220, null);
        for (int i = 1; i <= 6; i++)
            update(scores, profile, "P" + i, 1000*i, 0);
        // 999 is below all six rows, 0 is no score, and P3's 2500 is below its own 3000, so none
        // of them takes a row.
        update(scores, profile, "Low", 999, -1);
        update(scores, profile, "Low", 0, -1);
        update(scores, profile, "P3", 2500, -1);
        // P3 moves to the top, and the rows above its old row shift down into it.
        update(scores, profile, "P3", 6500, 0);
        // 4500 goes below 5000, the rows under it shift down, and P1's 1000 drops off.
        update(scores, profile, "New", 4500, 3);
        scores.save();

        NvHighScores read = new NvHighScores(profile, 176, 220, null);
        assertArrayEquals(new String[] {"P3", "P6", "P5", "New", "P4", "P2"},
                (String[]) Phone.get(read, "m_strNames"));
        assertArrayEquals(new int[] {6500, 6000, 5000, 4500, 4000, 2000},
                (int[]) Phone.get(read, "m_iScores"));
    }
}
