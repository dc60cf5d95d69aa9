/**
 * This class provides the text strings used in the application,
 * indexed by the TEXTID_ constants. Strings are always taken
 * from the first table.
 */
public class TextResources
{
	/**
	 * Each TEXTID_ value is a position inside a row of strings, so a constant is tied to its text
	 * only by where the entry sits in the row. The inline labels in the table are only markers.
	 * For example, TEXTID_LEVEL = 9 selects the tenth entry, "Level". A new constant needs a new
	 * entry at the same position in every row, or later lookups shift or go out of range.
	 */
	public static final int TEXTID_RESUME=0;
	public static final int TEXTID_NEWGAME=1;
	public static final int TEXTID_HIGHSCORES=2;
	public static final int TEXTID_GAMECONTROLS=3;
	public static final int TEXTID_HOWTOPLAY=4;
	public static final int TEXTID_CREDITS=5;
	public static final int TEXTID_QUIT=6;
	public static final int TEXTID_LOADING=7;
	public static final int TEXTID_PRESENTS=8;
	public static final int TEXTID_LEVEL=9;
	public static final int TEXTID_GAMEOVER=10;
	public static final int TEXTID_YOUWIN=11;
	public static final int TEXTID_LEVELCOMPLETED=12; 
	public static final int TEXTID_PRESSFIRETOSTART=13;
	public static final int TEXTID_CONTROLS=14;
	public static final int TEXTID_KEYS=15;
	public static final int TEXTID_ACTION=16;
	/**
	 * The text comes from the table, not the name: id 17 gives "Rotate jewels" and id 18 gives
	 * "move faster".
	 */
	public static final int TEXTID_MOVEUP=17;
	public static final int TEXTID_MOVEDOWN=18;
	public static final int TEXTID_MOVELEFT=19;
	public static final int TEXTID_MOVERIGHT=20;
	public static final int TEXTID_FIRE=21;	
	public static final int TEXTID_MENU=22;	
	public static final int TEXTID_PAUSE=23;	
	public static final int TEXTID_PAUSED= 24;	
	public static final int TEXTID_ENTERYOURNAME = 25;
	public static final int TEXTID_OK = 26;
	/**
	 * TEXTID_ACTION (16) and TEXTID_ACTIONS (27) are two separate ids whose entries both hold
	 * "Actions".
	 */
	public static final int TEXTID_ACTIONS = 27;
	public static final int TEXTID_INSTRUCTION = 28;
	/**
	 * Set to 0, the index of the first row of strings, which is the row getString reads.
	 */
	public static final int currentLocale=0;
	/**
	 * Holds two rows of 29 entries each, indexed 0 to 28 in TEXTID_ order, and the two rows
	 * currently hold the same text. The TEXTID_INSTRUCTION entry is built by concatenating two
	 * literals at compile time. It uses \n to separate its paragraphs, so the code that draws it
	 * must handle those breaks.
	 */
	private static final String strings[][]={
		{
			/*TEXTID_RESUME*/				"Resume",
			/*TEXTID_NEWGAME*/				"New game",
			/*TEXTID_HIGHSCORES*/			"High scores",
			/*TEXTID_GAMECONTROLS*/			"Game controls",
                        /*TEXTID_HOWTOPLAY*/                    "How to play",
                        /*TEXTID_CREDITS*/                      "Credits",
                        /*TEXTID_QUIT*/                         "Quit",
                        /*TEXTID_LOADING*/							"Loading, please wait...",
                        /*TEXTID_PRESENTS*/							"Presents",
			/*TEXTID_LEVEL*/				"Level",
			/*TEXTID_GAMEOVER*/				"Game Over",
			/*TEXTID_YOUWIN*/				"You Win",
			/*TEXTID_LEVELCOMPLETED*/				"Level Completed",
			/*TEXTID_PRESSFIRETOSTART*/				"Press Fire to Start",
                        /*TEXTID_CONTROLS*/				"Controls",
                        /*TEXTID_KEYS*/					"Keys",
                        /*TEXTID_ACTION*/				"Actions",
                        /*TEXTID_MOVEUP*/				"Rotate jewels",
                        /*TEXTID_MOVEDOWN*/				"move faster",
                        /*TEXTID_MOVELEFT*/				"Move left",
                        /*TEXTID_MOVERIGHT*/                    "Move right",
                        /*TEXTID_FIRE*/		"Select (Fire)",
                        /*TEXTID_MENU*/                 "Menu",
                        /*TEXTID_PAUSE*/                 "Pause",
                        /*TEXTID_PAUSED*/                 "Paused",
                        /*TEXTID_ENTERYOURNAME*/  "Enter your name",
                        /*TEXTID_OK*/                       "OK",
                        /*TEXTID_ACTIONS*/				"Actions",
                        /*TEXTID_INSTRUCTION*/				"The objective of the game is to remove three or more same color Jewels in any direction.\nA special Jewel in each level "+
                            "will help you to remove all of same Jewels under it.\nGet 30 points per level. More levels you play, faster the Jewels will fall down.\n\nGood luck!\n",
		},
		{
			/*TEXTID_RESUME*/				"Resume",
			/*TEXTID_NEWGAME*/				"New game",
			/*TEXTID_HIGHSCORES*/			"High scores",
			/*TEXTID_GAMECONTROLS*/			"Game controls",
                        /*TEXTID_HOWTOPLAY*/                    "How to play",
                        /*TEXTID_CREDITS*/                      "Credits",
                        /*TEXTID_QUIT*/                         "Quit",
                        /*TEXTID_LOADING*/					"Loading, please wait...",
                        /*TEXTID_PRESENTS*/                    "Presents",
			/*TEXTID_LEVEL*/				"Level",
			/*TEXTID_GAMEOVER*/				"Game Over",
			/*TEXTID_YOUWIN*/				"You Win",
			/*TEXTID_LEVELCOMPLETED*/				"Level Completed",
			/*TEXTID_PRESSFIRETOSTART*/				"Press Fire to Start",
                        /*TEXTID_CONTROLS*/				"Controls",
                        /*TEXTID_KEYS*/					"Keys",
                        /*TEXTID_ACTION*/				"Actions",
                        /*TEXTID_MOVEUP*/				"Rotate jewels",
                        /*TEXTID_MOVEDOWN*/				"move faster",
                        /*TEXTID_MOVELEFT*/				"Move left",
                        /*TEXTID_MOVERIGHT*/                    "Move right",
                        /*TEXTID_FIRE*/		"Select (Fire)",
                        /*TEXTID_MENU*/ "Menu",
                        /*TEXTID_PAUSE*/ "Pause",
                        /*TEXTID_PAUSED*/ "Paused",
			/*TEXTID_ENTERYOURNAME*/  "Enter your name",
                        /*TEXTID_OK*/                       "OK",
                        /*TEXTID_ACTIONS*/				"Actions",
                        /*TEXTID_INSTRUCTION*/				"The objective of the game is to remove three or more same color Jewels in any direction.\nA special Jewel in each level "+
                            "will help you to remove all of same Jewels under it.\nGet 30 points per level. More levels you play, faster the Jewels will fall down.\n\nGood luck!\n",
		}
	};
	
	/**
	 * Looks up id directly in row 0 without checking its range. Any id below 0 or above 28 throws
	 * ArrayIndexOutOfBoundsException rather than returning null or a default.
	 */
	public static String getString(int id)
	{
		return strings[0][id];
	}
}
