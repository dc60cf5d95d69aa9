/*
 * Plays the game through Phone and checks cells, colors, score and state read from the canvas's
 * private fields. Jewels are laid with Phone.put, a piece's colors are set in the preview, and the
 * piece is moved by key taps and single fall steps. The MIDlet is started once for the class, and
 * the @Before step brings every test back to a fresh game.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ColumnsJewelTest
{
    /**
     * Given as the bottom color in the bomb test, where that jewel acts as the bomb.
     */
    private static final int BOMB = 6;

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu("Ann");
    }

    /**
     * Each test gets a new game whose piece moves down only through Phone.step, so positions do
     * not depend on timing.
     */
    @Before
    public void newGame() throws Exception
    {
        Phone.newGame();
    }

    private static int score() throws Exception
    {
        return ((Integer) Phone.get("m_iscore")).intValue();
    }

    /**
     * Vanishing runs over time on the game loop's thread, since a jewel blinks 500 ms before
     * removal, so the score is polled.
     */
    private static void waitForScore(int iScore) throws Exception
    {
        Phone.waitFor("score " + iScore, () -> score() == iScore);
    }

    /**
     * Checks the three jewels top to bottom: each has its color and sits in column iCol, found
     * from its x position.
     */
    private static void assertColumn(ColumnsJewel[] piece, int iCol, int iTop, int iMiddle, int iBottom)
        throws Exception
    {
        int[] colors = {iTop, iMiddle, iBottom};
        for (int i = 0; i < 3; i++) {
            assertEquals(colors[i], piece[i].getColor());
            assertEquals(iCol, Phone.canvas.IndexFromPosX(piece[i].getX()));
        }
    }

    @Test
    public void aPieceMovesRotatesFallsFasterAndLocks() throws Exception
    {
        // A new piece enters in column 3 with only its bottom jewel visible.
        ColumnsJewel[] piece = Phone.nextPiece(0, 1, 2);
        assertColumn(piece, 3, 0, 1, 2);
        assertTrue(piece[2].isVisible());
        assertFalse(piece[1].isVisible());

        // Left and Right move one column and stop at the walls and at jewels
        for (int i = 0; i < 5; i++)
            Phone.tap(Phone.key(Canvas.LEFT));
        // From column 3, three taps reach column 0 and the other two are refused.
        assertColumn(piece, 0, 0, 1, 2);
        for (int i = 0; i < 6; i++)
            Phone.tap(Phone.key(Canvas.RIGHT));
        // Five of the six taps reach column 5, the last of the six columns, and the sixth is
        // refused.
        assertColumn(piece, 5, 0, 1, 2);
        // A jewel in column 4, row 0, beside the piece, blocks the Left move.
        Phone.put(4, 0, 3);
        Phone.tap(Phone.key(Canvas.LEFT));
        assertColumn(piece, 5, 0, 1, 2);
        Phone.clearField();

        // Up and Fire rotate the colors upwards
        Phone.tap(Phone.key(Canvas.UP));
        // Each rotation moves every color up one jewel and the top color to the bottom: (0,1,2)
        // becomes (1,2,0), then (2,0,1).
        assertColumn(piece, 5, 1, 2, 0);
        Phone.tap(Phone.key(Canvas.FIRE));
        assertColumn(piece, 5, 2, 0, 1);

        // Down held quarters the fall delay
        Phone.set("m_uiOldPlayerDelay", Integer.valueOf(4000));
        // The timer starts from zero: with Down held the 4000 delay becomes 1000, so 1.6 s gives
        // one 17-pixel step, one cell, and 1.6 s more without Down gives none.
        Phone.set("m_lPlayerDelayTick", Long.valueOf(0));
        int y = piece[2].getY();
        Phone.access().keyPressed(Phone.key(Canvas.DOWN));
        Thread.sleep(1600);
        Phone.access().keyReleased(Phone.key(Canvas.DOWN));
        Phone.frames();
        assertEquals(y + 17, piece[2].getY());
        Thread.sleep(1600);
        assertEquals(y + 17, piece[2].getY());
        // Stops the timed fall again, so only step() moves the piece.
        Phone.set("m_uiOldPlayerDelay", Integer.valueOf(Integer.MAX_VALUE));

        // it locks on the floor, and the next piece on it
        while (!((Boolean) Phone.get("m_bCreateNewBlocks")).booleanValue())
            Phone.step();
        // Of rows 0 to 11, the piece rests in rows 9 to 11 and the next one on it in rows 6 to 8.
        for (int i = 0; i < 3; i++)
            assertSame(piece[i], Phone.at(5, 9 + i));
        ColumnsJewel[] next = Phone.dropPiece(5, 3, 4, 5);
        for (int i = 0; i < 3; i++)
            assertSame(next[i], Phone.at(5, 6 + i));
    }

    @Test
    public void threeInARowAColumnOrADiagonalVanishAndScore() throws Exception
    {
        // a row on the floor; the jewels above the gap drop
        Phone.put(0, 11, 0);
        Phone.put(1, 11, 0);
        // The piece's bottom jewel, color 0, completes row 11; at one point per vanished jewel
        // that makes 3.
        ColumnsJewel[] piece = Phone.dropPiece(2, 1, 2, 0);
        waitForScore(3);
        assertNull(Phone.at(0, 11));
        assertNull(Phone.at(1, 11));
        assertSame(piece[1], Phone.at(2, 11));
        assertSame(piece[0], Phone.at(2, 10));

        // a column
        Phone.clearField();
        Phone.put(0, 11, 0);
        // Bottom to top, column 0 holds 0, 0, 0, 1: the three 0s vanish and the 1 falls to row 11.
        piece = Phone.dropPiece(0, 1, 0, 0);
        waitForScore(6);
        assertSame(piece[0], Phone.at(0, 11));
        assertNull(Phone.at(0, 10));

        // a diagonal down to the right, and one down to the left
        for (int iMirror = 0; iMirror < 2; iMirror++) {
            Phone.clearField();
            // iMirror 0 builds the diagonal rightwards from column 0; iMirror 1 builds its mirror
            // image leftwards from column 5.
            int x0 = iMirror == 0 ? 0 : 5, dx = iMirror == 0 ? 1 : -1;
            Phone.put(x0, 11, 1);
            Phone.put(x0, 10, 2);
            Phone.put(x0, 9, 0);
            Phone.put(x0 + dx, 11, 2);
            Phone.put(x0 + dx, 10, 0);
            // The piece's bottom 0 joins the 0s at (x0, 9) and (x0+dx, 10); after they vanish, its
            // color-4 middle jewel falls to row 11.
            Phone.dropPiece(x0 + 2*dx, 3, 4, 0);
            waitForScore(9 + 3*iMirror);
            assertNull(Phone.at(x0, 9));
            assertNull(Phone.at(x0 + dx, 10));
            assertEquals(4, Phone.at(x0 + 2*dx, 11).getColor());
        }
    }

    @Test
    public void aMatchMadeByTheDropVanishesToo() throws Exception
    {
        Phone.put(0, 11, 0);
        Phone.put(1, 11, 0);
        Phone.put(1, 10, 1);
        Phone.put(3, 11, 1);
        // The piece's 0 completes row 11. The 1s of column 1 and of the piece then fall beside the
        // 1 in column 3 and vanish too, for 6 points in all.
        ColumnsJewel[] piece = Phone.dropPiece(2, 2, 1, 0);
        waitForScore(6);
        // The last fall can finish after the score changes, so its cell is polled.
        Phone.waitFor("the last drop", () -> Phone.at(2, 11) == piece[0]);
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 12; y++)
                if (x != 2 || y != 11) assertNull(Phone.at(x, y));
    }

    @Test
    public void aBombClearsEveryJewelOfTheColorBelowIt() throws Exception
    {
        Phone.put(0, 11, 0);
        Phone.put(1, 11, 1);
        Phone.put(3, 11, 0);
        Phone.put(5, 11, 0);
        // The bomb lands on the color-0 jewel in column 3. All three color-0 jewels and the bomb
        // vanish for four points, and the color-1 jewel stays.
        ColumnsJewel[] piece = Phone.dropPiece(3, 2, 3, BOMB);
        waitForScore(4);
        Phone.waitFor("the drop", () -> Phone.at(3, 11) == piece[1]);
        assertSame(piece[0], Phone.at(3, 10));
        assertEquals(1, Phone.at(1, 11).getColor());
        assertNull(Phone.at(0, 11));
        assertNull(Phone.at(5, 11));
    }

    @Test
    public void poundPausesTheFallAndPoundAgainGoesOn() throws Exception
    {
        ColumnsJewel[] piece = Phone.nextPiece(0, 1, 2);
        // With a 50 delay the piece would fall within 500 ms, so a piece that has not moved shows
        // the pause.
        Phone.set("m_uiOldPlayerDelay", Integer.valueOf(50));
        Phone.tap(Canvas.KEY_POUND);
        assertTrue(((Boolean) Phone.get("m_bPaused")).booleanValue());
        int y = piece[2].getY();
        Thread.sleep(500);
        assertEquals(y, piece[2].getY());
        Phone.tap(Canvas.KEY_POUND);
        Phone.waitFor("the fall", () -> piece[2].getY() > y);

        // a vanish that ends in the pause is taken after it, and the jewel above drops
        Phone.set("m_uiOldPlayerDelay", Integer.valueOf(Integer.MAX_VALUE));
        Phone.tap(Canvas.KEY_POUND);
        // The lower jewel's 500 ms blink ends inside the 700 ms sleep below.
        ColumnsJewel upper = Phone.put(0, 10, 1);
        Phone.put(0, 11, 0).setVanished(true);
        Thread.sleep(700);
        // The vanish has not been counted while paused.
        assertEquals(0, score());
        Phone.tap(Canvas.KEY_POUND);
        Phone.waitFor("the drop", () -> Phone.at(0, 11) == upper);
        assertEquals(1, score());
    }

    @Test
    public void thirtyPointsALevelAndFiftyLevelsWin() throws Exception
    {
        int iDelay = ((Integer) Phone.get("m_uiOldPlayerDelay")).intValue();
        // Thirty points finish level 1: the win screen, then level 2 with a delay 20 lower and the
        // score kept.
        Phone.set("m_iscore", Integer.valueOf(30));
        Phone.step();
        assertTrue(Phone.isState("GS_WIN"));
        Phone.waitForState("GS_LEVEL");
        assertEquals(2, ((Integer) Phone.get("m_iLevel")).intValue());
        assertEquals(iDelay - 20, ((Integer) Phone.get("m_uiOldPlayerDelay")).intValue());
        assertEquals(30, score());

        Phone.waitForState("GS_PLAY");
        Phone.set("m_iLevel", Integer.valueOf(50));
        // Level 50 needs 50 × 30 = 1500 points, so 1499 keeps the game in play.
        Phone.set("m_iscore", Integer.valueOf(1499));
        Phone.step();
        assertTrue(Phone.isState("GS_PLAY"));
        Phone.tap(Phone.key(Canvas.FIRE));
        Phone.set("m_iscore", Integer.valueOf(1500));
        Phone.step();
        assertTrue(Phone.isState("GS_WIN"));
        Phone.waitForState("GS_CREDITS");
        assertTrue(Phone.isState("GS_CREDITS"));
        // Winning level 50 leads to the credits, not another level, and the game can no longer be
        // resumed.
        assertFalse(((Boolean) Phone.get("m_bCanGameResume")).booleanValue());
    }

    @Test
    public void aPieceThatCannotEnterEndsTheGameUnlessTheLevelIsWon() throws Exception
    {
        // Column 3 holds alternating colors from row 1 to row 11, so nothing matches and the new
        // piece cannot enter.
        Phone.blockTheSpawnColumn();
        assertTrue(Phone.isState("GS_GAMEOVER"));
        assertFalse(((Boolean) Phone.get("m_bCanGameResume")).booleanValue());

        // the spawn cell itself taken
        for (int iScore = 0; iScore <= 30; iScore += 30) {
            Phone.newGame();
            for (int iRow = 0; iRow < 12; iRow++)
                Phone.put(3, iRow, iRow%2);
            Phone.set("m_iscore", Integer.valueOf(iScore));
            Phone.nextPiece(2, 3, 4);
            // With 0 points the game is over; with 30, enough for level 1, the win is shown
            // instead.
            assertTrue(Phone.isState(iScore == 0 ? "GS_GAMEOVER" : "GS_WIN"));
        }
    }
}
