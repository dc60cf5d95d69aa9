/*
 * Runs a falling-three-jewel matching game on a full-screen MIDP canvas, along with its logo,
 * title, menu, help, credits and high-score screens. start() loads everything and launches a
 * thread that runs at up to 50 frames per second. Each frame, processInput turns the key flags set
 * by keyPressed and keyReleased into actions, and then a synchronous repaint lets paint draw the
 * current state and also advance it, including timers, gravity, matching and state changes. The
 * board is a 12 by 6 grid of jewel references, indexed from pixel positions relative to the arena
 * rectangle. Matched jewels are marked vanished, score one point each when removal completes, and
 * the jewels above then drop.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class JewelFeverCanvas extends Canvas implements CommandListener, Runnable {

    /**
     * Game-state values stored in m_iGameState. paint switches on them to choose what to draw and
     * which timers to advance, and processInput switches on them to choose how keys act.
     */
    private static final int GS_LOAD = 0;
	private static final int GS_XING = 1;
	private static final int GS_LOGO = 2;
	private static final int GS_PRESENT = 3;
	private static final int GS_TITLE = 4;
	private static final int GS_MENU = 5;
	private static final int GS_LEVEL = 6;
	private static final int GS_PLAY = 7;
	private static final int GS_GAMEOVER = 8;
	private static final int GS_WIN = 9;
	private static final int GS_GAME_CONTROLS = 10;
	private static final int GS_CREDITS = 11;
	private static final int GS_HIGHSCORES = 12;
	
	/**
	 * Starts as GS_LOAD, but run sets GS_XING before its first frame, so the loading text appears
	 * only if a paint happens before that.
	 */
	private int m_iGameState = GS_LOAD;
	
	/**
	 * State that the menu's Resume item returns to. It is recorded when star opens the menu from
	 * any of the game-play states.
	 */
	public int m_iResumeState = GS_LOAD;
	
	/**
	 * Indices into m_pressedKeys and m_releasedKeys, one for each key the game reads.
	 */
	public static final int VK_STAR = 0;
	public static final int VK_POUND = 1;
	public static final int VK_LEFT = 2;
	public static final int VK_RIGHT = 3;
	public static final int VK_UP = 4;
	public static final int VK_DOWN = 5;
	public static final int VK_FIRE = 6;
	
	/**
	 * A pressed flag is true while its key is held. A released flag is set on key-up, cleared on
	 * the next key-down, and otherwise stays set until a handler clears it, so screens that wait
	 * for FIRE react to the release.
	 */
	public boolean[] m_pressedKeys = new boolean[7];
	public boolean[] m_releasedKeys = new boolean[7];
	
	private final JewelFeverMIDlet m_midlet;
	private final Display m_display;
	

    /**
     * Target frame rate. run turns it into a 20 ms frame budget.
     */
    private final byte FPS = 50;
    
    // true frame tick
    private long m_oldFrameTick = 0;
    /**
     * volatile because stop() clears it from another thread, and the loop compares itself against
     * it on every frame to know when to end.
     */
    private volatile Thread m_animationThread = null;

    /**
     * Milliseconds since the previous frame. run writes it before each repaint, and paint uses it
     * to advance every timer and jewel animation.
     */
    private long m_lFrameTickDiff;

    /**
     * While true, gravity, piece moves and vanish removal are held, the state timers stop, and the
     * pause text blinks.
     */
    private boolean m_bPaused = false;

    
    public Image m_imgBackground;
    public Image m_imgLogo;
    public Image m_imgTitle;
    public Image m_imgJewels;
    public Image m_imgXing;
    
    /**
     * Screen-sized black image that blackened uses to clear the screen. It is null until initGame
     * runs.
     */
    private Image m_imgBlack = null;
    
    private Font m_fontTexts1;
    private Font m_fontTexts2;
    private Font m_fontTexts3;
    
    private Random m_rnd;
    
    /**
     * Per-screen timers. Each one adds m_lFrameTickDiff every frame until it passes its threshold:
     * 1000 ms for the logos and the presents text, 3000 ms for level, win and game over.
     */
    private long m_lLogoTick = 0;
    
    private long m_lXingTick = 0;
    
    private long m_lLevelTick = 0;
    private long m_lWinTick = 0;
    private long m_lGameOverTick = 0;
    
    private long m_lPresentTick = 0;
    
    /**
     * Shared by the title prompt and the pause message. It flips visibility every 500 ms.
     */
    private long m_lBlinkTick = 0;
    private boolean m_bBlinkShow = true;
    
    /**
     * The order must match the case numbers in menuDone: index 0 is Resume and index 6 is Quit.
     */
    private String[] m_strMenuTexts = new String[] {
    		TextResources.getString(TextResources.TEXTID_RESUME),
    		TextResources.getString(TextResources.TEXTID_NEWGAME),
    		TextResources.getString(TextResources.TEXTID_HIGHSCORES),
    		TextResources.getString(TextResources.TEXTID_GAMECONTROLS),
    		TextResources.getString(TextResources.TEXTID_HOWTOPLAY),
    		TextResources.getString(TextResources.TEXTID_CREDITS),
    		TextResources.getString(TextResources.TEXTID_QUIT),
    };
    
    /**
     * Must equal the length of m_strMenuTexts, which is 7 entries.
     */
    private static final int m_iNumMenuTexts = 7;
    
    private NvMenu m_menu;
    
    /**
     * Top y of the scrolling credits block. renderCredits moves it up one pixel per frame.
     */
    private int m_iCreditTextYPos;

    private NvHighScores m_highScores;
    
    private NvProfile m_profile;
    
    /**
     * Set by win and cleared by newGame. The credits screen checks it before offering the
     * high-score screen, and updateNDrawAll stops moving the piece once a level is won.
     */
    private boolean m_bWin = false;
    
    /**
     * Edge latch for pound, so pause toggles once per press instead of on every frame the key is
     * held.
     */
    private boolean m_bPauseDone = false;
    
    private static final int NUM_PLAYERBLOCKS = 3;
    
    // number of blocks vertically and horizontally
	private static final int NUM_VBLOCKS = 12;
	private static final int NUM_HBLOCKS = 6;
	/**
	 * Once the board holds at least this many settled jewels, CreateNewJewel may place a bomb in
	 * the preview, at most once per level.
	 */
	private static final int NUM_BLOCKS_FOR_BOMB = 50;
	
	/**
	 * Cell size in pixels. A board index is the pixel offset from the arena corner divided by this
	 * size.
	 */
	private static final int CELL_W = 17;
    private static final int CELL_H = 17;
    
    /**
     * A level ends when the score reaches level times 30; for example, level 3 needs 90. The score
     * carries over between levels, because newGame resets it only for level 1.
     */
    private static final int COLUMNS_SCORE_PER_LEVEL = 30;
    /**
     * Milliseconds between gravity steps at level 1. Each completed level subtracts 20, so level
     * 10 waits 1500 − 9×20 = 1320 ms.
     */
    private static final int DEFAULT_PLAYER_DELAY = 1500;
	private static final int DECREASED_PLAYER_DELAY_PER_LEVEL = 20;
	private static final int COLUMNS_SCORE_DELTA = 1;
    /**
     * Completing this level shows the win text and then the credits instead of starting another
     * level.
     */
    private static final int MAX_LEVELS = 50;
	
	/**
	 * Arena given in background-image coordinates. Six 17-pixel cells from x 6 give a right edge
	 * of 108. initGame shifts the whole rectangle by m_relX and m_relY.
	 */
	private NvRectangle m_rTetrisArena = new NvRectangle(6,2,6+NUM_HBLOCKS*CELL_W,205);

	/**
	 * Board indexed as [row][column], with row 0 at the top. null marks an empty cell.
	 * updateNDrawAll updates and draws every jewel stored here.
	 */
	private ColumnsJewel[][] m_aBlocksData;
	
	/**
	 * Falling piece, with [0] at the top and [2] at the bottom. Gravity and collision tests follow
	 * the bottom jewel.
	 */
	private ColumnsJewel[] m_sptCurrentBlock;
	/**
	 * Preview sprites fixed to the right of the arena. Only their colors are copied into each new
	 * piece.
	 */
	private ColumnsJewel[] m_sptNextBlock;
	/**
	 * The jewel a landed bomb rests on. During the next updateNDrawAll, every jewel of its color
	 * vanishes, and then this field is cleared.
	 */
	private ColumnsJewel m_sptBombedBlock;
	
	/**
	 * x pixel where every new piece appears: arena left plus three cells, which is column index 3.
	 */
	private int m_iInitPosXOfNewBlock;
	
	private int m_iscore;
	private int m_iLevel;
    
	/**
	 * Collects frame time until it exceeds m_uiPlayerDelay, and then one gravity step runs.
	 */
	private long m_lPlayerDelayTick;
    
    /**
     * Current step interval. Holding down sets it to a quarter of m_uiOldPlayerDelay; for example,
     * 1500 becomes 375 ms.
     */
    private int m_uiPlayerDelay;
    
    /**
     * The level's normal step interval, and the base for both the fast and the normal speed.
     */
    private int m_uiOldPlayerDelay;
	
	/**
	 * Number of settled jewels that were not vanishing on the last frame. CreateNewJewel compares
	 * it with NUM_BLOCKS_FOR_BOMB.
	 */
	private int m_uiNumBlockRemaining;
    
    private static final int FLAG_KEY_LEFT = 0;
    private static final int FLAG_KEY_RIGHT = 1;
    private static final int FLAG_KEY_UP = 2;
    private static final int FLAG_KEY_DOWN = 3;
    private static final int FLAG_KEY_ACTION = 4;
    private static final int NUM_KEY_FLAGS = 5;
    
    /**
     * Per-key latches that make left, right, up and fire act once per press instead of on every
     * frame.
     */
    private boolean[] m_bKeyPressedFlags;
    
    /**
     * Offsets that center the background image on the screen. initGame sets them, and they are
     * added to every fixed layout coordinate. They stay 0 until then.
     */
    private int m_relX = 0;
    
    private int m_relY = 0;
    
    /**
     * Whether the menu enables Resume. newGame sets it, and it is cleared by game over or by
     * finishing the last level.
     */
    private boolean m_bCanGameResume = false;
	
    /**
     * Sets up only fonts, references, the Random and the key latches. Images, the board, the menu
     * and the profile are created later by initGame through start().
     */
    public JewelFeverCanvas (JewelFeverMIDlet midlet, Display display) {
    	setFullScreenMode(true);
    	m_fontTexts1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      					 Font.SIZE_SMALL);
        repaint();
    	m_fontTexts2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
    	m_fontTexts3 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        m_midlet = midlet;
        m_display = display;
        m_lFrameTickDiff = 0;
        m_rnd = new Random();
        m_bKeyPressedFlags = new boolean[NUM_KEY_FLAGS];
    }

    /**
     * Allocates an empty board and an empty piece, plus three preview jewels stacked 17 px apart
     * at x 131. It must run after m_imgJewels, m_relX and m_relY are set.
     */
    private void initSprites() {
    	m_aBlocksData = new ColumnsJewel[NUM_VBLOCKS][NUM_HBLOCKS];
    	m_sptCurrentBlock = new ColumnsJewel[NUM_PLAYERBLOCKS];
    	m_sptNextBlock = new ColumnsJewel[NUM_PLAYERBLOCKS];
    	
    	for (int i=0;i<NUM_VBLOCKS;i++) {
    		for (int j=0;j<NUM_HBLOCKS;j++) {
    			m_aBlocksData[i][j] = null;
    		}
    	}
    	for (int i=0;i<NUM_PLAYERBLOCKS;i++) {
    		m_sptCurrentBlock[i] = null;
    	}
    	m_sptNextBlock[0] = new ColumnsJewel(this, m_imgJewels);
    	m_sptNextBlock[0].setPosition(m_relX+131, m_relY+86);
    	m_sptNextBlock[1] = new ColumnsJewel(this, m_imgJewels);
    	m_sptNextBlock[1].setPosition(m_relX+131, m_relY+103);
    	m_sptNextBlock[2] = new ColumnsJewel(this, m_imgJewels);
    	m_sptNextBlock[2].setPosition(m_relX+131, m_relY+120);
    	
    	// Rerolls the top preview jewel until the three do not all share one color, so a fresh
    	// piece is never already a vertical triple.
    	while (m_sptNextBlock[0].getColor() == m_sptNextBlock[1].getColor()
    		  && m_sptNextBlock[1].getColor() == m_sptNextBlock[2].getColor()) {
    		// getRand(n − 1) yields 0 to n − 2, which leaves out the last color column;
    		// CreateNewJewel sets that column to make a bomb.
    		m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()-1));
    	}
    	
    	m_sptNextBlock[0].setVisible(true);
    	m_sptNextBlock[1].setVisible(true);
    	m_sptNextBlock[2].setVisible(true);
    }

    /**
     * Loads the images, centers the layout, builds the sprites, the menu, the profile and the
     * high-score table, and clears the key latches. The arena shift adds to what is already there,
     * so this must run once per canvas.
     */
    private void initGame() {
    	
    	// logos
    	m_imgXing = JewelFeverMIDlet.loadImage("xingmobile");
        m_imgLogo = JewelFeverMIDlet.loadImage("condetsoft");
        m_imgTitle = JewelFeverMIDlet.loadImage("title");
        
        // game stuff
        m_imgBackground = JewelFeverMIDlet.loadImage("bkg");
    	m_imgJewels = JewelFeverMIDlet.loadImage("jewels");
    	createBlackImage(this.getWidth(),this.getHeight());
    	
    	// set relative pos
    	m_relX = (this.getWidth()-m_imgBackground.getWidth())/2;
        m_relY = (this.getHeight()-m_imgBackground.getHeight())/2;
        
        // offset rects
        m_rTetrisArena.left += m_relX;
        m_rTetrisArena.top += m_relY;
        m_rTetrisArena.right += m_relX;
        m_rTetrisArena.bottom += m_relY;
    	
    	initSprites();
    	
    	m_menu = new NvMenu(m_strMenuTexts,m_iNumMenuTexts,new NvRectangle(0,0,this.getWidth(),this.getHeight()),m_fontTexts1);
    	
    	m_profile = new NvProfile(m_display,this);
    	
    	m_highScores = new NvHighScores(m_profile,this.getWidth(),this.getHeight(),m_fontTexts1);
    	
    	for (int i=0;i<NUM_KEY_FLAGS;i++)
    		m_bKeyPressedFlags[i] = false;
    }
    
    /**
     * Prebuilds a black image so that each screen clear is a single drawImage.
     */
    private void createBlackImage(int width,int height) {
		m_imgBlack = Image.createImage(width,height);
		// fill it with black
		Graphics g = m_imgBlack.getGraphics();
		g.setColor(0);
		g.fillRect(0,0,width,height);
	}
    

    /**
     * Loading happens on the calling thread before the frame thread starts. m_oldFrameTick is set
     * so the first frame's elapsed time is small.
     */
    public synchronized void start() {
    	initGame();
        m_animationThread = new Thread(this);
        m_oldFrameTick = System.currentTimeMillis();
        m_animationThread.start();
    }

    /**
     * Only drops the reference. The loop sees the mismatch at its next check, leaves, and calls
     * exitRequested.
     */
    public synchronized void stop() {
        m_animationThread = null;
    }
    
    public void run() {
    	// frame tick to play 50 fps (1000/FPS)
        final long frameTickMillis = (long)(1000.0f/FPS);
        Thread thisThread = Thread.currentThread();
        
    	m_iGameState = GS_XING;
        try {
        	while (thisThread == m_animationThread 
        			&& thisThread != null && m_midlet.m_bNeedExit == false) {
        		long curFrameTick = System.currentTimeMillis();
        		m_lFrameTickDiff = curFrameTick - m_oldFrameTick;

        		// If the clock has not advanced, the loop spins again without waiting.
        		// m_oldFrameTick stays unchanged, so the elapsed time is counted in the next
        		// frame.
        		if (m_lFrameTickDiff == 0)
        			continue;
        		
        		m_oldFrameTick = curFrameTick;

        		// Input is handled first so that state changes appear in this frame's paint.
        		// serviceRepaints blocks until paint has run, so the game update is finished
        		// before the wait starts.
        		processInput();
                repaint(0,0,this.getWidth(),this.getHeight());
                serviceRepaints();
                // For example, an 8 ms frame waits 20 − 8 = 12 ms. Waiting on this releases the
                // monitor that start, stop and updateNDrawAll lock.
                if (m_lFrameTickDiff < frameTickMillis) {
                	synchronized(this) {
                		this.wait(frameTickMillis-m_lFrameTickDiff);
                	}
                } else {
                	// once in a while a frame can take an unusually long time
                	if(thisThread != null) Thread.yield();
                }

            }
        	// Reached when stop() runs or when m_bNeedExit is set, for example by the menu's Quit
        	// item. An interrupt ends the thread without calling exitRequested.
        	if (m_midlet != null) {
        		m_midlet.exitRequested();
        	}
        } catch (InterruptedException e) {
        }
    }

    /**
     * Falls back to filling a rectangle when the black image has not been built yet.
     */
    private void blackened(Graphics g) {
    	if (m_imgBlack == null) {
    		g.setColor(0,0,0);
    		g.fillRect(0,0,this.getWidth(),this.getHeight());
    	} else {
    		g.drawImage(m_imgBlack,0,0,Graphics.TOP|Graphics.LEFT);
    	}
    }
    
    /**
     * Each paint both draws the frame and advances the current state by m_lFrameTickDiff, so the
     * timing assumes one paint per frame loop.
     */
    public void paint(Graphics g) {

    	switch(m_iGameState) {
    	case GS_XING:
    		blackened(g);
    		renderLogo(g,m_imgXing);
            m_lXingTick += m_lFrameTickDiff;
            // After more than one second on the first logo, the second logo follows.
            if (m_lXingTick > 1000) {
            	m_iGameState = GS_LOGO;
            	m_lLogoTick = 0;
            }
    		break;
    	case GS_LOAD:
    		{
    		blackened(g);
    		final String loadingText = TextResources.getString(TextResources.TEXTID_LOADING);
    		renderCenteredScreenYellowText(g,loadingText,m_fontTexts1);
    		}
    		break;
    	case GS_LOGO:
    		blackened(g);
    		renderLogo(g,m_imgLogo);
            m_lLogoTick += m_lFrameTickDiff;
            if (m_lLogoTick > 1000) {
            	m_iGameState = GS_PRESENT;
            	m_lLogoTick = 0;
            }
    		break;
        
    	case GS_PRESENT:
    		blackened(g);
    		{
    		final String presentText = TextResources.getString(TextResources.TEXTID_PRESENTS);
    		renderCenteredScreenYellowText(g,presentText,m_fontTexts2);
    		}
    		m_lPresentTick += m_lFrameTickDiff;
            // After the presents text has shown for one second, the title screen opens.
            if (m_lPresentTick > 1000) {
            	newTitle();
            	m_lPresentTick = 0;
            }
    		break;
    		
    	case GS_TITLE:
    		blackened(g);
    		renderSplash(g);
    		break;
    	case GS_MENU:
    		blackened(g);
    		m_menu.render(g);
    		break;
    		
    	case GS_LEVEL:
    		blackened(g);
    		{
    		final String levelText = TextResources.getString(TextResources.TEXTID_LEVEL);
    		renderCenteredScreenYellowText(g,levelText+" "+m_iLevel, m_fontTexts2);
    		}
    		m_lLevelTick += m_lFrameTickDiff;
            // The level number shows for 3 seconds, and then play begins.
            if (m_lLevelTick > 3000) {
            	m_lLevelTick = 0;
            	play();
            }
            break;
            
    	case GS_PLAY:
    		updateNDrawAll(g);
    		break;
    		
    	case GS_GAMEOVER:
    		updateNDrawAll(g);
    		// The board keeps drawing underneath. While paused, the game-over text is hidden and
    		// its timer stops.
    		if (!m_bPaused) {
    		final String gameOverText = TextResources.getString(TextResources.TEXTID_GAMEOVER);
    		renderCenteredScreenYellowText(g,gameOverText, m_fontTexts3);
    		m_lGameOverTick += m_lFrameTickDiff;
            if (m_lGameOverTick > 3000) {
            	m_lGameOverTick = 0;
            	// A result of −1 from isTopSix leads to the menu; any other value opens the
            	// high-score screen.
            	if (m_highScores.isTopSix() != -1) {
            		newHighscores();
            	} else
            		newMenu();
            }
    		}
    		break;
    		
    	case GS_WIN:
    		updateNDrawAll(g);
    		if (!m_bPaused) {
    		if (m_iLevel == MAX_LEVELS) {
    			final String goodText = TextResources.getString(TextResources.TEXTID_YOUWIN);
    			renderCenteredScreenYellowText(g,goodText, m_fontTexts3);
    		} else {
    			final String nextLevelText = TextResources.getString(TextResources.TEXTID_LEVELCOMPLETED);
    			renderCenteredScreenYellowText(g,nextLevelText, m_fontTexts3);
    		}
    		m_lWinTick += m_lFrameTickDiff;
            if (m_lWinTick > 3000) {
            	m_lWinTick = 0;
            	if (m_iLevel == MAX_LEVELS) {
            		// game resume can no longer be continued
            		m_bCanGameResume = false;
            		newCredits();
            	}
            	else {
            		// The next delay is based on m_uiOldPlayerDelay rather than the current delay,
            		// so holding down while the level ends does not carry over; for example, 1500
            		// becomes 1480 for level 2.
            		m_uiPlayerDelay = m_uiOldPlayerDelay-DECREASED_PLAYER_DELAY_PER_LEVEL;
            		m_uiOldPlayerDelay = m_uiPlayerDelay;
            		newGame(m_iLevel+1);
            	}
            }
    		}
    		break;
    		
    	case GS_GAME_CONTROLS:
    		blackened(g);
    		renderGameControls(g);
    		break;
    		
    	case GS_CREDITS:
    		blackened(g);
    		renderLogo(g,m_imgLogo);
    		renderCredits(g);
    		break;
    		
    	case GS_HIGHSCORES:
    		blackened(g);
    		m_highScores.render(g);
    		break;
    	}
    }
    
    int getGameState() {
    	return m_iGameState;
    }
    
    void setGameState(int state) {
    	m_iGameState = state;
    }
    
    /**
     * Clears the FIRE release so that a release from the previous screen does not act at once.
     */
    private void newTitle() {
    	m_lBlinkTick = 0;
        m_bBlinkShow = true;
        m_releasedKeys[VK_FIRE] = false;
    	m_iGameState = GS_TITLE;
    }
    
    private void newGameControls() {
    	m_iGameState = GS_GAME_CONTROLS;
    }
    
    private void newHighscores() {
    	m_releasedKeys[VK_FIRE] = false;
    	m_iGameState = GS_HIGHSCORES;
    }
    
    // TEXT RENDERER
    private void renderSplash(Graphics g) {
    	// render title image
		int x = (this.getWidth()-m_imgTitle.getWidth())/2;
		// The title image is centered on the screen. The blinking prompt is centered on point (88,
		// 162) of the background layout.
		int y = (this.getHeight()-m_imgTitle.getHeight())/2;
    	g.drawImage(m_imgTitle, x, y, Graphics.TOP|Graphics.LEFT);
    	
        // blinking start prompt
    	if (m_bBlinkShow) {
    		final String startPromptText = TextResources.getString(TextResources.TEXTID_PRESSFIRETOSTART);
    		renderCenteredYellowText(g,startPromptText,m_fontTexts1,m_relX+88,m_relY+162);
    	}
        m_lBlinkTick += m_lFrameTickDiff;
        // Shows the prompt for 500 ms, hides it for 500 ms, and repeats.
        if (m_lBlinkTick > 500) {
        	m_bBlinkShow = !m_bBlinkShow;
        	m_lBlinkTick = 0;
        }
    }
    
    /**
     * Blinks using the same timer and flag as the title prompt. The pause key resets them so the
     * text starts out visible.
     */
    private void renderPauseMsg(Graphics g,String text,Font fnt) {
    	// blink for pause
    	if (m_bBlinkShow) {
    		renderCenteredScreenYellowText(g,text,fnt);
    	}
        m_lBlinkTick += m_lFrameTickDiff;
        if (m_lBlinkTick > 500) {
        	m_bBlinkShow = !m_bBlinkShow;
        	m_lBlinkTick = 0;
        }
    }
    
    private void renderLogo(Graphics g,Image logoImg) {
    	g.drawImage(logoImg, (this.getWidth()-logoImg.getWidth())/2,
    	        (this.getHeight()-logoImg.getHeight())/2, Graphics.TOP
    	                | Graphics.LEFT);
    }
    
    private void renderCenteredYellowText(Graphics g,String message,Font fnt,int centerX,int centerY) {
    	// Centers the text on the given point, so x = centerX − width/2. A dark copy is drawn
    	// first, then an orange copy one pixel down and to the right, which gives a shadow.
    	int halfStrW = fnt.stringWidth(message)/2;
    	int halfStrH = fnt.getHeight()/2;
    	int x = centerX-halfStrW;
    	int y = centerY-halfStrH;
    	g.setFont(fnt);
        g.setColor(64, 32, 0);
        g.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(message, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    
    private void renderCenteredScreenYellowText(Graphics g,String message,Font fnt) {
    	// Same shadowed drawing as renderCenteredYellowText, but centered on the whole screen.
    	int strW = fnt.stringWidth(message);
    	int strH = fnt.getHeight();
    	int x = (this.getWidth()-strW)/2;
    	int y = (this.getHeight()-strH)/2;
    	g.setFont(fnt);
        g.setColor(64, 32, 0);
        g.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(message, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    
    
    private void renderCredits(Graphics g) {
    	final String strCreds[] = new String[] {
    		"Jewel Fever",
    		"Version 1.0",
    		"",
    		"Design & Programming",
    		"Alex Sample",
    		"",
    		"Arts",
    		"Jordan Example",
    		"",
    		"Thanks to",
    		"Robin & Casey B."
    	};
    	// Block height is 11 lines of font height plus 3 px between them; for example, a 14 px
    	// font gives 154 + 30 = 184.
    	int strCredsHeight = 
    		m_fontTexts1.getHeight()*strCreds.length+3*(strCreds.length-1);
    	int y = m_iCreditTextYPos;
    	int yinc = m_fontTexts1.getHeight()+3;
    	
    	g.setFont(m_fontTexts1);
    	for (int i=0;i<strCreds.length;i++) {
    		int x = (this.getWidth()-m_fontTexts1.stringWidth(strCreds[i]))/2;
    		g.setColor(64,64,32);
    		g.drawString(strCreds[i], x, y,Graphics.TOP|Graphics.LEFT);
    		g.setColor(255,128,0);
    		g.drawString(strCreds[i], x + 1, y + 1,Graphics.TOP|Graphics.LEFT);
    		y += yinc;
    	}
    	// The block scrolls up one pixel per paint. Once its last line has passed above the top (y
    	// ≤ −height), it restarts at the bottom of the screen.
    	m_iCreditTextYPos--;
    	if (m_iCreditTextYPos <= -strCredsHeight)
    		m_iCreditTextYPos = (this.getHeight());
    }
    
    private void renderGameControls(Graphics g)
    {
    	String pTitle = TextResources.getString(TextResources.TEXTID_CONTROLS);
    	String pKeys[] = 
    	{
    		TextResources.getString(TextResources.TEXTID_KEYS),
    		"2",
    		"8",
    		"4",
    		"6",
    		"5",
    		"*",
    		"#",
    	};
    	
    	String pDesc[] = 
    	{
    		TextResources.getString(TextResources.TEXTID_ACTIONS),
    		TextResources.getString(TextResources.TEXTID_MOVEUP),
    		TextResources.getString(TextResources.TEXTID_MOVEDOWN),
    		TextResources.getString(TextResources.TEXTID_MOVELEFT),
    		TextResources.getString(TextResources.TEXTID_MOVERIGHT),
    		TextResources.getString(TextResources.TEXTID_FIRE),
    		TextResources.getString(TextResources.TEXTID_MENU),
    		TextResources.getString(TextResources.TEXTID_PAUSE),
    	};
    	// Budgets 11 font lines plus 10 px, so the title, the blank line and eight table rows are
    	// roughly centered vertically.
    	int heightOfAllStuff = m_fontTexts1.getHeight() * 11 + 10;
    	int y = (this.getHeight() - heightOfAllStuff) / 2;
    	g.setFont(m_fontTexts1);
    	int msgx = (this.getWidth() - m_fontTexts1.stringWidth(pTitle)) / 2; 
    	g.setColor(64, 32, 0);
        g.drawString(pTitle, msgx, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 128, 0);
        g.drawString(pTitle, msgx + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    	y += (m_fontTexts1.getHeight() + m_fontTexts1.getHeight() + 1);
    	// x centers the row formed by the header, three spaces and the move-up text. x2 starts the
    	// description column just after the header and the spaces.
    	int x = (this.getWidth() - m_fontTexts1.stringWidth(TextResources.getString(TextResources.TEXTID_KEYS) + "   " + pDesc[1])) / 2;
    	int x2 = x + m_fontTexts1.stringWidth(TextResources.getString(TextResources.TEXTID_KEYS) + "   ");
    	
    	for (int i = 0; i < pKeys.length; ++i) 
    	{
    		g.setColor(64, 32, 0);
            g.drawString(pKeys[i], x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 128, 0);
            g.drawString(pKeys[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            
            g.setColor(64, 32, 0);
            g.drawString(pDesc[i], x2, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 128, 0);
            g.drawString(pDesc[i], x2 + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    		
    		y += (m_fontTexts1.getHeight() + 1);
    	}
    }
    
    private void newGame(int level) {
    	// Only level 1 resets the score and speed. Later levels keep the score and the delay
    	// already lowered in the GS_WIN branch.
    	m_iLevel = level;
    	m_bPaused = false;
    	m_bCanGameResume = true; // a started game can be resumed from the menu
        
        if (m_iLevel == 1) {
        	m_lPlayerDelayTick = 0;
    		m_uiPlayerDelay = DEFAULT_PLAYER_DELAY;
    		m_uiOldPlayerDelay = m_uiPlayerDelay;
        	m_iscore = 0;
        }
		m_bWin = false;
    	m_lLevelTick = 0;
    	
    	for (int i=0;i<NUM_VBLOCKS;i++) {
    		for (int j=0;j<NUM_HBLOCKS;j++) {
    			m_aBlocksData[i][j] = null;
    		}
    	}
    	for (int i=0;i<NUM_PLAYERBLOCKS;i++) {
    		m_sptCurrentBlock[i] = null;
    	}
		
		m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()-1));
		m_sptNextBlock[1].setColor(getRand(m_sptNextBlock[1].getNumCellColumns()-1));
		m_sptNextBlock[2].setColor(getRand(m_sptNextBlock[2].getNumCellColumns()-1));
		while (m_sptNextBlock[0].getColor() == m_sptNextBlock[1].getColor()
			  && m_sptNextBlock[1].getColor() == m_sptNextBlock[2].getColor()) {
			m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()-1));
		}
		
		// Allows one bomb again in the new level.
		m_bAlreadyGotBomb = false;
		
		m_uiNumBlockRemaining = 0;
		
		m_bCreateNewBlocks = false;
		m_sptBombedBlock = null;
		// Arena left plus 3 × 17 = 51 px, which is column index 3.
		m_iInitPosXOfNewBlock = m_rTetrisArena.left+CELL_W*NUM_PLAYERBLOCKS;
		
		// The first piece is created now, so it is already waiting above the arena while the level
		// screen shows.
		CreateNewJewel();
    	
		m_iGameState = GS_LEVEL;
		
    }
    
    private void play() {
    	m_iGameState = GS_PLAY;
    }

	public int getRand(int range) {
		// nextInt() % range lies between −(range − 1) and range − 1, and abs maps that to 0 up to
		// range − 1. range must not be 0.
		return Math.abs(m_rnd.nextInt() % range);
	}

    public void gameOver() {
    	m_bCanGameResume = false;
    	// Records and saves the score. m_oldFrameTick is then reset so the time spent saving is
    	// not counted as the next frame's elapsed time.
    	m_highScores.update(m_iscore);
    	m_highScores.save();
    	m_lGameOverTick = 0;
    	// This runs inside a paint, so GS_GAMEOVER drawing begins on the following frame.
    	m_oldFrameTick = System.currentTimeMillis();
    	m_iGameState = GS_GAMEOVER;
    }
    
    private void newCredits() {
		m_iCreditTextYPos = (this.getHeight());
		m_releasedKeys[VK_FIRE] = false;
        m_iGameState = GS_CREDITS;
    }
    
    public void win() {
    	m_bWin = true;
    	m_highScores.update(m_iscore);
    	m_highScores.save();
    	m_lWinTick = 0;
    	// The frame clock is reset for the same reason as in gameOver, after the score is saved.
    	m_oldFrameTick = System.currentTimeMillis();
    	m_iGameState = GS_WIN;
    }

	public boolean isPlaying() {
		return m_iGameState == GS_PLAY;
	}

	/**
	 * Screens outside play act on the release of FIRE. The level, play, game-over and win states
	 * share the star and pound handling, and the piece only moves in GS_PLAY.
	 */
	private void processInput() {
		// NEW TITLE GAME SEQUENCE
		if (m_iGameState == GS_TITLE) {
			// wait for number 5
			if (m_releasedKeys[VK_FIRE]) {
				// Release flags are cleared when consumed, so one release acts once. newTitle,
				// newMenu, newHighscores and newCredits clear this flag too, so a release left over
				// from the previous screen is ignored.
				m_releasedKeys[VK_FIRE] = false;
				// Shows the profile screen. The display is not handed back here, and the title
				// stays the game state.
				m_display.setCurrent(m_profile);
			}
		} else if (m_iGameState == GS_HIGHSCORES) {
			if (m_releasedKeys[VK_FIRE]) {
				m_releasedKeys[VK_FIRE] = false;
				newMenu();
			}
		} else if (m_iGameState == GS_GAME_CONTROLS) {
			if (m_releasedKeys[VK_FIRE]) {
				m_releasedKeys[VK_FIRE] = false;
				newMenu();
			}
		} else if (m_iGameState == GS_CREDITS) {
			// special player input handler
			if (m_releasedKeys[VK_FIRE]) {
				m_releasedKeys[VK_FIRE] = false; // reset
				// m_bWin is true here only when the credits followed finishing the final level.
				if (m_bWin && m_highScores.isTopSix() != -1) // new score matched?
					newHighscores();
				else newMenu();
			}
		} else if (m_iGameState == GS_MENU) {
			// special key handler
			m_menu.ProcessInput(this);
		} else { // PROCESS GAME INPUT
			// Star opens the menu from any game-play state, including the level intro and the
			// result screens, and records that state for Resume.
			if (m_pressedKeys[VK_STAR]) {
    			m_iResumeState = m_iGameState;
    			newMenu();
    		}
    		// Pause toggles once per press. When the key is up, m_bPauseDone is cleared so the
    		// next press can toggle again.
    		if (m_pressedKeys[VK_POUND]) {
    			if (!m_bPauseDone) {
    				m_bPauseDone = true;
    				m_bPaused = !m_bPaused;
    				if (m_bPaused) {
    					m_lBlinkTick = 0;
    			        m_bBlinkShow = true;
    				}
    			}
    		} else m_bPauseDone = false;
    		// manage keys
            processGameInput();
		}
	}
    
	 /**
	  * Left, right, up and fire are edge-triggered through the latches, while down acts on every
	  * frame it is held. Up and fire both rotate the colors.
	  */
	 private void processGameInput() {
	    	if (m_iGameState != GS_PLAY || m_bPaused)
	    		return;
	    	// left key handle
			if (m_pressedKeys[VK_LEFT]) {
				if (!m_bKeyPressedFlags[FLAG_KEY_LEFT]) {
					MoveJewelLeft();
	            	m_bKeyPressedFlags[FLAG_KEY_LEFT] = true;
	        	}
			} else {
				m_bKeyPressedFlags[FLAG_KEY_LEFT] = false;
			}
			// right key handle
			if (m_pressedKeys[VK_RIGHT]) {
            	if (!m_bKeyPressedFlags[FLAG_KEY_RIGHT]) {
            		MoveJewelRight();
	            	m_bKeyPressedFlags[FLAG_KEY_RIGHT] = true;
            	}
			} else {
            	m_bKeyPressedFlags[FLAG_KEY_RIGHT] = false;
			}
			// up key handle
			if (m_pressedKeys[VK_UP]) {
            	if (!m_bKeyPressedFlags[FLAG_KEY_UP]) {
            		RotateJewelColors();
	            	m_bKeyPressedFlags[FLAG_KEY_UP] = true;
            	}
            } else {
            	m_bKeyPressedFlags[FLAG_KEY_UP] = false;
            }
            // down key handle
            if (m_pressedKeys[VK_DOWN]) {
            	// Integer division; for example, 1480/4 = 370 ms.
            	m_uiPlayerDelay = (m_uiOldPlayerDelay/4);
            } else {
            	m_uiPlayerDelay = m_uiOldPlayerDelay;
            }
            // fire key handle
			if (m_pressedKeys[VK_FIRE]) {
            	if (!m_bKeyPressedFlags[FLAG_KEY_ACTION]) {
            		RotateJewelColors();
	            	m_bKeyPressedFlags[FLAG_KEY_ACTION] = true;
            	}
            } else {
            	m_bKeyPressedFlags[FLAG_KEY_ACTION] = false;
            }
	 }
	 
	 /**
	  * Synchronized on the canvas like start and stop. It draws the background, the preview and
	  * the falling piece, then makes one pass over the board and finally runs at most one game
	  * step.
	  */
	 private synchronized void updateNDrawAll(final Graphics g) {
			// RENDER MAIN BACKGROUND
		   	g.drawImage(m_imgBackground,m_relX+0,m_relY+0,Graphics.TOP|Graphics.LEFT);
		   	
		   	// render the next jewels preview
		   	if (m_sptNextBlock[0] != null && m_sptNextBlock[1] != null && m_sptNextBlock[2] != null)
		   	{
		   		m_sptNextBlock[0].render(g);
		   		m_sptNextBlock[1].render(g);
		   		m_sptNextBlock[2].render(g);
		   	}
		   	
		   	// render the falling jewels
		   	if (m_sptCurrentBlock[0] != null && m_sptCurrentBlock[1] != null && m_sptCurrentBlock[2] != null)
		   	{
		   		m_sptCurrentBlock[0].render(g);
		   		m_sptCurrentBlock[1].render(g);
		   		m_sptCurrentBlock[2].render(g);
		   	}
		   	
		   	boolean bVanished = false;
		   	boolean bVanishedCompleted = false;
		   	
		   	int iNewNumBlocks = 0;
		   	for (int y=0;y<NUM_VBLOCKS;y++)
		   	{
		   		for (int x=0;x<NUM_HBLOCKS;x++)
		   		{
		   			if (m_aBlocksData[y][x] != null)
		   			{
		   				// A jewel whose vanish has finished is removed and scores one point, once the
		   				// game is not paused, so the drop follows.
		   				if (m_aBlocksData[y][x].isVanishedCompleted() && !m_bPaused)
	   					{
	   						m_iscore++;
		   					m_aBlocksData[y][x] = null;
		   					bVanishedCompleted = true;
	   					}
		   				else
			   			{
		   					// A vanishing jewel is left out of the count, and while one exists
		   					// gravity is held for this frame.
		   					if (m_aBlocksData[y][x].isVanished()) bVanished = true;
		   					else 
		   					{
		   						iNewNumBlocks++;
		   						// handle bomb case
		   						if (m_sptBombedBlock != null)
		   						{
		   							// When a bomb has landed, the bomb itself and every settled
		   							// jewel of its target's color start vanishing.
		   							if (m_aBlocksData[y][x].isBomb() 
		   							|| m_aBlocksData[y][x].getColor() == m_sptBombedBlock.getColor())
		   							{
		   								m_aBlocksData[y][x].setVanished(true);
		   								bVanished = true;
		   							}
		   						}
		   					}
				   			m_aBlocksData[y][x].update(m_lFrameTickDiff);
				   			m_aBlocksData[y][x].render(g);
			   			}
		   			}
		   			
		   		}
		   	}
		   	
		   	// m_sptBombedBlock is cleared right after the pass, so a bomb acts during only one
		   	// board pass.
		   	m_uiNumBlockRemaining = iNewNumBlocks;
		   	// reset bomb
		   	m_sptBombedBlock = null;
		   	
		   	if (getGameState() == GS_PLAY && !m_bPaused)
		   	{
				// A frame that removed jewels runs DropBlocks in place of a gravity step.
				if (bVanishedCompleted) DropBlocks();
				else
				{
			   		if (!bVanished)
			   		{
			   			m_lPlayerDelayTick += m_lFrameTickDiff;
				   		if (m_lPlayerDelayTick > m_uiPlayerDelay)
				   		{
				   			// The level goal is checked once per gravity step; for example, level
				   			// 2 needs 60 points.
				   			if (m_iscore >= m_iLevel*COLUMNS_SCORE_PER_LEVEL) // success?
				   			{
				   				// YOU WIN!!
				   				win();
				   			}
			   				// A piece that landed on an earlier step is replaced only now, so the
			   				// new piece appears one step interval after landing.
			   				if (m_bCreateNewBlocks)
			   				{
			   					CreateNewJewel();
			   					m_bCreateNewBlocks = false;
			   				}
			   				if (!m_bWin) MoveJewelDown(); // a won level's piece stays
				   			m_lPlayerDelayTick = 0;
				   		}
			   		}
				}
		   	}
		   	
		   	// SHOW LEVEL
		   	renderCenteredYellowText(g,String.valueOf(m_iLevel),m_fontTexts2,m_relX+140,m_relY+44);
		   	
		   	// SHOW SCORE
		   	renderCenteredYellowText(g,String.valueOf(m_iscore),m_fontTexts2,m_relX+140,m_relY+179);
		   	
		   	// IF PAUSED, BLINK THE PAUSE MESSAGE
		   	if (m_bPaused) {
		   		final String pauseText = TextResources.getString(TextResources.TEXTID_PAUSED);
		   		renderPauseMsg(g,pauseText,m_fontTexts2);
		   	}
	 }
	 
	 private boolean canGameResume() {
		 return m_bCanGameResume;
	 }
	 
	public void newMenu() {
		// Resume is enabled only while m_bCanGameResume is set. Clearing the FIRE release stops
		// the key that opened the menu from choosing an item.
		m_menu.m_bEnabledFirstItem = canGameResume();
        m_menu.reset();
        m_releasedKeys[VK_FIRE] = false;
        m_iGameState = GS_MENU;
    }
	
	/**
	 * mi is the chosen index in m_strMenuTexts. Resume restores the recorded state and leaves the
	 * pause flag as it was.
	 */
	public void menuDone(int mi) {
    	switch (mi) {
			case 0: // RESUME
				m_iGameState = m_iResumeState;
				break;
			case 1: // NEW GAME
				newGame(1);
				break;
			case 2: // HIGHSCORES
				newHighscores();
				break;
			case 3: // GAME CONTROLS
				newGameControls();
				break;
			
			case 4: // HOW TO PLAY
				NvHelp.showInstructions(m_display);
				break;
				
			case 5: // CREDITS
				newCredits();
				break;
				
			case 6: // EXIT
				// The frame loop sees this flag on its next check, ends, and calls exitRequested.
				m_midlet.m_bNeedExit = true;
				break;
				
			default:
				break;
    	}
    }
	
	public void commandAction (Command cmd, Displayable disp) {
		
	}
	
	/**
	 * Maps both game actions and the number keys 2, 4, 5, 6 and 8 onto the same virtual keys. The
	 * number-key table is used only when getGameAction returns 0.
	 */
	public void keyPressed(int ks) {
		switch (getGameAction(ks)) {
		case 0: // no game action, map the number keys
			switch (ks) {
			case KEY_NUM2:
				m_pressedKeys[VK_UP] = true;
				m_releasedKeys[VK_UP] = false;
				break;
			case KEY_NUM4:
				m_pressedKeys[VK_LEFT] = true;
				m_releasedKeys[VK_LEFT] = false;
				break;
			case KEY_NUM5:
				m_pressedKeys[VK_FIRE] = true;
				m_releasedKeys[VK_FIRE] = false;
				break;
			case KEY_NUM6:
				m_pressedKeys[VK_RIGHT] = true;
				m_releasedKeys[VK_RIGHT] = false;
				break;
			case KEY_NUM8:
				m_pressedKeys[VK_DOWN] = true;
				m_releasedKeys[VK_DOWN] = false;
				break;
			default:
				break;
			}
			break;
    	case FIRE: // FIRE
    		m_pressedKeys[VK_FIRE] = true;
    		m_releasedKeys[VK_FIRE] = false;
    		break;
    	case UP: // UP
    		m_pressedKeys[VK_UP] = true;
    		m_releasedKeys[VK_UP] = false;
    		break;
    	case DOWN: // DOWN
    		m_pressedKeys[VK_DOWN] = true;
    		m_releasedKeys[VK_DOWN] = false;
    		break;
    	case LEFT: // LEFT
    		m_pressedKeys[VK_LEFT] = true;
    		m_releasedKeys[VK_LEFT] = false;
    		break;
    	case RIGHT: // RIGHT
    		m_pressedKeys[VK_RIGHT] = true;
    		m_releasedKeys[VK_RIGHT] = false;
    		break;
    	default:
    		break;
    	}
		// Star and pound have no game action, so they are matched by key code.
		switch (ks) 
		{ 
			case KEY_STAR:
				m_pressedKeys[VK_STAR] = true;
				m_releasedKeys[VK_STAR] = false;
				break;
			case KEY_POUND:
				m_pressedKeys[VK_POUND] = true;
				m_releasedKeys[VK_POUND] = false;
				break; 
			default:
				break;
		}
	}
	
	/**
	 * Mirrors keyPressed: it clears the pressed flag and sets the released flag that the screen
	 * handlers clear after acting on it.
	 */
	public void keyReleased(int ks) {
		switch(getGameAction(ks)) {
		case 0: // no game action, map the number keys
			switch (ks) {
			case KEY_NUM2:
				m_pressedKeys[VK_UP] = false;
				m_releasedKeys[VK_UP] = true;
				break;
			case KEY_NUM4:
				m_pressedKeys[VK_LEFT] = false;
				m_releasedKeys[VK_LEFT] = true;
				break;
			case KEY_NUM5:
				m_pressedKeys[VK_FIRE] = false;
				m_releasedKeys[VK_FIRE] = true;
				break;
			case KEY_NUM6:
				m_pressedKeys[VK_RIGHT] = false;
				m_releasedKeys[VK_RIGHT] = true;
				break;
			case KEY_NUM8:
				m_pressedKeys[VK_DOWN] = false;
				m_releasedKeys[VK_DOWN] = true;
				break;
			default:
				break;
			}
			break;
    	case FIRE: // FIRE
    		m_pressedKeys[VK_FIRE] = false;
    		m_releasedKeys[VK_FIRE] = true;
    		break;
    	case UP: // UP
    		m_pressedKeys[VK_UP] = false;
    		m_releasedKeys[VK_UP] = true;
    		break;
    	case DOWN: // DOWN
    		m_pressedKeys[VK_DOWN] = false;
    		m_releasedKeys[VK_DOWN] = true;
    		break;
    	case LEFT: // LEFT
    		m_pressedKeys[VK_LEFT] = false;
    		m_releasedKeys[VK_LEFT] = true;
    		break;
    	case RIGHT: // RIGHT
    		m_pressedKeys[VK_RIGHT] = false;
    		m_releasedKeys[VK_RIGHT] = true;
    		break;
		default:
			break;
    	}
		switch (ks) 
		{ 
			case KEY_STAR:
				m_pressedKeys[VK_STAR] = false;
				m_releasedKeys[VK_STAR] = true;
				break;
			case KEY_POUND:
				m_pressedKeys[VK_POUND] = false;
				m_releasedKeys[VK_POUND] = true;
				break; 
			default:
				break;
		}
	}
    
    /**
     * m_bAlreadyGotBomb is cleared by newGame. m_bCreateNewBlocks is set when a piece lands; while
     * it is set, moves and rotation are ignored until the next gravity step spawns a piece.
     */
    private boolean m_bAlreadyGotBomb;
    private boolean m_bCreateNewBlocks;
    
    /**
     * Builds a new piece from the preview colors and stacks it just above the arena, with its
     * bottom at arena top − h and its top at arena top − 3h, where h is the jewel height. It then
     * rolls new preview colors.
     */
    void CreateNewJewel()
    {
    	ColumnsJewel pTop =  new ColumnsJewel(this,m_imgJewels);
    	ColumnsJewel pMiddle =  new ColumnsJewel(this,m_imgJewels);
    	ColumnsJewel pBottom =  new ColumnsJewel(this,m_imgJewels);
    	
    	pTop.setPosition(m_iInitPosXOfNewBlock,m_rTetrisArena.top-pTop.getHeight()*NUM_PLAYERBLOCKS);
    	pMiddle.setPosition(m_iInitPosXOfNewBlock,m_rTetrisArena.top-pMiddle.getHeight()*(NUM_PLAYERBLOCKS-1));
    	pBottom.setPosition(m_iInitPosXOfNewBlock,m_rTetrisArena.top-pBottom.getHeight()*(NUM_PLAYERBLOCKS-2));
    	
    	pTop.setColor(m_sptNextBlock[0].getColor());
    	pMiddle.setColor(m_sptNextBlock[1].getColor());
    	pBottom.setColor(m_sptNextBlock[2].getColor());
    	
    	if (m_uiNumBlockRemaining >= NUM_BLOCKS_FOR_BOMB && !m_bAlreadyGotBomb)
    	{
    		// A full-range roll can give the bomb column. Once one jewel is a bomb, the later
    		// rolls leave it out, and if neither of the first two rolls gave one, the third is
    		// forced to the bomb, so this preview holds exactly one bomb.
    		m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()));
    		if (!m_sptNextBlock[0].isBomb())
    			m_sptNextBlock[1].setColor(getRand(m_sptNextBlock[1].getNumCellColumns()));
    		else m_sptNextBlock[1].setColor(getRand(m_sptNextBlock[1].getNumCellColumns()-1));
    		// the last color column is the bomb
    		if (m_sptNextBlock[0].isBomb() || m_sptNextBlock[1].isBomb())
    			m_sptNextBlock[2].setColor(getRand(m_sptNextBlock[2].getNumCellColumns()-1));
    		else m_sptNextBlock[2].setColor(m_sptNextBlock[2].getNumCellColumns()-1);
    		m_bAlreadyGotBomb = true;
    	} else
    	{
    		m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()-1));
    		m_sptNextBlock[1].setColor(getRand(m_sptNextBlock[1].getNumCellColumns()-1));
    		m_sptNextBlock[2].setColor(getRand(m_sptNextBlock[2].getNumCellColumns()-1));
    		// Same reroll as in initSprites, which avoids a preview where all three jewels match.
    		while (m_sptNextBlock[0].getColor() == m_sptNextBlock[1].getColor()
    			  && m_sptNextBlock[1].getColor() == m_sptNextBlock[2].getColor())
    		{
    			m_sptNextBlock[0].setColor(getRand(m_sptNextBlock[0].getNumCellColumns()-1));
    		}
    	}
    	m_sptCurrentBlock[0] = pTop;
    	m_sptCurrentBlock[1] = pMiddle;
    	m_sptCurrentBlock[2] = pBottom;
    }
    
    /**
     * One gravity step of yVelocity pixels. The piece locks into the board if its bottom would
     * reach the floor or an occupied cell, and game over follows when a lock leaves the piece at
     * the top with no match, or when its entry cell is already taken.
     */
    void MoveJewelDown()
    {
    	// manual add up one by one
    	int velY = 0;
		if (m_sptCurrentBlock[0] == null || m_sptCurrentBlock[1] == null 
				|| m_sptCurrentBlock[2] == null) 
			return;
		velY = m_sptCurrentBlock[2].getY() + m_sptCurrentBlock[2].getYVelocity();
		// On the floor, all three jewels are stored and checked. The new piece is created on a
		// later step through m_bCreateNewBlocks.
		if (velY >= m_rTetrisArena.bottom)
		{
			SetBlockData(m_sptCurrentBlock[2].getX(), m_sptCurrentBlock[2].getY(), m_sptCurrentBlock[2]);
			SetBlockData(m_sptCurrentBlock[1].getX(), m_sptCurrentBlock[1].getY(), m_sptCurrentBlock[1]);
			SetBlockData(m_sptCurrentBlock[0].getX(), m_sptCurrentBlock[0].getY(), m_sptCurrentBlock[0]);
			DetectSimilarBlocks(m_sptCurrentBlock[0]);
			DetectSimilarBlocks(m_sptCurrentBlock[1]);
			DetectSimilarBlocks(m_sptCurrentBlock[2]);
			m_bCreateNewBlocks = true;
			return;
		}
		else
		{
			if (m_sptCurrentBlock[2].isVisible())
			{
				ColumnsJewel pCollided = GetBlockData(m_sptCurrentBlock[2].getX(), velY);
				if (pCollided != null) // collided
				{
					SetBlockData(m_sptCurrentBlock[2].getX(), m_sptCurrentBlock[2].getY(), m_sptCurrentBlock[2]);
					boolean bToCheck = false;
					
					if (m_sptCurrentBlock[1].isVisible())
						SetBlockData(m_sptCurrentBlock[1].getX(), m_sptCurrentBlock[1].getY(), m_sptCurrentBlock[1]);
					else bToCheck=true;
					if (m_sptCurrentBlock[0].isVisible())
						SetBlockData(m_sptCurrentBlock[0].getX(), m_sptCurrentBlock[0].getY(), m_sptCurrentBlock[0]);
					else bToCheck=true;
					
					// All three checks run without short-circuiting, so every match around the
					// piece gets marked.
					boolean bTopSimilar = DetectSimilarBlocks(m_sptCurrentBlock[0]);
					boolean bMiddleSimilar = DetectSimilarBlocks(m_sptCurrentBlock[1]);
					boolean bBottomSimilar = DetectSimilarBlocks(m_sptCurrentBlock[2]);
					
					// detection game over
					if (IndexFromPosX(m_sptCurrentBlock[2].getX()) >= 0
					  && (bToCheck || IndexFromPosY(m_sptCurrentBlock[0].getY()) == 0)
					  && (bTopSimilar == false && bMiddleSimilar == false && bBottomSimilar == false))
					{
						gameOver();
						return;
					}
					
					if ((IndexFromPosY(m_sptCurrentBlock[0].getY()) == 0) && (bTopSimilar == false && bMiddleSimilar == false && bBottomSimilar == false))
					{	
					}
					else
					{
						// Any landing that is not game over ends the step here and requests a new
						// piece.
						m_bCreateNewBlocks = true;
						return;
					}
				}
			}
			else
			{
				ColumnsJewel pCollided = GetBlockData(m_sptCurrentBlock[2].getX(), velY);
				if (pCollided != null || m_sptCurrentBlock[2].isVisible() == false)
				{					
					// The bottom jewel enters the arena only when the cell it moves into is free.
					if (pCollided == null && m_sptCurrentBlock[2].isVisible() == false)
					{
						m_sptCurrentBlock[2].setVisible(true);
					}
					else
					{
						// The spawn cell is taken, so the piece cannot enter.
						gameOver();
						return;
					}
				}
			}
			// we can proceed downwards if we got here
			m_sptCurrentBlock[2].setPosition(m_sptCurrentBlock[2].getX(), velY);
			// continue to down the remaining jewels
			velY = m_sptCurrentBlock[1].getY() + m_sptCurrentBlock[1].getYVelocity();
			// The middle and top jewels follow the bottom one. Each becomes visible once its new y
			// reaches the arena top.
			if (velY >= m_rTetrisArena.bottom)
				return;
			else if (velY >= m_rTetrisArena.top)
			{
				if (m_sptCurrentBlock[1].isVisible() == false)
					m_sptCurrentBlock[1].setVisible(true);
			}
			m_sptCurrentBlock[1].setPosition(m_sptCurrentBlock[1].getX(),velY);
			
			velY = m_sptCurrentBlock[0].getY() + m_sptCurrentBlock[0].getYVelocity();
			if (velY >= m_rTetrisArena.bottom)
				return;
			else if (velY >= m_rTetrisArena.top)
			{
				if (m_sptCurrentBlock[0].isVisible() == false)
					m_sptCurrentBlock[0].setVisible(true);
			}
			m_sptCurrentBlock[0].setPosition(m_sptCurrentBlock[0].getX(),velY);
		}
    }
    
    /**
     * Marks every same-color line of three found in windows around the given jewel, which must
     * already be stored in the board. Removal and scoring come later in updateNDrawAll. It returns
     * true if any line was found, or if a landed bomb got a target.
     */
    boolean DetectSimilarBlocks(ColumnsJewel pJewel)
    {
    	boolean bDetected = false;
    	int xindex = 0, yindex = 0;
    	if (pJewel == null) return bDetected;
    	if (!pJewel.isVisible()) return bDetected;
    	
    	int xi, yi;
    	
    	if (pJewel.isBomb())
    	{
    		// A bomb on the floor has no target. Otherwise its target is the board cell directly
    		// below it.
    		if (pJewel.getY()+pJewel.getYVelocity() >= m_rTetrisArena.bottom)
    			m_sptBombedBlock = null; // no bomb target outside the arena
    		else
    		{
    			m_sptBombedBlock = GetBlockData(pJewel.getX(), pJewel.getY()+pJewel.getYVelocity());
    			bDetected = true;
    		}
    	}
    	
    	// detect all 3 combo of a jewel
    	
    	// check horizontally available jewels
    	yindex = IndexFromPosY(pJewel.getY());
    	// scan two cells to each side
    	xi = IndexFromPosX(pJewel.getX())-2;
    	if (xi < 0) xi = 0;
    	int xlim = IndexFromPosX(pJewel.getX())+2;
    	// The row is scanned from column −2 to column +2 of the jewel, clamped to the board.
    	// Column 3, for example, tests the triples that start at 1, 2 and 3.
    	if (xlim >= NUM_HBLOCKS) xlim = NUM_HBLOCKS-1;
    	
    	for (;xi<=xlim-2;xi++)
    	{
    		if (m_aBlocksData[yindex][xi] != null 
    		&& m_aBlocksData[yindex][xi+1] != null 
    		&& m_aBlocksData[yindex][xi+2] != null)
    		{
	    		if (m_aBlocksData[yindex][xi].getColor() == m_aBlocksData[yindex][xi+1].getColor()
	    		&&  m_aBlocksData[yindex][xi+1].getColor() == m_aBlocksData[yindex][xi+2].getColor())
	    		{
		    		if (!m_aBlocksData[yindex][xi].isVanished())
		    			m_aBlocksData[yindex][xi].setVanished(true);
		    		if (!m_aBlocksData[yindex][xi+1].isVanished())
		    			m_aBlocksData[yindex][xi+1].setVanished(true);
		    		if (!m_aBlocksData[yindex][xi+2].isVanished())
		    			m_aBlocksData[yindex][xi+2].setVanished(true);
		    		
		    		bDetected = true;
	    		}
    		}
    	}
    	
    	// check vertically available jewels, scanning two cells downwards
    	yi = IndexFromPosY(pJewel.getY());
    	if (yi < 0) yi = 0;
    	// Vertical checks look only downward, at the jewel's own row and the two below. A jewel in
    	// row 11 or 10 tests nothing here.
    	int ylim = IndexFromPosY(pJewel.getY())+2;
    	if (ylim >= NUM_VBLOCKS) ylim = NUM_VBLOCKS-1;
    	
    	xindex = IndexFromPosX(pJewel.getX());
    	for (;yi<=ylim-2;yi++)
    	{
    		if (m_aBlocksData[yi][xindex] != null 
        		&& m_aBlocksData[yi+1][xindex] != null 
        		&& m_aBlocksData[yi+2][xindex] != null)
        	{
	    		if (m_aBlocksData[yi][xindex].getColor() == m_aBlocksData[yi+1][xindex].getColor()
	    		&&  m_aBlocksData[yi+1][xindex].getColor() == m_aBlocksData[yi+2][xindex].getColor())
	    		{
		    		if (!m_aBlocksData[yi][xindex].isVanished())
		    			m_aBlocksData[yi][xindex].setVanished(true);
		    		if (!m_aBlocksData[yi+1][xindex].isVanished())
		    			m_aBlocksData[yi+1][xindex].setVanished(true);
		    		if (!m_aBlocksData[yi+2][xindex].isVanished())
		    			m_aBlocksData[yi+2][xindex].setVanished(true);
		    		
		    		bDetected = true;
	    		}
        	}
    	}
    	
    	
    	// check diagonal available jewels
    	// CASE left to right, diagonal down one square
    	yi = IndexFromPosY(pJewel.getY())-2;
    	if (yi < 0) yi = 0;
    	ylim = IndexFromPosY(pJewel.getY())+2;
    	if (ylim >= NUM_VBLOCKS) ylim = NUM_VBLOCKS-1;
    	xi = IndexFromPosX(pJewel.getX())-2;
    	if (xi < 0) xi = 0;
    	xlim = IndexFromPosX(pJewel.getX())+2;
    	// Down-right diagonals inside the 5×5 window around the jewel, clamped to the board. Every
    	// triple that fits in the window is tested, not only those passing through the jewel.
    	if (xlim >= NUM_HBLOCKS) xlim = NUM_HBLOCKS-1;
    	for (;yi<=ylim-2;yi++)
    	{
    		for (int x=xi;x<=xlim-2;x++)
        	{
    			if (m_aBlocksData[yi][x] != null 
		        		&& m_aBlocksData[yi+1][x+1] != null 
		        		&& m_aBlocksData[yi+2][x+2] != null)
		        	{
    					if (m_aBlocksData[yi][x].getColor() == m_aBlocksData[yi+1][x+1].getColor()
    					&&  m_aBlocksData[yi+1][x+1].getColor() == m_aBlocksData[yi+2][x+2].getColor())
    					{
				    		if (!m_aBlocksData[yi][x].isVanished())
				    			m_aBlocksData[yi][x].setVanished(true);
				    		if (!m_aBlocksData[yi+1][x+1].isVanished())
				    			m_aBlocksData[yi+1][x+1].setVanished(true);
				    		if (!m_aBlocksData[yi+2][x+2].isVanished())
				    			m_aBlocksData[yi+2][x+2].setVanished(true);
				    		
				    		bDetected = true;
    					}
		        	}
        	}
    	}
    	
    	// CASE right to left, diagonal down one square
    	yi = IndexFromPosY(pJewel.getY())-2;
    	if (yi < 0) yi = 0;
    	ylim = IndexFromPosY(pJewel.getY())+2;
    	if (ylim >= NUM_VBLOCKS) ylim = NUM_VBLOCKS-1;
    	xi = IndexFromPosX(pJewel.getX())+2;
    	if (xi >= NUM_HBLOCKS) xi = NUM_HBLOCKS-1;
    	// can be < 0
    	xlim = IndexFromPosX(pJewel.getX())-2;
    	if (xlim < 0) xlim = 0;
    	for (;yi<=ylim-2;yi++)
    	{
    		// Down-left diagonals in the same window. x stops at xlim + 2, so x − 2 stays within
    		// the board.
    		for (int x=xi;x>=xlim+2;x--)
        	{
	    			
	    			if (m_aBlocksData[yi][x] != null 
		        		&& m_aBlocksData[yi+1][x-1] != null 
		        		&& m_aBlocksData[yi+2][x-2] != null)
		        	{
						if (m_aBlocksData[yi][x].getColor() == m_aBlocksData[yi+1][x-1].getColor()
						&&  m_aBlocksData[yi+1][x-1].getColor() == m_aBlocksData[yi+2][x-2].getColor())
						{
				    		if (!m_aBlocksData[yi][x].isVanished())
				    			m_aBlocksData[yi][x].setVanished(true);
				    		if (!m_aBlocksData[yi+1][x-1].isVanished())
				    			m_aBlocksData[yi+1][x-1].setVanished(true);
				    		if (!m_aBlocksData[yi+2][x-2].isVanished())
				    			m_aBlocksData[yi+2][x-2].setVanished(true);
				    		
				    		bDetected = true;
						}
		        	}
        	}
    	}
    	
    	return bDetected;
    }
    
    /**
     * Slides the jewel down one yVelocity step at a time while the cell below is empty and above
     * the floor, moving its board entry with it. It returns the same jewel.
     */
    ColumnsJewel DropBlock(ColumnsJewel pJewel)
    {
    	int ySpreadVel = 0;
    	ColumnsJewel pVerticallyFitJewel = null;
    	ySpreadVel = pJewel.getY() + pJewel.getYVelocity();
    	while (ySpreadVel < m_rTetrisArena.bottom)
    	{
    		pVerticallyFitJewel = GetBlockData(pJewel.getX(),ySpreadVel);
    		if (pVerticallyFitJewel == null)
    		{
    			SetBlockData(pJewel.getX(), pJewel.getY(), null);
    			pJewel.setPosition(pJewel.getX(), ySpreadVel);
    			ySpreadVel = pJewel.getY() + pJewel.getYVelocity();
    		}
    		else break;
    	}
    	SetBlockData(pJewel.getX(), pJewel.getY(), pJewel);
    	return pJewel;
    }
    
    void DropBlocks()
    {
    	ColumnsJewel pJewelDropped = null;
    	// Rows are processed from the bottom up, so lower jewels settle first and upper ones land
    	// on them. Each moved jewel is checked again, so chains form, and their points are scored
    	// as they vanish.
    	for (int y = NUM_VBLOCKS-1;y>=0;y--)
    	{
    		for (int x=0;x<NUM_HBLOCKS;x++)
    		{
    			if (m_aBlocksData[y][x] == null) continue;
    			if (!m_aBlocksData[y][x].isVanished() && m_aBlocksData[y][x].isVisible())
    			{
					pJewelDropped = DropBlock(m_aBlocksData[y][x]);
					DetectSimilarBlocks(pJewelDropped);
    			}
    		}
    	}
    }
	
	// PLAYER MOVEMENT INPUT
	void MoveJewelLeft()
	{
		// Blocked while a new piece is pending or while the bottom jewel is still above the arena.
		// Only the bottom jewel's target cell is tested, and the other two jewels move with it.
		if (m_bCreateNewBlocks) return;
		// manual left
		int xVel = 0;
		
		if (m_sptCurrentBlock[0] == null || m_sptCurrentBlock[1] == null 
				|| m_sptCurrentBlock[2] == null
				|| !m_sptCurrentBlock[2].isVisible()
				) return;
		
		xVel = m_sptCurrentBlock[2].getX() - m_sptCurrentBlock[2].getXVelocity();
		if (xVel >= m_rTetrisArena.left && xVel < m_rTetrisArena.right)
		{
			if (GetBlockData(xVel, m_sptCurrentBlock[2].getY()) == null)
			{
				m_sptCurrentBlock[2].setPosition(xVel, m_sptCurrentBlock[2].getY());
				m_sptCurrentBlock[1].setPosition(xVel, m_sptCurrentBlock[1].getY());
				m_sptCurrentBlock[0].setPosition(xVel, m_sptCurrentBlock[0].getY());
			}
		}
	}
	
	void MoveJewelRight()
	{
		if (m_bCreateNewBlocks) return;
		// manual right
		int xVel = 0;
		
		if (m_sptCurrentBlock[0] == null || m_sptCurrentBlock[1] == null || m_sptCurrentBlock[2] == null
				|| !m_sptCurrentBlock[2].isVisible()) return;
			
			xVel = m_sptCurrentBlock[2].getX() + m_sptCurrentBlock[2].getXVelocity();
			if (xVel >= m_rTetrisArena.left && xVel < m_rTetrisArena.right)
			{
				if (GetBlockData(xVel, m_sptCurrentBlock[2].getY()) == null)
				{
					m_sptCurrentBlock[2].setPosition(xVel, m_sptCurrentBlock[2].getY());
					m_sptCurrentBlock[1].setPosition(xVel, m_sptCurrentBlock[1].getY());
					m_sptCurrentBlock[0].setPosition(xVel, m_sptCurrentBlock[0].getY());
				}
			}
	}
	
	void RotateJewelColors()
	{
		// Shifts the colors up, so top-to-bottom (A, B, C) becomes (B, C, A).
		if (m_bCreateNewBlocks) return;
		// shift colors up, the top color wraps to the bottom
		int iColorSwap = m_sptCurrentBlock[0].getColor();
		m_sptCurrentBlock[0].setColor(m_sptCurrentBlock[1].getColor());
		m_sptCurrentBlock[1].setColor(m_sptCurrentBlock[2].getColor());
		m_sptCurrentBlock[2].setColor(iColorSwap);
	}
	
	// ARRAY HANDLING

	 int IndexFromPosX(int xpos)
	{
		// Integer division; for example, left + 40 gives 40/17 = 2. Java division truncates toward
		// zero, so offsets from −1 to −16 also give index 0.
		return (xpos - m_rTetrisArena.left)/CELL_W;
	}
	
	 int IndexFromPosY(int ypos)
	{
		return (ypos - m_rTetrisArena.top)/CELL_H;
	}
	
	 /**
	  * No bounds check is made, so callers must pass positions that map inside the 12 by 6 board.
	  */
	 ColumnsJewel GetBlockData(int xpos, int ypos)
	{
		int xindex = IndexFromPosX(xpos);
		int yindex = IndexFromPosY(ypos);
		return m_aBlocksData[yindex][xindex];
	}
	
	 void SetBlockData(int xpos, int ypos, ColumnsJewel pData)
	{
		int xindex = IndexFromPosX(xpos);
		int yindex = IndexFromPosY(ypos);
		m_aBlocksData[yindex][xindex] = pData; 
	}
}
