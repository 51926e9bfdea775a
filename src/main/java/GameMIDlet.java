import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
	private Display display;

	/**
	 * Built while the MIDlet itself is being constructed, so the canvas constructor runs and tries
	 * to load its logo before startApp. The same MIDlet is passed as both arguments, and the
	 * constructor keeps only the first as outer.
	 */
	private GameCanvas canvas = new GameCanvas(this, this);

	public static long lastTime = 0;

	public static long currentTime = 0;

	protected void startApp() throws MIDletStateChangeException {
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.canvas);
		// The application manager can call startApp again after a pause, and each call here starts
		// one more thread running the same canvas.
		new Thread(this.canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
	}

	public void quit()
		throws MIDletStateChangeException {
		// notifyDestroyed does not call destroyApp, so cleanup placed in destroyApp runs on quit
		// only because of this explicit call made first.
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * A static nested class has no implicit link to the MIDlet, so any call back into it goes
	 * through the reference handed to the constructor.
	 */
	public static class GameCanvas extends Canvas implements Runnable {

		private static final int TIMER_LIMIT = 50;

		GameMIDlet midlet;

		/**
		 * This is fixed at 220 rather than read from getHeight(), unlike screenWidth.
		 */
		public int screenHeight = 220;

		int damage = 0;

		private static final int MODE_0 = 0;

		private static final int MODE_1 = 1;

		private static final int MODE_2 = 2;

		private static final int MODE_3 = 3;

		private static final int MODE_4 = 4;

		private static final int PHASE_0 = 0;

		private static final int PHASE_1 = 1;

		private static final int PHASE_2 = 2;

		private static final int PHASE_3 = 3;

		private static final int ORDER_0 = 0;

		private static final int ORDER_1 = 1;

		private static final int ORDER_2 = 2;

		private static final int ORDER_3 = 3;

		private static final int EXP_LOW = 5;

		private static final int EXP_HIGH = 10;

		private static final int GOLD_LOW = 5;

		private static final int GOLD_MID = 10;

		private static final int GOLD_HIGH = 20;

		private static final int HP_LOW = 5;

		private static final int HP_MID = 30;

		private static final int HP_HIGH = 40;

		private static final int MP_MID = 15;

		private static final int MP_LOW = 5;

		private static final int MP_HIGH = 10;

		/**
		 * The sentinels -1 to -4 sit just above the key codes -5 to -7 below, so a sentinel never
		 * equals one of those keys.
		 */
		public static final int NONE = -1;

		public static final int BLOCKED = -2;

		public static final int SKIP = -3;

		public static final int ABORT = -4;

		public static final int KEY_SOFT_RIGHT = -7;

		public static final int KEY_SOFT_LEFT = -6;

		public static final int KEY_FIRE = -5;

		private static final int TILE_A = 0x1000;

		private static final int TILE_B = 0xA000;

		private static final int TILE_C = 0xB000;

		private static final int TILE_D = 0x2000;

		/**
		 * TILE_F through TILE_J, together with VAL_1792, step by 0x100 from 0x100 to 0x700, all
		 * within bits 8–10.
		 */
		private static final int TILE_E = 0x300;

		private static final int TILE_F = 0x100;

		private static final int TILE_G = 0x200;

		private static final int LEVEL_LIMIT = 7;

		private static final int TILE_H = 0x400;

		private static final int TILE_I = 0x500;

		private static final int TILE_J = 0x600;

		private static final int VAL_0 = 0;

		private static final int VAL_1 = 1;

		private static final int VAL_2 = 2;

		private static final int VAL_3 = 3;

		private static final int VAL_4 = 4;

		private static final int VAL_5 = 5;

		private static final int VAL_6 = 6;

		private static final int VAL_1792 = 0x700;

		private static final int ID_0 = 0;

		private static final int ID_1 = 1;

		private static final int ID_2 = 2;

		private static final int ID_3 = 3;

		private static final int ID_4 = 4;

		private static final int ID_5 = 5;

		private static final int ID_6 = 6;

		private static final int ID_7 = 7;

		private static final int ID_8 = 8;

		private static final int ID_9 = 9;

		private static final int ID_10 = 10;

		private static final int ID_11 = 11;

		private static final int ID_12 = 12;

		private static final int ID_13 = 13;

		private static final int ID_14 = 14;

		private static final int ID_15 = 15;

		private static final int ID_16 = 16;

		private static final int SPRITE_0 = 0;

		private static final int SPRITE_1 = 1;

		private static final int SPRITE_2 = 2;

		private static final int SPRITE_3 = 3;

		private static final int SPRITE_4 = 4;

		private static final int SPRITE_5 = 5;

		private static final int SPRITE_6 = 6;

		private static final int SPRITE_7 = 7;

		private static final int SPRITE_8 = 8;

		private static final int SPRITE_9 = 9;

		private static final int SPRITE_10 = 10;

		private static final int SPRITE_11 = 11;

		private static final int SPRITE_12 = 12;

		private static final int SPRITE_13 = 13;

		private static final int KIND_0 = 0;

		private static final int KIND_1 = 1;

		private static final int KIND_2 = 2;

		private static final int NO_TAG = 0;

		private static final int LANE_0 = 0;

		private static final int LANE_1 = 1;

		private static final int SLOT_1 = 1;

		private static final int SLOT_2 = 2;

		private static final int SLOT_3 = 3;

		private static final int SLOT_4 = 4;

		private static final int SLOT_5 = 5;

		private static final int SLOT_6 = 6;

		private static final int SLOT_7 = 7;

		private static final int PART_1 = 1;

		private static final int PART_2 = 2;

		private static final int PART_3 = 3;

		private static final int PART_4 = 4;

		private static final int PART_5 = 5;

		private static final int PART_10 = 10;

		private static final int PART_9 = 9;

		private static final int PART_13 = 13;

		private static final int PART_14 = 14;

		private static final int PART_15 = 15;

		private static final int PART_16 = 16;

		private static final int PART_20 = 20;

		/**
		 * In hex, 3072 is 0xC00 and 12288 is 0x3000, which covers both TILE_A (0x1000) and TILE_D
		 * (0x2000).
		 */
		private static final int MASK_3072 = 3072;

		private static final int MASK_12288 = 12288;

		private static final int NONE_A = 0;

		private static final int STATE_WAIT = 2;

		private static final int CODE_3 = 3;

		private static final int CODE_4 = 4;

		private static final int CODE_5 = 5;

		private static final int CODE_6 = 6;

		/**
		 * 16384 is 0x4000, a bit outside MASK_12288 (0x3000) but inside MASK_24576 (0x6000) and
		 * MASK_28672 (0x7000).
		 */
		private static final int FLAG_DONE = 16384;

		private static final int FLAG_ONE = 1;

		private static final int FLAG_TWO = 2;

		private static final int NONE_B = 0;

		private static final int FLAG_SECOND = 1;

		private static final int MASK_24576 = 24576;

		private static final int MASK_28672 = 28672;

		/**
		 * 49152 is 0xC000 and 53248 is 0xD000; TILE_B (0xA000) and TILE_C (0xB000) share their top
		 * bit 0x8000.
		 */
		private static final int MASK_49152 = 49152;

		private static final int MASK_53248 = 53248;

		/**
		 * These equal Canvas.KEY_NUM0 to KEY_NUM9 (48–57), KEY_STAR (42) and KEY_POUND (35).
		 */
		public static final int KEY_0 = 48;

		public static final int KEY_1 = 49;

		public static final int KEY_2 = 50;

		public static final int KEY_3 = 51;

		public static final int KEY_4 = 52;

		public static final int KEY_5 = 53;

		public static final int KEY_6 = 54;

		public static final int KEY_7 = 55;

		public static final int KEY_8 = 56;

		public static final int KEY_9 = 57;

		public static final int KEY_STAR = 42;

		public static final int KEY_POUND = 35;

		private static final int LAYER_0 = 0;

		private static final int LAYER_1 = 1;

		private static final int CELL_0 = 0;

		private static final int CELL_1 = 1;

		private static final int CELL_2 = 2;

		private static final int CELL_3 = 3;

		private static final int CELL_4 = 4;

		private static final int CELL_5 = 5;

		private static final int CELL_6 = 6;

		private static final int CELL_7 = 7;

		private static final int CELL_8 = 8;

		private static final int CELL_9 = 9;

		private static final int CELL_10 = 10;

		private static final int CELL_11 = 11;

		private static final int CELL_12 = 12;

		private static final int CELL_13 = 13;

		private static final int CELL_14 = 14;

		private static final int CELL_15 = 15;

		private static final int CELL_16 = 16;

		private static final int CELL_17 = 17;

		private static final int CELL_18 = 18;

		private static final int CELL_19 = 19;

		private static final int CELL_20 = 20;

		private static final int CELL_21 = 21;

		private static final int CELL_22 = 22;

		private int menuSelection = 0;

		/**
		 * Each value is the ASCII code of the lowercase letter in its name; KEY is 109, the code
		 * of 'm'.
		 */
		private static final byte CHAR_A = 97;

		private static final byte CHAR_D = 100;

		private static final byte CHAR_L = 108;

		private static final byte CHAR_R = 114;

		private static final byte CHAR_S = 115;

		private static final byte KEY = 109;

		private static final byte CHAR_E = 101;

		private static final byte CHAR_F = 102;

		private static final byte CHAR_H = 104;

		private static final byte CHAR_T = 116;

		private static final byte CHAR_B = 98;

		private static final byte CHAR_C = 99;

		private byte[] mapData = null;

		private byte[] savedScript = null;

		private int scriptPos = 3;

		private int returnPos = 0;

		/**
		 * Capacities are fixed here: itemTable has 20 rows tracked by itemCount, names has 25
		 * slots tracked by nameCount, and actionLog has 5 rows tracked by actionCount.
		 */
		private int[][] itemTable = new int[20][8];

		private int itemCount = 0;

		private int moveMode = 0;

		private int jumpTarget = 1;

		private Player musicPlayer = null;

		private Player musicPlayer2 = null;

		private long shakeStart = 0L;

		private int fadeWidth = 88;

		private long lastUpdate = 0;

		private long lastRowShiftTime = 0L;

		private long lastColShiftTime = 0L;

		private long lastFrameTime = 0L;

		/**
		 * There are 28 offsets spaced 35 apart, so -745 + 27 × 35 = 200. Only the last six
		 * entries, 25 through 200, are positive.
		 */
		private int[] offsets = {
			-745, -710, -675, -640, -605, -570, -535, -500, 
			-465, -430, -395, -360, -325, -290, -255, -220, 
			-185, -150, -115, -80, -45, -10, 25, 60, 
			95,130,165,200
		};

		private int frameCounter = 0;

		private boolean moving = false;

		private int moveCount = 0;

		private int[][] buttonPos =
			{{ 115, 98 }, { 86, 140 }};

		private int[][] cursorPos =
			{{ 101, 36 }, { 27, 81 }};

		private boolean darkScreen = false;

		private boolean yesSelected = true;

		/**
		 * The marker pairs share x = 84, with y values in twos 4 apart (68/72, 88/92, 104/108,
		 * 121/125); points and cursorPoints follow the same 4-pixel pairing.
		 */
		private int[][] markers =
			{{84,68},{84,72},{84,88},{84,92},{84,104},{84,108},{84,121},{84,125}};

		/**
		 * Font.getFont(0, 1, 8) asks for FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL.
		 */
		private Font font = Font.getFont(0, 1, 8);

		/**
		 * Field initializers run before the constructor body, so this width is read before
		 * setFullScreenMode(true) is called and may not include the extra area full-screen mode
		 * gives.
		 */
		public final int screenWidth = getWidth();

		private char[] textChars = null;

		private int textOffset = 0;

		private int lineStart = 0;

		private int textLength = 0;

		private int textLimit = 184;

		private int enemyHp = 0;

		private int cursorX = 8;

		private int cursorY = 8;

		private Image fireImage = null;

		private Image cursorImage = null;

		private Image armsImage = null;

		private Image gridImage = null;

		private Image choiceImage = null;

		Image headImage = null;

		private Image[] stateImages = null;

		private Image tileImage = null;

		private Image menuImage2 = null;

		private Image menuImage = null;

		private Image glaveImage = null;

		private Image backImage = null;

		private Image logoImage = null;

		private Image upImage = null;

		private Image archiveImage = null;

		private int animFrame = 0;

		private int[][] movePath = null;

		private int pathIndex = 0;

		private Image unitImage = null;

		private Image[] civiImages = null;

		private int animOffset = 0;

		private int enemyIndex = 0;

		/**
		 * Each row's second value plus its fourth gives the next row's second value: 21+6=27,
		 * 27+5=32, 32+5=37, 37+6=43, ending at 43+6=49. The fifth value steps down from 0xFFFFFF
		 * to 0x5D5D5D.
		 */
		private int[][] hudRects =
			{{62,21,89,6,0xFFFFFF},{62,27,89,5,0xD7D7D7},{62,32,89,5,0xB8B8B8},
			{62,37,89,6,0x808080},{62,43,89,6,0x5D5D5D}};

		private int[][] panelRows =
			{{ 35, 65, 0, 15, 18, 8 },{ 34, 84, 0, 24, 18, 7 }
				, { 34, 102, 0, 32, 21, 8 }
				, { 34, 120, 0, 42, 20, 7 }};

		private int[][] unitRows =
		{
			{ 68, 66, 47, 26, 10, 8 },
			{ 66, 81, 32, 25, 13, 13 },
			{ 69, 102, 70, 25, 9, 10 },
			{ 67, 118, 58, 25, 11, 10 },
			{ 88, 67,31,0,61,6 },
			{ 88, 87,31,6,61,6 },
			{ 88, 103,31,12,61,6 }
		};

		private int[][] spriteRects =
			{{ 81, 87, 0, 0, 31, 14 },{ 81, 109, 0, 0, 31, 14 }
				, { 81, 131, 0, 0, 31, 14 }
				, { 81, 152, 0, 0, 31, 14 },{ 88, 90, 0, 15, 18, 8 }
				, { 88, 113, 0, 24, 18, 7 }
				, { 88, 135, 0, 32, 21, 8 }
				, { 88, 156, 0, 41, 20, 7 },{ 121, 91, 47, 26, 10, 8 }
				, { 119, 110, 32, 25, 13, 13 }
				, { 122, 135, 70, 25, 9, 10 }
				, { 120, 154, 58, 25, 11, 10 }};

		private int[][] points =
		{
			{ 137, 93}, 
			{ 137, 97},
			{ 137, 117}, 
			{ 137, 121},
			{ 137, 137}, 
			{ 137, 141},
			{ 137, 157},
			{ 137, 161}
		};

		private int[][] statusSprites = 
		{{ 15, 125, 0, 0, 31, 14 }
				, { 15, 143, 0, 0, 31, 14 }
				, { 15, 161, 0, 0, 31, 14 }
				, { 15, 179, 0, 0, 31, 14 },{ 22, 128, 0, 15, 18, 8 }
				, { 22, 147, 0, 24, 18, 7 }
				, { 21, 165, 0, 32, 21, 8 }
				, { 21, 183, 0, 41, 20, 7 },{ 57, 129, 47, 26, 10, 8 }
				, { 55, 144, 32, 25, 13, 13 }
				, { 58, 165, 70, 25, 9, 10 }
				, { 56, 181, 58, 25, 11, 10 },{ 100, 130,31,0,61,6 },
				{ 100, 149,31,6,61,6 },
				{ 100, 166,31,12,61,6 }};

		private int[][] cursorPoints = 
		{{ 81, 131}, 
			{ 81, 135},
			{ 81, 149}, 
			{ 81, 153},
			{ 81, 167}, 
			{ 81, 171},
			{ 81, 184},
			{ 81, 188}
		};

		/**
		 * This has the same length as a row of units (18), while rows of enemyUnits hold 17.
		 */
		private int[] activeUnit = new int[18]; 

		private int[][] units = new int[20][18]; 

		private int enemyCount = 0;

		private int[][] enemyUnits = new int[15][17];

		private int[][] armyRows = new int[10][5]; 

		private int armyCount = 0;

		private Graphics graphics = null;

		public Image[] frameImages = null;

		private Image titleBg;

		private Image tileSheet = null;

		private Image panelImage = null;

		private Image statusImage = null;

		private Image civiImage = null;

		private byte mapCols;

		private byte mapRows;

		private byte[][] mapTiles = null;

		/**
		 * There are 17 rows, the same count as classNames and skillTable. The last column is 1000
		 * on rows 4, 8, 12 and 16, closing groups 5, 4, 4 and 4 rows long.
		 */
		private final int[][] levelTable = {
			{15, 140, 100, 100, 1, 2, 9}, {20, 160, 130, 130, 1, 2, 11},
			{25, 260, 170, 160, 1, 2, 11}, {30, 360, 210, 190, 1, 3, 13}, {35, 460, 250, 220, 2, 3, 1000},
			{20, 160, 130, 130, 1, 3, 11}, {25, 250, 170, 160, 1, 3, 11}, {30, 340, 210, 190, 1, 4, 13},
			{35, 420, 250, 220, 1, 4, 1000}, {15, 150, 105, 110, 1, 2, 11}, {20, 220, 120, 130, 1, 2, 11},
			{25, 290, 135, 150, 1, 3, 13}, {30, 360, 150, 170, 1, 3, 1000}, {20, 150, 100, 100, 1, 2, 11},
			{25, 220, 115, 120, 1, 2, 11}, {30, 290, 130, 140, 1, 2, 13}, {35, 360, 145, 160, 1, 2, 1000}
		};

		private int turnLimit = 0;

		private int roundIndex = 0;

		private int eventIndex = 0;

		private int eventStep = 0;

		private int eventTimer = 0;

		private int eventFlag = 0;

		int allyTotal = 0;

		int allyCount = 0;

		private int selectedUnit = 0;

		private int currentTurn = 0;

		private int actorIndex = -1;

		private byte byteParam;

		private int cursorMode = CURSOR_ROW_2;

		private int selectedSlot = SLOT_1;

		private String[] names = new String[25];

		private int nameCount = 0;

		private final String[] classNames =
			{
				"民兵"
				,"步兵"
				,"藤甲兵"
				,"雷行兵"
				,"五雷大将"
				,"骑兵"
				,"山岳骑"
				,"虎豹骑"
				,"赤焰鬼驹"
				,"弓兵"
				,"神射手"
				,"穿云手"
				,"诸葛神射"
				,"文官"
				,"谋士"
				,"卜算师"
				,"鬼瞳军师"
			};

		private final int[] classLevels =
			{
				1
				,1
				,1
				,1
				,1
				,1
				,1
				,1
				,2
				,2
				,0
				,2
				,0
				,1
				,2
				,0
				,2
				,1
				,0
				,2
				,0
				,1
				,0
				,2
				,1
				,1
				,2
				,3
			};

		private final String[] optionNames =
			{
				"初级火球"
				,"中级火球"
				,"高级火球"
				,"火焰陨石"
				,"初级火攻"
				,"中级火攻"
				,"高级火攻"
				,"初级治疗"
				,"中级治疗"
				,"高级治疗"
				,"终级治疗"
				,"群体治疗"
				,"终级群疗"
				,"霜冻" 
				,"寒霜震天" 
				,"漫骂" 
				,"雷击" 
				,"标枪" 
				,"射击" 
				,"火箭" 
				,"冰箭" 
				,"破音箭" 
			};

		int[][] spriteTable = {

			{5,-10,58,29,13,14} , 
				{-3,-7,15,26,25,25} , 
				{-3,-7,15,0,25,25} , 
				{2,-3,88,15,14,12} , 
				{-1,-8,86,28,20,20} , 
				{0,-7,102,0,18,22} , 
				{4,-13,58,13,11,12} , 
				{-3,-7,15,0,25,25} , 

				{0,-7,41,0,16,24} , 
				{6,-13,58,0,9,12} , 
				{1,-6,41,0,16,12} ,  
				{1,-6,41,25,16,24},  
				{-12,-4,57,46,14,3} , 
				{-2,-4,57,46,14,3} , 

				{0,-7,41,0,16,24} , 
				{-12,-4,71,0,17,10} , 
				{-2,-4,71,0,17,10} , 

				{0,-7,41,0,16,24} , 
				{-12,-4,71,10,17,10} , 
				{-2,-4,71,10,17,10} , 

				{0,-7,41,0,16,24} , 
				{-12,-4,106,22,17,10} , 
				{0,-7,106,22,17,10} ,  

				{0,-7,41,0,16,24} , 
				{7,-9,0,0,14,15} , 
				{7,-9,0,15,14,15} , 
				{7,-9,0,30,15,15} , 
				{7,-9,71,20,14,15} , 
				{7,-9,71,35,14,15} , 

				{7,-9,88,0,14,15} , 
				{2,-3,120,0,14,11} , 
				{2,-3,120,11,14,11} , 
				{2,-3,106,33,14,11} , 
				{2,-3,135,0,14,12} , 
				{-1,-8,150,0,20,20} , 
				{0,-7,171,0,17,20} , 
				{2,-3,140,20,14,12} , 
				{-1,-8,154,20,20,20} , 
				{0,-7,175,20,17,20} , 
				{-12,-12,123,24,17,17} , 
				{-5,-5,123,24,17,17} , 
				{0,-8,154,20,20,20} ,  
		};

		private final int[][] tileCosts = {

			{ 200 , 50,50,},
			{ 200 , 100,200,},
			{ 200 , 50,50,},
			{ 300 , 100,100,},
			{ 200 , 200,100,},
			{ 200 , 200,100,},

			{ 200 , 200,100,},
			{ 200 , 200,100,},
			{ 200 , 200,200,},
			{ 200 , 200,200,},
			{ 200 , 200,200,},

			{ 200 , 100,200,},
			{ 200 , 100,200,},
			{ 100 , 100,200,},
		};

		/**
		 * The third value is positive in rows 0–6, negative in rows 7–12 and zero from row 13 to
		 * row 22.
		 */
		private final int[][] attackRanges = {
			{2,0,105},
			{2,0,105},
			{3,0,105},
			{3,0,105},
			{2,1,100},
			{3,1,100},
			{3,1,100},
			{2,0,-105},
			{2,0,-105},
			{3,0,-105},
			{3,0,-105},
			{3,1,-102},
			{3,1,-102},
			{3,0,0},
			{0,1,0},
			{2,0,0},
			{2,0,0},
			{2,0,0},
			{2,0,0},
			{3,0,0},
			{3,0,0},
			{3,0,0},
			{1,0,0},
		};

		/**
		 * The first number in each row counts the ids after it; for example, {4,15,1,8,4} lists
		 * four ids. Every id lies in 0..21, the index range of optionNames.
		 */
		private final int[][] skillTable = {
			{1,15},
			{1,15},
			{1,15},
			{1,15},
			{2,15,17},
			{1,15},
			{1,15},
			{1,15},
			{2,15,16},
			{2,15,18},
			{2,15,19},
			{2,15,20},
			{2,15,21},
			{3,15,0,7},
			{4,15,1,8,4},
			{6,15,2,11,5,9,13},
			{7,15,3,12,10,6,13,14},
		};

		private int animStep = 0;

		private int turnCount = 0;

		private int targetCount = 0;

		private int distance = 0;

		private int actionId = 0;

		private String message = null;

		private int delta = 0;

		private int deployedCount = 0;

		private int cursorRow = 0;

		private int lineIndex = 0;

		private int pageIndex = 0;

		private int allyWriteIndex = 0; 

		private Image portraitImage = null;

		private boolean menuOpen = true;

		private static final int STATE_INIT = 0;

		private static final int STATE_MENU = 1;

		private static final int STATE_14 = 14;

		private static final int STATE_2 = 2;

		private static final int STATE_3 = 3;

		private static final int STATE_4 = 4;

		private static final int STATE_5 = 5;

		private static final int STATE_6 = 6;

		private static final int STATE_7 = 7;

		private static final int STATE_8 = 8;

		private static final int STATE_9 = 9;

		private static final int STATE_10 = 10;

		private static final int STATE_11 = 11;

		private static final int STATE_12 = 12;

		private static final int STATE_13 = 13;

		private static final int STATE_15 = 15;

		private static final int STATE_16 = 16;

		private static final int STATE_17 = 17;

		private static final byte TYPE_1 = 1;

		private static final byte TYPE_2 = 2;

		private static final byte TYPE_3 = 3;

		private static final byte TYPE_4 = 4;

		private static final int STAGE_A = 1;

		private static final int STAGE_B = 2;

		private static final int STAGE_C = 3;

		private static final int STAGE_D = 4;

		private static final int IDLE_STATE = 0;

		private static final int CURSOR_ROW_1 = 1;

		private static final int CURSOR_ROW_2 = 2;

		private static final int NO_INDEX = -1;

		private int nextState = STATE_INIT;

		private int blink = 0;

		private int highlightRow = 1;

		private int chapter;

		private int[][] cachedRows = {
			{ 0, 3 },
			{ 3, 3 },
			{ 6, 3 },
			{ 10, 3 },
			{ 16, 4 },
			{ 20, 3 },
			{ 23, 3 },
			{ 26, 4 },
			{ 30, 3 },
			{ 33, 3 },
			{ 36, 4 }
		};

		/**
		 * Most rows are 16 × 24 cells on a 16-pixel grid; the last four are only 12 to 14 wide.
		 */
		private int[][] civiRects = {
			{ 0, 0, 16, 24 },
			{ 16, 0, 16, 24 },
			{ 32, 0, 16, 24 },

			{ 0, 24, 16, 24 },
			{ 16, 24, 16, 24 },
			{ 32, 24, 16, 24 },

			{ 48, 0, 16, 24 },
			{ 64, 0, 16, 24 },
			{ 80, 0, 16, 24 },

			{ 48, 24, 16, 24 },
			{ 64, 24, 16, 24 },
			{ 80, 24, 16, 24 },

			{ 96, 0, 16, 24 },
			{ 112, 0, 16, 24 },
			{ 96, 0, 16, 24 },

			{ 96, 24, 16, 24 },
			{ 0, 48, 16, 24 },
			{ 16, 48, 16, 24 },

			{ 32, 48, 16, 24 },
			{ 0, 72, 16, 24 },
			{ 16, 72, 16, 24 },

			{ 32, 72, 16, 24 },
			{ 48, 48, 16, 24 },
			{ 64, 48, 16, 24 },

			{ 48, 48, 16, 24 },
			{ 48, 72, 16, 24 },
			{ 80, 48, 16, 24 },

			{ 96, 48, 16, 24 },
			{ 112, 48, 16, 24 },
			{ 64, 72, 16, 24 },

			{ 80, 72, 16, 24 },
			{ 96, 72, 16, 24 },
			{ 128, 48,12,24 },
			{ 113, 24,13,24 },
			{ 128, 48,12,24 },
			{ 112, 72,14,24 },

		};

		private int[][] actionLog = new int[5][2];

		private int actionCount = 0;

		private Image mapImage = null;

		private final GameMIDlet outer;

		private int mapOffsetX = -64;

		private int mapOffsetY = -64;

		private int allyIndex = 0;  

		public GameCanvas(GameMIDlet owner, GameMIDlet midlet) {
			super();

			this.outer = owner;

			setFullScreenMode(true);

			// These are three separate clock reads, so the stored times can differ from one
			// another by the time between calls.
			lastRowShiftTime = System.currentTimeMillis();
			lastColShiftTime = System.currentTimeMillis();
			lastFrameTime = System.currentTimeMillis();
			// Seeds the outer class's shared static timer. Since the canvas is a field of the
			// MIDlet, this happens when the MIDlet is constructed, not at startApp.
			GameMIDlet.lastTime = System.currentTimeMillis();

			try {
				this.logoImage = Image.createImage("/lg.png");
			} catch (Exception e) {
				System.out.println("LG error");
			}

		}

	}


}
