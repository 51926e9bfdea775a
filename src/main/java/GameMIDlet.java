/*
 * Runs a turn-based tactics game on one full-screen Canvas. The MIDlet shows the canvas and starts
 * a thread that stamps the time, nudges help scrolling and requests a repaint about every 50 ms.
 * paint also acts as the state machine: it branches on the packed nextState to draw a screen and
 * advance timed steps, while keyPressed branches on the same value to handlers that only change
 * fields for the next frame. Stages come from byte scripts run one command per frame, which place
 * units, load maps, show dialogue and register triggers; checkTriggers then jumps to other scripts
 * or stages. Units, enemies, names and triggers live in fixed arrays shared by all methods, and
 * record stores keep one save and the music setting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Owns the Display and the single GameCanvas. The canvas is created by the field initializer, so
 * it exists before startApp runs. Both constructor arguments are this MIDlet, and only the first
 * is kept, as the canvas's outer field for quit.
 */
public class GameMIDlet extends MIDlet {
    private Display display;      // 显示器对象

    private GameCanvas canvas = new GameCanvas(this, this);    // 游戏画布

	/**
	 * Shared timestamp for every timed step. paint compares currentTime - lastTime with delays
	 * such as 500, 1000 or 2000 ms, and the code that starts a step sets lastTime = currentTime.
	 * It is static, so GameCanvas uses it both unqualified and as GameMIDlet.lastTime; both names
	 * refer to the same field.
	 */
	public static long lastTime = 0;

	/**
	 * Written only by the canvas thread at the top of each pass. Every comparison within one paint
	 * therefore sees one value, at most one loop pass (about 50 ms) old.
	 */
	public static long currentTime = 0;

	/** Set once the canvas's game loop is running; the loop runs on through a pause. */
	private boolean started;

	protected void startApp() throws MIDletStateChangeException {
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.canvas);
		// The application manager can call startApp again after a pause; only the first call
		// starts the thread running the canvas.
		if (this.started) {
			return;
		}
		this.started = true;
		// run never returns, so exactly one loop thread exists for the life of the MIDlet. The
		// started flag keeps later startApp calls from adding a second thread.
		new Thread(this.canvas).start();
	}

	/**
	 * Nothing is released on pause. Music is stopped by the canvas's hideNotify when the canvas
	 * leaves the screen.
	 */
	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
	}

	/**
	 * destroyApp is empty, so quitting only calls notifyDestroyed. onTitleKey catches the declared
	 * exception and does nothing with it.
	 */
	public void quit()
		throws MIDletStateChangeException {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Holds all game state and logic. run is the frame loop, paint draws and also advances the
	 * game, and the key handlers change fields that the next paint acts on. Units are rows of int
	 * arrays addressed by column numbers rather than objects.
	 */
	public static class GameCanvas extends Canvas implements Runnable {

		private static final int TIMER_LIMIT = 50;

		GameMIDlet midlet;

		public int screenHeight = 220;

		int dialogueIndex = 0;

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

		public static final int NONE = -1;

		public static final int BLOCKED = -2;

		public static final int SKIP = -3;

		public static final int ABORT = -4;

		/**
		 * Raw key codes compared with keyPressed's argument: -6 left soft, -7 right soft and -5
		 * fire. The handlers also use -1, -2, -3 and -4 for up, down, left and right without named
		 * constants.
		 */
		public static final int KEY_SOFT_RIGHT = -7;

		public static final int KEY_SOFT_LEFT = -6;

		public static final int KEY_FIRE = -5;

		private static final int TILE_A = 0x1000;

		private static final int TILE_B = 0xA000;

		private static final int TILE_C = 0xB000;

		private static final int TILE_D = 0x2000;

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

		private static final int MASK_3072 = 3072;

		private static final int MASK_12288 = 12288;

		private static final int NONE_A = 0;

		private static final int STATE_WAIT = 2;

		private static final int CODE_3 = 3;

		private static final int CODE_4 = 4;

		private static final int CODE_5 = 5;

		private static final int CODE_6 = 6;

		private static final int FLAG_DONE = 16384;

		private static final int FLAG_ONE = 1;

		private static final int FLAG_TWO = 2;

		private static final int NONE_B = 0;

		private static final int FLAG_SECOND = 1;

		private static final int MASK_24576 = 24576;

		private static final int MASK_28672 = 28672;

		private static final int MASK_49152 = 49152;

		private static final int MASK_53248 = 53248;

		/**
		 * ASCII values of the keypad keys. Handlers also compare with char literals such as '8'
		 * and with Canvas.KEY_NUM8, which are the same numbers.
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

		/**
		 * Row of the unit action menu, 0 to 3. onUnitMenuKey maps 0 to the move range (0x2301), 1
		 * to a plain attack (0x2302, action 22), 2 to the skill list (0x2304) and 3 to resting.
		 * drawMenu puts its pointer 11 pixels lower per row.
		 */
		private int menuSelection = 0;

		/**
		 * Each value is the ASCII code of the lowercase letter in its name: the script commands.
		 */
		private static final byte CHAR_A = 97;

		private static final byte CHAR_D = 100;

		private static final byte CHAR_L = 108;

		private static final byte CHAR_R = 114;

		private static final byte CHAR_S = 115;

		private static final byte CHAR_M = 109;

		private static final byte CHAR_E = 101;

		private static final byte CHAR_F = 102;

		private static final byte CHAR_H = 104;

		private static final byte CHAR_T = 116;

		private static final byte CHAR_B = 98;

		private static final byte CHAR_C = 99;

		// 脚本
		private byte[] scriptData;// 脚本内容

		/**
		 * Holds the stage script while a trigger's sub-script runs in scriptData. The e command
		 * puts it back and resumes at returnPos. Script reading starts at position 3, so the first
		 * three bytes of every script are skipped.
		 */
		private byte[] savedScript;// 保存的脚本内容

		// 脚本执行位置
		private int scriptPos = 3;

		/**
		 * Zero means no sub-script is active, and the e command then ends the game and returns to
		 * the title instead of resuming. checkTriggers sets this field from scriptPos when it
		 * starts a sub-script.
		 */
		private int returnPos;// 返回时的脚本执行位置

		/**
		 * Capacities are fixed here: triggerTable has 20 rows tracked by triggerCount, names has 25
		 * slots tracked by nameCount, and actionLog has 5 rows tracked by actionCount.
		 */
		private int[][] triggerTable = new int[20][8];

		/**
		 * Counts the m commands in the current stage. checkTriggers does not use it and scans all
		 * 20 rows of triggerTable instead.
		 */
		private int triggerCount = 0;

        /**
         * Read by updateState in state 0x3002, the r command's walk, to decide whether units,
         * enemyUnits or armyRows gets moved.
         */
        private int moveMode;   //移动的对象 0是我方单位，1是敌方单位，2是armyRows中的角色

		/**
		 * Number of the stage that state 0x4002 loads from '/' + jumpTarget + '.script1'; the t
		 * command and checkTriggers set it. SPECIAL_STAGE (10) marks a new game. Stage load then
		 * clears allyTotal and nameCount, addUnit deploys every ally at full strength, and the a
		 * command skips its duplicate check.
		 */
		private int jumpTarget = 1;

        private Player musicPlayer;    /*---播放器*/

        private Player musicPlayer2;   /*---播放器*/

		private long shakeStart = 0L;

		/**
		 * Width of each black bar drawFadeOut paints at the left and right edges. It starts at 88,
		 * half of the 176 pixel width other code assumes, and drawFadeOut resets it to screenWidth
		 * / 2.
		 */
		private int fadeWidth = 88;

		private long lastUpdate = 0;

		private long lastFastDriftTime = 0L;

		private long lastSlowDriftTime = 0L;

		private long lastHeadMoveTime = 0L;

		/**
		 * There are 28 head positions spaced 35 apart, so -745 + 27 × 35 = 200. Only the last six
		 * entries, 25 through 200, are positive.
		 */
		private int[] headX = {
			-745, -710, -675, -640, -605, -570, -535, -500, 
			-465, -430, -395, -360, -325, -290, -255, -220, 
			-185, -150, -115, -80, -45, -10, 25, 60, 
			95,130,165,200
		};

		/**
		 * Set by onHelpKey while scrolling is true: -1 scrolls the help text up and -2 down. Any
		 * other value leaves scrollY alone.
		 */
		private int scrollDirection = 0;

		private boolean moving = false;

		/**
		 * Rounds finished in this stage. beginTurn adds one when no ally can still act, and a type
		 * 5 trigger fires when this equals the trigger's column 4. Stage load and a title-screen
		 * load reset it to 0.
		 */
		private int roundCount = 0;

		/**
		 * Screen x and y of the two fast title sprites. Column 0 drops by 1 every 100 ms and wraps
		 * from below -39, one sprite width (39) off the left edge, to 176, the right edge.
		 */
		private int[][] fastDrift =
			{{ 115, 98 }, { 86, 140 }};

		/**
		 * Works like fastDrift but moves every 300 ms, and is drawn from a different, 51 pixel
		 * wide piece of ti.png.
		 */
		private int[][] slowDrift =
			{{ 101, 36 }, { 27, 81 }};

		/**
		 * True after an l command whose map byte is a space (32). State 0x4001 then paints black
		 * instead of the map, and narration state 0x3000 clears the screen to black first.
		 */
		private boolean darkScreen = false;

		/**
		 * Choice in the retry dialog. Confirming with true reloads the stage through state 0x4002
		 * with the same jumpTarget; with false, music one starts and the title returns. Left and
		 * right both just toggle it.
		 */
		private boolean yesSelected = true;

		/**
		 * Eight single-pixel white dots on the status panel, each drawn as a line from a point to
		 * itself.
		 */
		private int[][] markers =
			{{84,68},{84,72},{84,88},{84,92},{84,104},{84,108},{84,121},{84,125}};

		/**
		 * Font.getFont(FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL) written as numbers. Its charWidth
		 * values drive every text page rule, so the pixel budgets in paint and in the scroll
		 * handlers depend on this font.
		 */
		private Font font = Font.getFont(0, 1, 8);

		/**
		 * Read once in the field initializers, which run before the constructor's
		 * setFullScreenMode. screenHeight, by contrast, is read again on every paint.
		 */
		public final int screenWidth = getWidth();

		/**
		 * Text being typed out by the dialogue states. textOffset is the first character of the
		 * current page and textLength how many of that page are shown. The checks that grow
		 * textLength keep textOffset + textLength within textChars.length.
		 */
		private char[] textChars = null;

		private int textOffset = 0;

		private int lineStart = 0;

		private int textLength = 0;

		private int textLimit = 184;

		/**
		 * 1-based head number for drawHead, or 0 for no portrait. drawTextLower puts heads 1 to 3
		 * at the left and 4 to 30 at the right. The s command sends head 29 to wide narration
		 * (0x3003) and head 30 to the middle box (0x3006).
		 */
		private int speakerHead = 0;

        //光标位置
		// 光标所在格子，技能范围的中心
		private int cursorX = 8;

		/**
		 * Tile row of the cursor. Together with cursorX it is where drawSkill centres its effect
		 * and what clampCamera keeps on screen. Screen y is 16 * cursorY + mapOffsetY.
		 */
		private int cursorY = 8;

		/**
		 * Each image here is loaded on first use by whichever draw method needs it, then kept. A
		 * failed load prints a message or nothing and leaves the field null, so the next call
		 * tries again.
		 */
		private Image fireImage = null;

		private Image cursorImage = null;

		private Image armsImage = null;

		private Image gridImage = null;

		private Image choiceImage = null;

		Image headImage = null;

		private Image[] stateImages = null;

        private Image skillImage;   //技能图片

		private Image unitMenuImage = null;

		private Image systemMenuImage = null;

		private Image glaveImage = null;

		private Image backImage = null;

		private Image logoImage = null;

        private Image upImage;

		private Image classChoiceImage = null;

		private int animFrame = 0;

        /**
         * Rows are tile x and y. findPath leaves unused rows at (0, 0), which updateState treats
         * as the end of the walk. pathIndex is the next row to apply.
         */
        private int[][] movePath; // 移动路径

		private int pathIndex = 0;

		private Image unitImage = null;

		/**
		 * 33 images of 16x24, cut once from civi.png using the first 33 rows of civiRects.
		 * drawUnits picks from it by a base number plus a frame.
		 */
		private Image[] civiImages = null;

		/**
		 * Pixel offset of a scripted enemy walk within one tile. updateState adds or subtracts 2
		 * per vertical step and moves the unit a whole tile when the offset reaches 16 or -16.
		 * drawUnits adds it to the y of enemy row enemyIndex.
		 */
		private int animOffset = 0;

		/**
		 * Enemy row that gets animOffset in drawUnits. The r command sets it to the walking enemy,
		 * and the end of the walk resets it to 0.
		 */
		private int enemyIndex = 0;

		/**
		 * Five bands of x, y, width, height and colour, stacked from y 21 to 49 and getting
		 * darker, drawn behind the status panel's header.
		 */
		private int[][] hudRects =
			{{62,21,89,6,0xFFFFFF},{62,27,89,5,0xD7D7D7},{62,32,89,5,0xB8B8B8},
			{62,37,89,6,0x808080},{62,43,89,6,0x5D5D5D}};

		/**
		 * Columns follow drawClipped's arguments after the image: destination x and y, then source
		 * x, y, width and height in sta.png. unitRows, spriteRects and statusSprites use the same
		 * layout.
		 */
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

		// 精灵图片分割区域数组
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

		// 指示点坐标数组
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

		/**
		 * 15 pieces for drawClassChoice. The first 12 reuse the source rectangles of spriteRects
		 * at other positions, and the last 3 reuse unitRows rows 4 to 6.
		 */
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

		/**
		 * Eight single-pixel white dots plotted by drawClassChoice.
		 */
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
		 * Not a copy. onMapKey assigns a row of units or enemyUnits, so this field aliases that
		 * row and always shows its current values. The status panel, the move cursor and the
		 * target cursor read it.
		 */
		private int[] activeUnit = new int[18]; 

        /**
         * Rows share a column layout. Columns 10 and 11 are grid x and y. Column 12 is -1 once
         * acted and exactly 1 when able to act on a ranged or cast turn, and allies with 0 are
         * skipped as melee targets. Column 1 is lowered by damage and capped at column 14. Column
         * 0 is the base amount, column 5 the move range, and column 9 the behaviour case in
         * stepUnit.
		 * One row per unit. Columns 10 and 11 are read as its tile x and y, 5 as its move range,
		 * and 9 as its row in skillTable. Column 12 must be 1 for the unit to be selected and is
		 * set to -1 once it has moved.
         * Each row holds 18 ints. Column 1 is the current strength, 14 its starting value, 9 the
         * class, 10 and 11 the map position, 15 the index into names, and 17 set to 1 marks the
         * unit for removal.
         */
        // 10,11: 格子坐标  12: 状态  15: 名字下标  16: 动画帧
		private int[][] units = new int[20][18]; 

        /**
         * Rows 0 to enemyCount - 1 of enemyUnits are live, and removeUnit shifts later rows down.
         * enemyUnits rows have 17 columns, one fewer than units, so column 17 exists only for
         * allies.
         */
        private int enemyCount;  // 游戏中的敌人数量--当前

		//敌人数组，列的含义同units
		private int[][] enemyUnits = new int[15][17];

		/**
		 * Script actors that are not generals. Column 0 is the id, 1 the facing (0 down, 1 left, 2
		 * right, 3 up, first filled from the level byte), 2 the walk frame, and 3 and 4 the pixel
		 * x and y. addUnit fills a row for unit types 2 and 3.
		 */
		private int[][] armyRows = new int[10][5]; 

		/**
		 * Rows of armyRows in use. The l command resets it to 0, and drawUnits draws that many
		 * actors.
		 */
		private int armyCount;// 部队的数量

        private Graphics offscreen;

        /**
         * Cut by loadMap's call loadTiles(1, 16, 16, 51): 51 tiles of 16x16 from /1.png, indexed
         * by the absolute value of a map byte.
         */
        public Image[] tiles;

		private Image titleBg;

		private Image titleSheet = null;

		private Image panelImage = null;

        private Image statusImage;         /*---能力图片 */

		private Image civiImage = null;

        /**
         * Map size in tiles, read from the first two bytes of the .map file. Many camera limits
         * are computed as 16 * mapWidth and 16 * mapHeight.
         */
        private byte mapWidth;    //地图瓦片宽

        private byte mapHeight;

        /**
         * Indexed as tileMap[row][column]. Values of 0 or less are not walkable. 126 is drawn as
         * tile 0 and rewritten to 0 by isWalkable. Tiles whose absolute value is 50 get the fire
         * animation, and burnUnits hurts units standing on exactly 50.
         */
        private byte[][] tileMap;  //地图数据

		/**
		 * There are 17 rows, the same count as classNames and skillTable. The last column is 1000
		 * on rows 4, 8, 12 and 16, closing groups 5, 4, 4 and 4 rows long.
		 */
		// 兵种的属性
		private final int[][] classStats = {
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

		// 友方总数
		int allyTotal = 0;

		// 出场的友方单位数量
		int allyCount = 0;

        /**
         * Row of units used by the action, status and level-up code. Enemy AI also sets it to the
         * ally it attacks.
         */
        private int selectedUnit;      //选中的我方单位在units数组的位置

        /**
         * stepUnit, updateState and the result screens move it from 0 up to enemyCount.
         * endEnemyMove treats enemyCount as the end of the enemy phase and resets it to 0.
         */
        private int currentEnemy;    //当前行动的敌方单位在enemyUnits数组的位置

		// 当前动作角色在armyRows数组的位置
		private int actorIndex = -1;

        /**
         * Tells onMessageKey where to resume after a removal message: 1 after an enemy action
         * (back to the enemy phase), 2 after an ally action (back to the map and the turn check),
         * 4 after fire damage.
         */
        private byte substate;
        private int targetCol;      //移动目标列
        private int targetRow;      //移动目标行

		private int cursorMode = CURSOR_ROW_2;

		/**
		 * Class row shown on the class choice screen: 1, 5, 9 or 13, the first row of each of the
		 * four groups in classStats. Left and right step it by 4 and wrap around.
		 */
		private int selectedSlot = SLOT_1;

  /*---部队名字数组 */
		private String[] names = new String[25];

        /**
         * Next free slot in names. Allies and enemies both take slots. Removing an enemy frees its
         * slot and renumbers column 15 of every unit above it.
         */
        private int nameCount;          /*---武将个数 */

		// 兵种类名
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

		/**
		 * Indexed by unit id - 1 and copied into column 13. A taunt succeeds when the chosen
		 * tauntTopic (0 to 2) equals this value. Values 3 and 4 get their own fixed replies, and
		 * any other mismatch gets a third reply.
		 */
		private final int[] weakTopics =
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

		/**
		 * 22 skill names. A skill id indexes this array, attackRanges and drawSkill's animation
		 * choice. Id 22 is the plain attack, which has a row in attackRanges but no name.
		 */
		private final String[] skillNames =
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

		/**
		 * 42 rows, three frames for each of the 14 animations that timings times. Each row is an x
		 * and y offset from the cell's pixel corner, then source x, y, width and height in
		 * skill.png.
		 */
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

		/**
		 * One row per animation, giving the milliseconds spent in animStep 0, 1 and 2 before
		 * moving on. Row 1 waits 200, 100 and 200 ms; the result numbers then show until the 500
		 * ms check.
		 */
		private final int[][] timings = {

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
		 * One row per action id. Column 0 is how far from the unit the target may be, column 1 the
		 * radius of the hit area around the target, and column 2 castSpell's multiplier, negative
		 * for healing.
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
		 * four ids. Every id lies in 0..21, the index range of skillNames.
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

		/**
		 * Frame of the current action. Values 0 to 2 pick a spriteTable row in drawSkill, and 3
		 * shows the result numbers until the result screen resets it to 0.
		 */
		private int animStep = 0;

		private int turnCount = 0;

		private int targetCount = 0;

        private int distance;// 距离

        private int actionId;// 动作编号

		/**
		 * A unit name with a fixed suffix, built by removeUnit and shown by state 0x2C00.
		 * onMessageKey clears it.
		 */
		private String message = null;

		/**
		 * How many allies the c command asks the player to pick. drawDeployScreen shows it as one
		 * digit, and drawDigit draws nothing for values above 9.
		 */
		private int deployQuota = 0;

        private int deployedCount;/*---已配置数量 */

        /**
         * cursorRow is the highlighted row on screen (0 to 3), pageIndex the units row shown at
         * the top, and lineIndex their sum, the units row under the cursor. onDeployKey changes
         * them together to keep that sum.
         */
        private int cursorRow;          /*---指针所在行 */

        private int lineIndex;          /*---列表指针 */

        private int pageIndex;          /*---列表翻页 */

		/**
		 * Next units row whose position a type 5 a command overwrites. Stage load resets it to 0.
		 */
		private int allyWriteIndex = 0; 

		private Image portraitImage = null;

		/**
		 * Loaded from the music record store when the logo ends. Both star-key handlers flip it,
		 * start or stop the matching player, and store it again.
		 */
		private boolean musicOn = true;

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

        /**
         * Packed screen state. Bits 12 to 15 pick the screen (0x1000 title, 0x2000 battle, 0x3000
         * scene, 0x4000 stage script, 0x6000 retry, 0x7000 fire, 0xA000 no save, 0xB000 help,
         * 0xC000 save full, 0xD000 deploy). Bits 8 to 11 pick the battle phase and the low byte
         * the sub-screen. Decimal literals are the same codes: 8965 is 0x2305 and 16385 is 0x4001.
         */
        private int nextState;// 下一动画状态

        /**
         * drawMap flips it every frame, and drawFire draws one of two frames of fire.png by it, so
         * fire tiles flicker at the frame rate.
         */
        private int blink;          /*---火烧闪动 */

        /**
         * Row of timings, and one third of the spriteTable row, chosen from actionId by drawSkill
         * on every frame of the effect.
         */
        private int skillAnim;
        private int attackRange;// 攻击范围
		/**
		 * Title menu row 0 to 3: new game, load, help (0xB000) and quit, in the order onTitleKey
		 * handles them. Up and down wrap around.
		 */
		int titleCursor;
		/**
		 * Row 0 to 2 of the taunt menu. It is compared with the target's column 13 and selects the
		 * four dialogue rows starting at 4 * tauntTopic.
		 */
		private int tauntTopic;
		/**
		 * Set by each a command and copied into column 17 of each added ally. At the next stage
		 * load, removeDeadUnits deletes allies whose column 17 is 1, the ones added with type 3.
		 */
		private int sideFlag;
		/**
		 * True while an up or down key is held on the help screen. keyReleased clears it whichever
		 * key is released.
		 */
		private boolean scrolling;
		/**
		 * Vertical translation of the help text. It stays between 0 and -300 and changes by 5 per
		 * loop pass while scrolling.
		 */
		private int scrollY;
        /**
         * System menu row 0 to 4: end turn, close, save, load and title, in the order
         * onSystemMenuKey handles them. onMapKey resets it to 0 each time the menu is opened.
         */
        private int systemMenuRow;            /*---计数器 */

		/**
		 * 1-based row of the skill list. It indexes skillTable[class] directly, since column 0
		 * there is the count, and onSkillListKey keeps it between 1 and that count.
		 */
		private int highlightRow = 1;

		/**
		 * Map number from the last l command. saveGame stores it so that loadGame can call loadMap
		 * again.
		 */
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
		 * Source x, y, width and height in civi.png. drawUnits cuts only the first 33 rows into
		 * civiImages.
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

		/**
		 * One row per unit hit by the current action: a side tag (768 ally, 256 enemy) and its row
		 * index. The result screens draw each listed unit's column 1 over it. It starts with 5
		 * rows, and burnUnits replaces it with allyCount + enemyCount rows.
		 */
		private int[][] actionLog = new int[5][2];

		/**
		 * Rows of actionLog in use. Every damage method adds one per hit, and the result screens
		 * reset it to 0 when they finish.
		 */
		private int actionCount = 0;

		/**
		 * The whole map prerendered by loadMap at 16 pixels per tile. drawMap blits it in one call
		 * at the map offset and only draws fire tiles on top.
		 */
		private Image mapImage = null;

		/**
		 * The owning MIDlet; onTitleKey calls its quit for the exit entry.
		 */
		private final GameMIDlet outer;

		//地图绘制偏移
		private int mapOffsetX = -64;

		/**
		 * Both map offsets stay between 0 and the screen size minus the map size (176 - 16 *
		 * mapWidth and 220 - 16 * mapHeight), as clampCamera and its copied code enforce. A tile
		 * at column c is drawn at 16 * c + mapOffsetX.
		 */
		private int mapOffsetY = -64;

		private int allyIndex = 0;  

        private int textLine;
        private Image spareImage;
        private Image overlayImage;
        private int caseMode;
        private int storedValue;
        private int storedIndex;
        private int[][] extraTable;
        private final static int UPPER_LINE = 0;
        private final static int FADE_IN_MEDIUM = 1;
        private final static int NUM_ROWS = 3;
        private final static int MAX_LEVEL = 8;
        private static final int SPECIAL_STAGE = 10;
        private final static int ROW_2 = 2;
        private static final int STATE_STAGE_LOAD = 16384;
        private static final int UNIT_STEP = 1;
        private static final int STATE_SAVE_FULL = 49152;
        private final static int FLAG_SAVE = 0x0003;
        private int messageIndex;
        private static final int PHASE_TWO = 1;
        private static final int FLAG_MASK = 49152;
		private static final byte DEFAULT_BYTE = 109;
		private static final int SUBSTATE_CHOOSE_MENU = 1;
		private static final int CARD_COUNT = 0x000A;
		private Image image;
		private int index;
		private int[][] table;
		private static final int MUSIC_STOP = 1;
		private static final int CARD_CHANGE_REMOVE = 1;
		private static final int STATE_EXIT = 49152;

		/**
		 * owner is kept as outer for quit; the midlet argument is not stored. The three title
		 * timers and the shared lastTime start here, so the logo's one second is counted from
		 * construction.
		 */
		public GameCanvas(GameMIDlet owner, GameMIDlet midlet) {
			super();

			this.outer = owner;

			setFullScreenMode(true);

			lastFastDriftTime = System.currentTimeMillis();
			lastSlowDriftTime = System.currentTimeMillis();
			lastHeadMoveTime = System.currentTimeMillis();
			GameMIDlet.lastTime = System.currentTimeMillis();

			try {
				this.logoImage = Image.createImage("/lg.png");
			} catch (Exception e) {
				System.out.println("LG error");
			}

		}


        /**
         * Logic and drawing both happen in paint, so this loop only stamps currentTime, moves the
         * help text and asks for a repaint. repaint only queues a request, and paint runs later on
         * the UI thread.
         */
        public void run() {
            while (true) {
                currentTime = System.currentTimeMillis();
                updateScrolling();
                repaint();
                try {
                    // About 20 passes a second, so timers of 50, 100 and 300 ms advance at most
                    // once per pass.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    System.out.println(e);
                }
            }
        }

        // The top four bits of nextState select the screen, the lower bits its sub-screen.
        protected void paint(Graphics g) {

            // Refreshed on every paint, unlike screenWidth.
            screenHeight = getHeight();

            switch (nextState & 0xf000) {
                case 0: {
                    switch (nextState & 0xff) {
                        case 0: {
                            // The logo is assembled from six rectangles of lg.png.
                            drawClipped(g, logoImage, 47, 43, 0, 0, 85, 44);
                            drawClipped(g, logoImage, 47, 94, 48, 63, 37, 12);
                            drawClipped(g, logoImage, 94, 94, 48, 75, 37, 12);
                            drawClipped(g, logoImage, 28, 113, 0, 62, 48, 50);
                            drawClipped(g, logoImage, 104, 118, 56, 44, 27, 19);
                            drawClipped(g, logoImage, 90, 141, 0, 44, 56, 18);
                            // The logo stays up for one second after construction. Then the title
                            // starts and the saved music setting is applied.
                            if (currentTime - lastTime >= 1000) {
                                lastTime = currentTime;
                                nextState = 0x1000;
                                // musicOn holds the loaded music setting, and music starts
                                // here only when it is true.
                                musicOn = loadMusicSetting();
                                if (musicOn) {
                                    startMusicOne();
                                }
                                // The logo is never shown again, so its image is dropped.
                                logoImage = null;
                            }

                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 0x1000: {
                    // Called on every title frame. startMusicOne creates a player only when none
                    // exists, for example after hideNotify closed it, or restarts one that stopped
                    // in the prefetched state. It does nothing while musicOn is false.
                    startMusicOne();
                    // Three independent timers: lastFastDriftTime, lastSlowDriftTime and
                    // lastHeadMoveTime hold timestamps, not positions.
                    if (currentTime - lastFastDriftTime >= 100) {
                        lastFastDriftTime = currentTime;
                        for (int i = 0; i < 2; i++) {
                            fastDrift[i][0]--;
                            if (fastDrift[i][0] < -39) {
                                fastDrift[i][0] = 176;
                            }
                        }
                    }

                    if (currentTime - lastSlowDriftTime >= 300) {
                        lastSlowDriftTime = currentTime;
                        for (int i = 0; i < 2; i++) {
                            slowDrift[i][0]--;
                            if (slowDrift[i][0] < -39) {
                                slowDrift[i][0] = 176;
                            }
                        }
                    }

                    if (currentTime - lastHeadMoveTime >= 50) {
                        lastHeadMoveTime = currentTime;
                        // headX needs at least 28 entries. Each entry moves 1 pixel per 50 ms
                        // from -745 to 200, 946 positions or about 47.3 s per cycle.
                        for (int i = 0; i < 28; i++) {
                            headX[i]++;
                            if (headX[i] > 200) {
                                headX[i] = -745;
                            }
                        }
                    }

                    // Drawn after the timers, so each frame shows the positions just updated.
                    drawTitleScreen(g);
                    break;
                }
                case 0x2000: {
                    // Runs on every battle frame and sets the offsets from the cursor alone. The
                    // battle camera therefore keeps the cursor 64 pixels from the top-left where
                    // the map allows, and offset changes made by key handlers last only until this
                    // call.
                    clampCamera();
                    switch (nextState & 0xf00) {
                        // Enemy phase. endEnemyMove returns true while enemies remain, so stepUnit
                        // handles one enemy step per frame. The second call ends the phase on the
                        // frame that stepUnit moves past the last enemy. stepUnit may switch the
                        // state to 0x2400 or 0x2500 for later frames.
                        case 0x100: {
                            drawMap(g);
                            drawUnits(g);
                            if (endEnemyMove()) {
                                stepUnit();
                            }
                            endEnemyMove();
                            checkTriggers();
                            break;
                        }
                        // Player phase, with the sub-screen in the low byte: 0 unit menu, 1 move,
                        // 2 attack target, 3 skill target, 4 skill list, 5 free cursor, 6 status,
                        // 7 action result, 9 class choice, 10 taunt menu, 13 level check, 14
                        // system menu, 15 loading, 16 level-up arrow, 20 no save.
                        case 0x300: {
                            // As on the title with startMusicOne, this restarts battle music each
                            // frame if it has stopped while musicOn is set.
                            startMusicTwo();
                            switch (nextState & 0xff) {
                                case 0:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    drawMenu(g);
                                    break;
                                case 1:
                                    drawMap(g);
                                    drawMoveRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    break;
                                case 2:
                                    drawMap(g);
                                    drawAttackRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    break;
                                case 3:
                                    drawMap(g);
                                    drawAttackRange(g);
                                    drawCursor(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    break;
                                case 4:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawMenu(g);
                                    drawSkillList(g);
                                    break;
                                case 5:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    drawCursor(g);
                                    break;
                                case 6:
                                    drawStatusPanel(g);
                                    break;
                                // Result of an ally action. Frames 0 to 2 of the effect follow
                                // timings; then the numbers of each unit in actionLog show until
                                // the 500 ms check closes the action.
                                case 7:
                                    drawMap(g);
                                    drawUnits(g);

                                    if (animStep >= 3) {
                                        for (int i = 0; i < actionCount; i++) {
                                            drawUnitStats(g, actionLog[i][0], actionLog[i][1]);
                                        }
                                    } else {
                                        drawSkill(g);
                                    }

                                    // Every step check below sets lastTime, so with passes 50 ms
                                    // apart this normally fires about 500 ms after animStep
                                    // reaches 3. This block does not reset lastTime itself.
                                    if (currentTime - lastTime > 500) {
                                        actionCount = 0;
                                        animStep = 0;
                                        // Field 12 of -1 marks the acting unit as done for this
                                        // turn, and drawActedMarkers shows a marker over it.
                                        units[selectedUnit][12] = -1;

                                        if (actionId > 6 && actionId < 13) {
                                            // Do nothing for the excluded range.
                                        } else {
                                            units[selectedUnit][6]++;
                                        }
                                        // 0x2305 is the free map cursor; removeDefeatedUnit or
                                        // checkStageEnd may replace it right away.
                                        nextState = 0x2305;
                                        // removeDefeatedUnit removes at most one unit and switches
                                        // to the message box. substate 2 tells onMessageKey to
                                        // resume the ally turn afterwards.
                                        if (removeDefeatedUnit()) {
                                            this.substate = 0x02;
                                        } else {
                                            checkStageEnd();
                                        }
                                    }

                                    // Each passing check sets lastTime, so the checks after it in
                                    // the same frame see about 0 ms elapsed, and at most one step
                                    // advances per frame.
                                    if (currentTime - lastTime > timings[skillAnim][2] && animStep == 2) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }
                                    if (currentTime - lastTime > timings[skillAnim][0] && animStep == 0) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }
                                    if (currentTime - lastTime > timings[skillAnim][1] && animStep == 1) {
                                        lastTime = currentTime;
                                        animStep += 1;
                                    }

                                    // With no enemies left, the triggers run on every frame of the
                                    // result, so a type 3 trigger can end the stage before the
                                    // action closes.
                                    if (enemyCount == 0) {
                                        checkTriggers();
                                    }
                                    break;
                                case 9:
                                    drawClassChoice(g);
                                    break;
                                case 10:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawActedMarkers(g);
                                    drawMenu(g);
                                    drawSkillList(g);
                                    drawTauntMenu(g);
                                    break;
                                case 13:
                                    // levelUp runs once and always changes the state, either to
                                    // the arrow (0x2310) or to the class choice (0x2309).
                                    levelUp();
                                    break;
                                case 14:
                                    drawMap(g);
                                    drawUnits(g);
                                    drawSystemMenu(g);
                                    break;
                                case 15:
                                    g.setColor(0);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    g.setColor(0xffffff);
                                    g.setFont(font);
                                    g.drawString("载入中...", 50, 60, 0);
                                    // Shown for one second after a load, then the free cursor
                                    // returns.
                                    if (currentTime - lastTime > 1000) {
                                        nextState = 0x2305;
                                    }
                                    break;
                                case 16:
                                    // Loaded on first use; later frames reuse it.
                                    if (upImage == null) {
                                        try {
                                            upImage = Image.createImage("/up.png");
                                        } catch (Exception e) {
                                            System.out.println("UP_IMG error");
                                        }
                                    }
                                    drawMap(g);
                                    drawUnits(g);
                                    // The level-up arrow rises in three 200 ms steps.
                                    if (currentTime - lastTime <= 200) {
                                        // Fields 10 and 11 are the unit's tile column and row.
                                        // Column 3 with mapOffsetX of -16 draws the arrow at x =
                                        // 3*16 - 9 - 16 = 23.
                                        g.drawImage(upImage, units[selectedUnit][10] * 16 - 9 + mapOffsetX, units[selectedUnit][11] * 16 + 4 + mapOffsetY, 0);
                                    } else if (currentTime - lastTime > 200 && currentTime - lastTime <= 400) {
                                        g.drawImage(upImage, units[selectedUnit][10] * 16 - 9 + mapOffsetX, units[selectedUnit][11] * 16 + mapOffsetY, 0);
                                    } else if (currentTime - lastTime > 400 && currentTime - lastTime <= 600) {
                                        g.drawImage(upImage, units[selectedUnit][10] * 16 - 9 + mapOffsetX, units[selectedUnit][11] * 16 - 4 + mapOffsetY, 0);
                                    } else {
                                        nextState = 0x2305;
                                        // When the arrow is done, beginTurn may hand over to the
                                        // enemy phase if no ally can still act, and then
                                        // checkTriggers runs.
                                        beginTurn();
                                        checkTriggers();
                                    }
                                    break;
                                case 20:
                                    drawPanel(g, 15, 30, 98, 30);
                                    g.setColor(0xffffff);
                                    g.setFont(font);
                                    g.drawString("无存档", 50, 45, 0);
                                    // Two seconds after a failed load from the system menu, the
                                    // map returns.
                                    if (currentTime - lastTime > 2000) {
                                        nextState = 0x2305;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Result of an enemy action, the mirror of sub-screen 7. stepUnit set
                        // lastTime when the action began.
                        case 0x400: {
                            drawMap(g);
                            drawUnits(g);

                            if (animStep >= 3) {
                                for (int a = 0; a < actionCount; a++) {
                                    drawUnitStats(g, actionLog[a][0], actionLog[a][1]);
                                }
                            } else {
                                drawSkill(g);
                            }
                            // Unlike the player sequence, this one resets lastTime when it
                            // finishes. currentEnemy grows by one per enemy action.
                            if (currentTime - lastTime > 500) {
                                lastTime = currentTime;
                                actionCount = 0;
                                animStep = 0;
                                currentEnemy++;

                                if (removeDefeatedUnit()) {
                                    this.substate = 0x01;
                                } else {
                                    // 0x2100 returns to the enemy phase for the next enemy;
                                    // endEnemyMove ends the phase instead if that was the last
                                    // one.
                                    nextState = 0x2100;
                                    endEnemyMove();
                                    checkTriggers();
                                }
                            }
                            if (currentTime - lastTime > timings[skillAnim][2] && animStep == 2) {
                                animStep += 1;
                                lastTime = currentTime;
                            }
                            if (currentTime - lastTime > timings[skillAnim][0] && animStep == 0) {
                                lastTime = currentTime;
                                animStep += 1;
                            }
                            if (currentTime - lastTime > timings[skillAnim][1] && animStep == 1) {
                                lastTime = currentTime;
                                animStep += 1;
                            }
                            break;
                        }
                        // Enemy walk. updateState moves the enemy one path row per frame and, at
                        // the end, returns to 0x2100.
                        case 0x500: {
                            updateState();
                            drawMap(g);
                            drawUnits(g);
                            endEnemyMove();
                            break;
                        }
                        // Taunt exchange pages, states 0x2701 to 0x2705, revealed one character
                        // per frame. scrollText turns the pages and picks the next line.
                        case 0x700: {
                            drawMap(g);
                            drawUnits(g);

                            // The shown part of the page is measured on every frame. One more
                            // character appears while it is under 330 pixels, roughly two lines of
                            // drawTextLower's box.
                            int lineWidth = 0;
                            for (int a = 0; a < textLength; a++) {
                                char c = this.textChars[textOffset + a];
                                lineWidth += font.charWidth(c);
                            }

                            // Reveal one more character while the line still fits.
                            if (lineWidth < 330) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextLower(g);
                            break;
                        }
                        // Message box for removeUnit's text; keys go to onMessageKey.
                        case 0xc00: {
                            drawMap(g);
                            drawUnits(g);
                            drawPanel(g, 0, 95, 175, 30);
                            g.setColor(0xffffff);
                            g.setFont(font);
                            g.drawString(message, 1, 96, 0);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Script scenes, by low byte: 0 narration box at the bottom, 2 scripted walk, 3
                // full-screen narration over back.png, 4 fade-out, 6 middle text box. The s, r and
                // l commands choose among them.
                case 0x3000: {
                    int lineWidth = 0;
                    switch (nextState & 0xff) {
                        case 0:
                            if (this.darkScreen) {
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }

                            for (int a = 0; a < textLength; a++) {
                                char c = this.textChars[textOffset + a];
                                lineWidth += font.charWidth(c);
                            }

                            // 315 pixels is a little under two lines of drawTextLower's box, which
                            // wraps past x 176.
                            if (lineWidth < 315) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextLower(g);
                            break;
                        case 2:
                            clampCamera();
                            // The map is redrawn only every 200 ms in this step, and updateState
                            // runs at the same pace.
                            if (currentTime - lastTime > 200) {
                                updateState();
                                drawMap(g);
                                drawUnits(g);
                                lastTime = currentTime;
                            }
                            break;
                        case 3:
                            if (backImage == null) {
                                try {
                                    backImage = Image.createImage("/back.png");
                                } catch (Exception e) {
                                    System.out.println("BACK_IMG error");
                                }
                            }
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.drawImage(backImage, 0, 40, 0);

                            for (int a = 0; a < textLength; a++) {
                                char c = this.textChars[textOffset + a];
                                lineWidth += font.charWidth(c);
                            }

                            // 428 pixels is close to three lines of drawTextUpper, whose lines run
                            // from x 15 to 161.
                            if (lineWidth <= 428) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextUpper(g);

                            break;
                        case 4:
                            drawMap(g);
                            // drawFadeOut ends the fade by switching to 0x4001, so the script
                            // resumes.
                            drawFadeOut(g);
                            break;
                        case 6:
                            drawMap(g);
                            drawUnits(g);
                            lineWidth = 0;
                            for (int a = 0; a < textLength; a++) {
                                char c = this.textChars[textOffset + a];
                                lineWidth += font.charWidth(c);
                            }

                            // 230 pixels is about one and a third lines of the middle box.
                            // scrollMiddleText turns the page once the shown text is wider than
                            // 224.
                            if (lineWidth < 230) {
                                if (textLength < textChars.length - textOffset) {
                                    textLength++;
                                }
                            }
                            drawTextMiddle(g);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Stage script states. 0x4001 runs one script command per frame and draws the map;
                // 0x4002 clears the old stage and loads the script for jumpTarget.
                case STATE_STAGE_LOAD: {
                    switch (nextState & 0xff) {
                        case 1:
                            // One command per frame. Commands that open a scene, the deploy screen
                            // or the battle change nextState, and the script then waits until a
                            // handler sets 0x4001 again.
                            runScript();
                            if (!this.darkScreen) {
                                drawMap(g);
                                drawUnits(g);
                            } else {
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        case 2:
                            // Drops allies whose column 17 is 1 before anything else, while
                            // allyTotal still counts them.
                            removeDeadUnits();
                            if (jumpTarget != SPECIAL_STAGE) {
                                // Enemies are removed from the last row down, so removeUnit's
                                // shifting never moves a row that is still to be removed.
                                // removeUnit sets nextState to 0x2C00 each time; the 0x4001
                                // assignment below overrides it.
                                for (int i = enemyCount - 1; i >= 0; i--) {
                                    removeUnit(i, 256);
                                }
                                for (int i = 0; i < allyTotal; i++) {
                                    // Zeroing column 1 leaves every ally undeployed, so the
                                    // stage's deploy screen starts empty. onDeployKey deploys an
                                    // ally by copying column 14 back into column 1.
                                    units[i][1] = 0;
                                    // Setting field 12 to 1 clears the -1 mark that drawActedMarkers
                                    // draws over units that have acted.
                                    units[i][12] = 1;
                                }
                            } else {
                                // A new game starts with no allies and no names; the stage script
                                // adds them.
                                allyTotal = 0;
                                nameCount = 0;
                            }
                            roundCount = 0;
                            actionCount = 0;
                            allyWriteIndex = 0;
                            deployedCount = 0;
                            allyCount = 0;
                            enemyCount = 0;

                            // Stage data is cleared before loadScript, so a failed load leaves
                            // scriptData null rather than holding the old script.
                            scriptData = null;
                            scriptPos = 3;
                            returnPos = 0;

                            triggerCount = 0;
                            // The table is dropped, and clearTriggers builds a fresh one filled
                            // with -1.
                            triggerTable = null;

                            clearTriggers();
                            loadScript(jumpTarget);
                            // The new script starts on the next frame.
                            nextState = 0x4001;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Retry dialog, reached when checkTriggers finds no allies left.
                case 0x6000: {
                    drawMap(g);
                    drawUnits(g);
                    drawRetryDialog(g);
                    break;
                }
                // Fire damage from burnUnits. The numbers show for one second, then the enemy
                // phase starts. If a unit was burned to 0, the removal message appears instead,
                // and substate 4 resumes from there.
                case 0x7000: {
                    drawMap(g);
                    drawUnits(g);
                    for (int a = 0; a < actionCount; a++) {
                        drawUnitStats(g, actionLog[a][0], actionLog[a][1]);
                    }
                    if (currentTime - lastTime > 1000) {
                        actionCount = 0;
                        this.substate = 0x04;
                        if (removeDefeatedUnit()) {

                        } else {
                            nextState = 0x2100;
                        }
                    }
                    break;
                }
                // A title-screen load found no save; the title returns after two seconds.
                case 0xa000: {
                    drawPanel(g, 40, 90, 98, 30);
                    g.setColor(0xffffff);
                    g.setFont(font);
                    g.drawString("无存档", 55, 102, 0);
                    if (currentTime - lastTime > 2000) {
                        nextState = 0x1000;
                    }
                    break;
                }
                // Help text. Its scrolling is driven from run through updateScrolling.
                case 0xb000: {
                    startMusicOne();
                    drawHelpText(g);
                    break;
                }
                // A save failed; the map returns after one second.
                case STATE_SAVE_FULL: {
                    drawPanel(g, 0, 90, 175, 40);
                    g.setColor(0xffffff);
                    g.setFont(font);
                    g.drawString("存储空间不足，无法存档", 0, 93, 0);
                    if (currentTime - lastTime >= 1000) {
                        nextState = 0x2305;
                    }
                    break;
                }
                // Deploy screen opened by the c command.
                case 0xd000: {
                    drawDeployScreen(g);
                    break;
                }
                default:
                    break;
            }
        }


        /**
         * Follows paint's dispatch on the same nextState bits. Screens without a handler ignore
         * keys, so timed screens such as the logo, the results and loading cannot be skipped.
         */
        protected void keyPressed(int key) {
            switch (nextState & 0xf000) {
                case 0: {
                    switch (nextState & 0xf00) {
                        default:
                            break;
                    }
                    break;
                }
                case 0x1000: {
                    onTitleKey(key);
                    break;
                }
                case 0x2000: {
                    switch (nextState & 0xf00) {
                        case 0x300: {
                            switch (nextState & 0xff) {
                                case 0:
                                    onUnitMenuKey(key);
                                    break;
                                case 1:
                                    onMoveKey(key);
                                    break;
                                case 2:
                                    onTargetKey(key);
                                    break;
                                case 3:
                                    onTargetKey(key);
                                    break;
                                case 4:
                                    onSkillListKey(key);
                                    break;
                                case 5:
                                    onMapKey(key);
                                    break;
                                case 6:
                                    // Key 5 or the right soft key closes the status panel.
                                    if (key == KEY_5 || key == KEY_SOFT_RIGHT) {
                                        nextState = 0x2305;
                                    }
                                    break;
                                case 9:
                                    onClassChoiceKey(key);
                                    break;
                                case 10:
                                    onTauntKey(key);
                                    break;
                                case 14:
                                    onSystemMenuKey(key);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // All five taunt pages share scrollText, which reads the low bits of
                        // nextState to know which line just finished.
                        case 0x700: {
                            switch (nextState & 0xff) {
                                case 1:
                                    scrollText(key);
                                    break;
                                case 2:
                                    scrollText(key);
                                    break;
                                case 3:
                                    scrollText(key);
                                    break;
                                case 4:
                                    scrollText(key);
                                    break;
                                case 5:
                                    scrollText(key);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 0xc00: {
                            onMessageKey(key);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 0x3000: {
                    switch (nextState & 0xff) {
                        case 0:
                            scrollShortText(key);
                            break;
                        case 3:
                            scrollWideText(key);
                            break;
                        case 6:
                            scrollMiddleText(key);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 0x6000: {
                    onRetryKey(key);
                    break;
                }
                case 0xb000: {
                    onHelpKey(key);
                    break;
                }
                case 0xd000: {
                    onDeployKey(key);
                    break;
                }
                default:
                    break;
            }
        }

        // Cuts the tileset image into numTiles tiles of width x height.
        protected void loadTiles(int tilesetId, int width, int height, int numTiles) {
            Image sheet = null;
            try {
                sheet = Image.createImage("/" + tilesetId + ".png");
                // Tiles are numbered row by row across the sheet. With a 160 pixel wide sheet
                // there are 10 per row, so tile 13 comes from (48, 16).
                int tilesPerRow = sheet.getWidth() / width;
                this.tiles = new Image[numTiles];
                for (int i = 0; i < numTiles; i++) {
                    tiles[i] = Image.createImage(width, height);
                    // The field offscreen is a scratch target and is overwritten by
                    // loadMap as well. paint and the draw methods use their own parameter instead.
                    this.offscreen = tiles[i].getGraphics();
                    if (sheet != null) {
                        // Drawing the whole sheet at a zero or negative offset into a tile-sized
                        // image keeps only the wanted tile, because drawing is clipped to the
                        // image.
                        this.offscreen.drawImage(sheet, -i % tilesPerRow * width, -i / tilesPerRow * height, 0);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Marks units that have acted (column 12 is -1) with the 15x8 piece at (0, 8) of cur.png,
         * one tile above the unit.
         */
        private void drawActedMarkers(Graphics g) {
            if (cursorImage == null) {
                try {
                    cursorImage = Image.createImage("/cur.png");
                } catch (Exception e) {
                }
            }
            for (int i = 0; i < allyCount; i++) {
                if (units[i][12] == -1) {
                    drawClipped(g, cursorImage, units[i][10] * 16 + mapOffsetX, units[i][11] * 16
                        - 16 + mapOffsetY, 0, 8, 15, 8);
                }
            }

            for (int i = 0; i < enemyCount; i++) {
                if (enemyUnits[i][12] == -1) {

                    drawClipped(g, cursorImage, enemyUnits[i][10] * 16 + mapOffsetX,
                                enemyUnits[i][11] * 16 - 16 + mapOffsetY,
                                0, 8, 15, 8);
                }
            }
        }

        public void drawMap(Graphics g) {

            g.drawImage(mapImage, mapOffsetX, mapOffsetY, 0);

            // drawMap runs once per frame on battle screens, so the fire frame alternates at the
            // frame rate.
            if (blink == 0) {
                blink = 1;
            } else {
                blink = 0;
            }

            // Checks every tile on every frame and draws fire over those whose absolute value is
            // 50.
            for (int j = 0; j < mapHeight; j++) {
                for (int k = 0; k < mapWidth; k++) {
                    // Tiles 50 are animated on top of the prerendered map.
                    if (Math.abs(tileMap[j][k]) == 0x32 /* 50 */) {
                        drawFire(g, 16 * k + mapOffsetX, 16 * j + mapOffsetY);
                    }
                }
            }
        }

        // Reads the map size and tiles, then prerenders the whole map into mapImage.
        protected void loadMap(int levelNum) {

            if (tileMap != null) {
                tileMap = null;
            }

            byte[] temp = new byte[1];
            // File layout: a width byte, a height byte, then height rows of width bytes.
            InputStream is = getClass().getResourceAsStream("/" + levelNum + ".map");

            try {
                is.read(temp, 0, 1);
                mapWidth = temp[0];
                is.read(temp, 0, 1);
                mapHeight = temp[0];
            } catch (Exception e) {
            }
            // If the size reads fail, mapWidth and mapHeight keep the previous map's values.
            byte[][] result = new byte[mapHeight][mapWidth];
            try {
                for (int a = 0; a < mapHeight; a++) {
                    is.read(result[a], 0, mapWidth);
                }
                is.close();
            } catch (Exception e) {
            }

            tileMap = result;

            is = null;
            temp = null;
            // Tiles are cut once and shared by every later map.
            if (tiles == null) {
                loadTiles(1, 16, 16, 51);
            }

            mapImage = Image.createImage(16 * mapWidth, 16 * mapHeight);
            this.offscreen = mapImage.getGraphics();

            for (int j = 0; j < mapHeight; j++) {
                for (int k = 0; k < mapWidth; k++) {
                    // A negative byte draws the same tile as its absolute value, but isWalkable
                    // treats it as blocked.
                    int tileIndex = Math.abs(tileMap[j][k]);
                    if (tileIndex == 126) {
                        tileIndex = 0;
                    }
                    offscreen.drawImage(tiles[tileIndex], 16 * k, 16 * j, 0);
                }
            }
        }

        /**
         * scriptPos is not changed here, so callers set it to 3 themselves.
         */
        protected void loadScript(int levelNum) {
            InputStream is = this.getClass().getResourceAsStream("/" + levelNum + ".script1");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b = 0;

            try {
                // The whole script is copied byte by byte into memory, so scriptData holds the
                // complete file.
                while ((b = is.read()) != -1) {
                    baos.write(b);
                }
                scriptData = baos.toByteArray();
                is.close();
                baos.close();
            } catch (IOException e) {
                System.out.println("ios error");
            }
        }

        // 敌方单位逐个行动
        protected void stepUnit() {
            // Skips every unit that has already acted (column 12 is -1), such as those a freeze
            // stopped; past the last enemy nothing is left to do, and the caller's endEnemyMove
            // ends the phase. currentEnemy advances only here and on the wait branches, so after
            // an attack or move the next call steps past this unit.
            while (currentEnemy < enemyCount && enemyUnits[currentEnemy][12] == -1) {
                currentEnemy++;
            }
            if (currentEnemy >= enemyCount) {
                return;
            }
            cursorX = enemyUnits[currentEnemy][10];
            cursorY = enemyUnits[currentEnemy][11];
            
            boolean attacked = false;
            // Column 9 is the class. Classes 0 to 8 attack in melee; 9 to 12 attack from range
            // with skillTable[class][2]; 13 to 16 first heal hurt enemies with
            // skillTable[class][3], then attack with [2]. Each branch ends in an attack (0x2400),
            // a walk (0x2500) or a rest.
            switch (enemyUnits[currentEnemy][9]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Melee: the five cells within one step are checked in getRangeCells order, and
                // the first one holding a present ally (column 12 not 0) is attacked with the
                // plain attack, action 22.
                int[][] cells = getRangeCells(enemyUnits[currentEnemy][10], enemyUnits[currentEnemy][11], 1);

                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < allyCount; j++) {
                        if (cells[i][1] == units[j][10] && cells[i][2] == units[j][11] && units[j][12] != 0) {

                            attackUnit(currentEnemy, j, 256);

                            cursorX = units[j][10];
                            cursorY = units[j][11];
                            selectedUnit = j;
                            actionId = 22;
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentEnemy][12] = -1;
                            nextState = 0x2400;
                            attacked = true;
                        }
                    }
                    if (attacked == true) {
                        break;
                    }
                }
                if (enemyUnits[currentEnemy][12] != -1) {
                    movePath = null;

                    for (int i = 0; i < allyCount; i++) {
                        // An ally counts as reachable when it is at most move + 1 steps away,
                        // since the enemy has to stop on a tile next to it.
                        int distance = Math.abs(enemyUnits[currentEnemy][10] - units[i][10]) + Math.abs(enemyUnits[currentEnemy][11] - units[i][11]);
                        if (enemyUnits[currentEnemy][5] >= distance - 1 && units[i][12] != 0) {
                            int[][] targetTiles = new int[][] { { units[i][10] - 1, units[i][11] }, { units[i][10], units[i][11] - 1 }, { units[i][10] + 1, units[i][11] }, { units[i][10], units[i][11] + 1 } };
                                // The four tiles next to the ally are tried left, up, right, down,
                                // and the first one with a route wins.
                                for (int ii = 0; ii < 4; ii++) {
                                    // The tile must be within move range, walkable, and report 0
                                    // from getUnitIdAt with 512.
                                    if (Math.abs(targetTiles[ii][0] - enemyUnits[currentEnemy][10]) + Math.abs(targetTiles[ii][1] - enemyUnits[currentEnemy][11]) <= enemyUnits[currentEnemy][5] && isWalkable(targetTiles[ii][0], targetTiles[ii][1]) && getUnitIdAt(targetTiles[ii][0], targetTiles[ii][1], 512) == 0) {
                                        // findPath gives up once the route reaches maxLength
                                        // steps, so move + 1 allows at most move steps. Unused
                                        // rows of the route stay (0, 0).
                                        movePath = findPath(enemyUnits[currentEnemy][10], enemyUnits[currentEnemy][11], targetTiles[ii][0], targetTiles[ii][1], enemyUnits[currentEnemy][5] + 1);
                                        if (movePath != null) {
                                            enemyUnits[currentEnemy][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }
                                    }
                                }

                                if (enemyUnits[currentEnemy][12] == -1) {
                                    break;
                            }
                        }
                    }

                }

                // Nothing to attack or reach: the enemy rests, which adds column 0 to column 1 up
                // to column 14, and the next enemy follows.
                if (enemyUnits[currentEnemy][12] != -1) {
                    restUnit(currentEnemy, 256);
                    cursorX = enemyUnits[currentEnemy][10];
                    cursorY = enemyUnits[currentEnemy][11];
                    enemyUnits[currentEnemy][12] = -1;
                    currentEnemy++;
                    nextState = 0x2100;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:

                for (int j = 0; j < allyCount; j++) {

                    // Ranged attack. Class 9 uses skill 18, whose attackRanges reach is 2, so an
                    // ally within two steps is hit with applyFixedDamage; the first such ally
                    // wins.
                    if (Math.abs(enemyUnits[currentEnemy][10] - units[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - units[j][11]) <= attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0] && enemyUnits[currentEnemy][12] == 1) {

                        applyFixedDamage(currentEnemy, j, 256);

                        cursorX = units[j][10];
                        cursorY = units[j][11];
                        selectedUnit = j;
                        actionId = skillTable[enemyUnits[currentEnemy][9]][2];
                        animFrame = 0;
                        animStep = 0;
                        enemyUnits[currentEnemy][12] = -1;
                        nextState = 0x2400;

                        break;
                    }

                }

                if (enemyUnits[currentEnemy][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0];
                    for (int j = 0; j < allyCount; j++) {
                        distance = Math.abs(enemyUnits[currentEnemy][10] - units[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - units[j][11]);
                        // Otherwise the enemy looks for a free, walkable tile within its move that
                        // is also within reach of an ally. The box searched spans the enemy's
                        // distance to that ally in x and in y.
                        if (distance <= (attackRange + enemyUnits[currentEnemy][5])) {
                            int dx = Math.abs(enemyUnits[currentEnemy][10] - units[j][10]);
                            int dy = Math.abs(enemyUnits[currentEnemy][11] - units[j][11]);

                            // Rows, then columns, of the box are tried; the first tile that passes
                            // all four tests and has a route ends the search.
                            for (int y = enemyUnits[currentEnemy][11] - dy; y <= enemyUnits[currentEnemy][11] + dy; y++) {
                                for (int x = enemyUnits[currentEnemy][10] - dx; x <= enemyUnits[currentEnemy][10] + dx; x++) {
                                    int occupant = getUnitIdAt(x, y, 512);

                                    if (Math.abs(x - enemyUnits[currentEnemy][10]) + Math.abs(y - enemyUnits[currentEnemy][11]) <= enemyUnits[currentEnemy][5] && Math.abs(x - units[j][10]) + Math.abs(y - units[j][11]) <= attackRange && isWalkable(x, y) && occupant == 0) {

                                        movePath = findPath(enemyUnits[currentEnemy][10], enemyUnits[currentEnemy][11], x, y, enemyUnits[currentEnemy][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentEnemy][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }
                                    }
                                }
                                if (enemyUnits[currentEnemy][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentEnemy][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentEnemy][12] != -1) {
                    restUnit(currentEnemy, 256);

                    cursorX = enemyUnits[currentEnemy][10];
                    cursorY = enemyUnits[currentEnemy][11];
                    enemyUnits[currentEnemy][12] = -1;
                    currentEnemy++;
                    nextState = 0x2100;
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                if (enemyUnits[currentEnemy][12] != -1) {

                    for (int j = 0; j < enemyCount; j++) {
                        distance = Math.abs(enemyUnits[currentEnemy][10] - enemyUnits[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - enemyUnits[j][11]);
                        attackRange = attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0];
                        // Casters heal first: any enemy, the caster included, that is below half
                        // of column 14 and within reach. Class 13 has skills {0, 7}, so it heals
                        // with skill 7 and attacks with skill 0.
                        if ((enemyUnits[j][1] * 2 < enemyUnits[j][14]) && distance <= attackRange) {
                            castSpell(currentEnemy, j, 256, 256, skillTable[enemyUnits[currentEnemy][9]][3]);
                            cursorX = enemyUnits[j][10];
                            cursorY = enemyUnits[j][11];
                            actionId = skillTable[enemyUnits[currentEnemy][9]][3];
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentEnemy][12] = -1;
                            nextState = 0x2400;
                            break;
                        }
                    }
                }

                if (enemyUnits[currentEnemy][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0];

                    for (int j = 0; j < enemyCount; j++) {
                        distance = Math.abs(enemyUnits[currentEnemy][10] - enemyUnits[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - enemyUnits[j][11]);

                        // Next, the caster walks toward a hurt enemy it can reach after moving,
                        // using the same tile search as the ranged branch.
                        if (distance <= (attackRange + enemyUnits[currentEnemy][5]) && (enemyUnits[j][1] * 2 < enemyUnits[j][14])) {
                            int dx = Math.abs(enemyUnits[currentEnemy][10] - enemyUnits[j][10]);
                            int dy = Math.abs(enemyUnits[currentEnemy][11] - enemyUnits[j][11]);
                            for (int y = enemyUnits[currentEnemy][11] - dy; y <= enemyUnits[currentEnemy][11] + dy; y++) {
                                for (int x = enemyUnits[currentEnemy][10] - dx; x <= enemyUnits[currentEnemy][10] + dx; x++) {
                                    int occupant = getUnitIdAt(x, y, 512);

                                    if (Math.abs(x - enemyUnits[currentEnemy][10]) + Math.abs(y - enemyUnits[currentEnemy][11]) <= enemyUnits[currentEnemy][5] && Math.abs(x - enemyUnits[j][10]) + Math.abs(y - enemyUnits[j][11]) <= attackRange && isWalkable(x, y) && occupant == 0) {

                                        movePath = findPath(enemyUnits[currentEnemy][10], enemyUnits[currentEnemy][11], x, y, enemyUnits[currentEnemy][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentEnemy][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }

                                    }
                                }
                                if (enemyUnits[currentEnemy][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentEnemy][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentEnemy][12] != -1) {

                    for (int j = 0; j < allyCount; j++) {

                        distance = Math.abs(enemyUnits[currentEnemy][10] - units[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - units[j][11]);
                        attackRange = attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0];
                        // Then it attacks an ally within reach with castSpell. The loop does not
                        // stop, but column 12 becomes -1 after the first cast, so later allies
                        // fail the test.
                        if (distance <= attackRange && units[j][1] >= 0 && enemyUnits[currentEnemy][12] == 1) {
                            castSpell(currentEnemy, j, 256, 768, skillTable[enemyUnits[currentEnemy][9]][2]);
                            cursorX = units[j][10];
                            cursorY = units[j][11];
                            selectedUnit = j;
                            actionId = skillTable[enemyUnits[currentEnemy][9]][2];
                            animFrame = 0;
                            animStep = 0;
                            enemyUnits[currentEnemy][12] = -1;
                            nextState = 0x2400;

                        }

                    }
                }

                if (enemyUnits[currentEnemy][12] != -1) {

                    attackRange = attackRanges[skillTable[enemyUnits[currentEnemy][9]][2]][0];
                    for (int j = 0; j < allyCount; j++) {
                        distance = Math.abs(enemyUnits[currentEnemy][10] - units[j][10]) + Math.abs(enemyUnits[currentEnemy][11] - units[j][11]);
                        if (distance <= (attackRange + enemyUnits[currentEnemy][5])) {
                            int dx = Math.abs(enemyUnits[currentEnemy][10] - units[j][10]);
                            int dy = Math.abs(enemyUnits[currentEnemy][11] - units[j][11]);

                            for (int y = enemyUnits[currentEnemy][11] - dy; y <= enemyUnits[currentEnemy][11] + dy; y++) {
                                for (int x = enemyUnits[currentEnemy][10] - dx; x <= enemyUnits[currentEnemy][10] + dx; x++) {
                                    int occupant = getUnitIdAt(x, y, 512);

                                    if (Math.abs(x - enemyUnits[currentEnemy][10]) + Math.abs(y - enemyUnits[currentEnemy][11]) <= enemyUnits[currentEnemy][5] && Math.abs(x - units[j][10]) + Math.abs(y - units[j][11]) <= attackRange && isWalkable(x, y) && occupant == 0) {

                                        movePath = findPath(enemyUnits[currentEnemy][10], enemyUnits[currentEnemy][11], x, y, enemyUnits[currentEnemy][5] + 1);

                                        if (movePath != null) {
                                            enemyUnits[currentEnemy][12] = -1;
                                            nextState = 0x2500;

                                            break;
                                        }

                                    }
                                }
                                if (enemyUnits[currentEnemy][12] == -1) {
                                    break;
                                }

                            }
                        }
                        if (enemyUnits[currentEnemy][12] == -1) {
                            break;
                        }
                    }
                }

                if (enemyUnits[currentEnemy][12] != -1) {
                    restUnit(currentEnemy, 256);

                    cursorX = enemyUnits[currentEnemy][10];
                    cursorY = enemyUnits[currentEnemy][11];
                    enemyUnits[currentEnemy][12] = -1;
                    currentEnemy++;
                    nextState = 0x2100;
                }
                break;
            default:
                break;
            }

            // Each call stamps lastTime, the start of the 0x2400 effect timers.
            GameMIDlet.lastTime = GameMIDlet.currentTime;
        }

        // 待机：回复并结束行动
        protected void restUnit(int index, int side) {
            // Side 256 is an enemy row and 768 an ally row; other sides change nothing. Column 1
            // of 90, with column 0 of 15 and column 14 of 100, ends at 100, not 105.
            switch (side) {
            case 256:
                enemyUnits[index][1] = (enemyUnits[index][1] + enemyUnits[index][0]);
                if (enemyUnits[index][1] > enemyUnits[index][14]) {
                    enemyUnits[index][1] = enemyUnits[index][14];
                }
                enemyUnits[index][12] = -1;
                break;
            case 768:
                units[index][1] = (units[index][1] + units[index][0]);
                if (units[index][1] > units[index][14]) {
                    units[index][1] = units[index][14];
                }
                units[index][12] = -1;
                break;

            default:
                break;
            }
        }

        // 通常攻击
        protected void attackUnit(int attacker, int target, int side) {
            int damage = 0;
            switch (side) {
            case 256:
                actionLog[actionCount][0] = 768;
                // Power plus a share of it scaled by attack minus defense. Column 0 of 15, attack
                // 100 and defense 110 give 15 + (-10 * 15) / 100 = 15 + -1 = 14, since integer
                // division rounds toward zero.
                damage = enemyUnits[attacker][0] + (enemyUnits[attacker][2] - units[target][3]) * enemyUnits[attacker][0] / 100;
                units[target][1] = units[target][1] - damage;
                break;
            case 768:
                actionLog[actionCount][0] = 256;
                damage = units[attacker][0] + (units[attacker][2] - enemyUnits[target][3]) * units[attacker][0] / 100;
                enemyUnits[target][1] = enemyUnits[target][1] - damage;
                break;
            default:
                break;
            }
            // Any side still logs target and advances actionCount, leaving column 0 of that row
            // as it was. actionLog must have room for every hit.
            actionLog[actionCount][1] = target;
            actionCount++;
        }

        // 能量攻击
        protected void applyFixedDamage(int attacker, int target, int side) {
            int damage = 0;
            switch (side) {
            case 256:
                actionLog[actionCount][0] = 768;
                // Ignores the target's defense. Column 0 of 15 and column 2 of 110 give 15 + 10 /
                // 2 = 20.
                damage = enemyUnits[attacker][0] + (enemyUnits[attacker][2] - 100) / 2;
                units[target][1] = units[target][1] - damage;
                break;
            case 768:
                actionLog[actionCount][0] = 256;
                damage = units[attacker][0] + (units[attacker][2] - 100) / 2;
                enemyUnits[target][1] = enemyUnits[target][1] - damage;
                break;
            default:
                break;
            }
            actionLog[actionCount][1] = target;
            actionCount++;
        }

        // 范围技能：arg1为施放方，arg2为目标方
        protected void castSpell(int caster, int target, int casterSide, int targetSide, int skillId) {
            int damage = 0;
            int[][] cells = null;
            actionId = skillId;
            // Side 768 is the player's and 256 the enemy's. The same damage is applied to every
            // unit of the target side in the area around the target, with one actionLog row for
            // each.
            if (casterSide == 768) {
                if (targetSide == 768) {
                    // The multiplier in attackRanges[skillId][2] packs whole units in the hundreds
                    // and tenths in the last two digits. For example, 125 with column 0 at 20
                    // gives 20*1 + 20*25/10 = 70. The first division truncates before multiplying,
                    // so 99 loses its whole part: 20*0 + 20*99/10 = 198.
                    damage = units[caster][0] * (attackRanges[skillId][2] / 100) + units[caster][0] * (attackRanges[skillId][2] % 100) / 10;
                    cells = getRangeCells(units[target][10], units[target][11], attackRanges[skillId][1]);
                    for (int i = 0; i < cells.length; i++) {
                        for (int j = 0; j < allyCount; j++) {
                            if (units[j][10] == cells[i][1] && units[j][11] == cells[i][2]) {
                                actionLog[actionCount][0] = 768;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                units[j][1] = (units[j][1] - damage);
                                currentEnemy = 0;
                                // The cap at column 14 only bites when damage is negative, so a
                                // same-side cast can raise column 1, but never past column 14. The
                                // cross-side branches apply no cap.
                                if (units[j][1] > units[j][14]) {
                                    units[j][1] = units[j][14];
                                }
                            }
                        }
                    }
                } else {
                    // No cap is applied across sides, so column 1 can fall to 0 or below;
                    // removeDefeatedUnit removes such units later.
                    damage = units[caster][0] * (attackRanges[skillId][2] / 100) + units[caster][0] * (attackRanges[skillId][2] % 100) / 10;
                    cells = getRangeCells(enemyUnits[target][10], enemyUnits[target][11], attackRanges[skillId][1]);
                    for (int i = 0; i < cells.length; i++) {
                        for (int j = 0; j < enemyCount; j++) {
                            if (enemyUnits[j][10] == cells[i][1] && enemyUnits[j][11] == cells[i][2]) {
                                actionLog[actionCount][0] = 256;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                enemyUnits[j][1] = (enemyUnits[j][1] - damage);
                            }
                        }
                    }
                }
            }
            if (casterSide == 256) {
                if (targetSide == 256) {
                    // Healing example: with -105 and column 0 of 20, -105 / 100 is -1 and -105 %
                    // 100 is -5. Damage is -20 + -100 / 10 = -30, so the target gains 30, capped
                    // at column 14.
                    damage = enemyUnits[caster][0] * (attackRanges[skillId][2] / 100) + enemyUnits[caster][0] * (attackRanges[skillId][2] % 100) / 10;
                    cells = getRangeCells(enemyUnits[target][10], enemyUnits[target][11], attackRanges[skillId][1]);
                    for (int i = 0; i < cells.length; i++) {
                        for (int j = 0; j < enemyCount; j++) {
                            if (enemyUnits[j][10] == cells[i][1] && enemyUnits[j][11] == cells[i][2]) {
                                enemyUnits[j][1] = (enemyUnits[j][1] - damage);
                                actionLog[actionCount][0] = 256;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                                selectedUnit = 0;
                                if (enemyUnits[j][1] > enemyUnits[j][14]) {
                                    enemyUnits[j][1] = enemyUnits[j][14];
                                }
                            }
                        }
                    }
                } else {
                    damage = enemyUnits[caster][0] * (attackRanges[skillId][2] / 100) + enemyUnits[caster][0] * (attackRanges[skillId][2] % 100) / 10;
                    cells = getRangeCells(units[target][10], units[target][11], attackRanges[skillId][1]);
                    for (int i = 0; i < cells.length; i++) {
                        for (int j = 0; j < allyCount; j++) {
                            if (units[j][10] == cells[i][1] && units[j][11] == cells[i][2]) {
                                units[j][1] = (units[j][1] - damage);
                                actionLog[actionCount][0] = 768;
                                actionLog[actionCount][1] = j;
                                actionCount++;
                            }
                        }
                    }
                }
            }
        }

        // 技能效果：将目标标记为已行动
        protected void freezeUnits(int caster, int target, int skillId) {
            // A marked enemy is skipped by stepUnit in the next enemy phase, until endEnemyMove
            // resets every enemy to 1. Skill 13 marks only the given enemy row.
            int[][] cells = null;
            switch (skillId) {
            case 13:
                enemyUnits[target][12] = -1;
                break;
            case 14:
                // Marks every enemy within attackRanges[14][1] of the caster's own cell; target is
                // not read for this skill.
                cells = getRangeCells(units[caster][10], units[caster][11], attackRanges[skillId][1]);
                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < enemyCount; j++) {
                        if (enemyUnits[j][10] == cells[i][1] && enemyUnits[j][11] == cells[i][2]) {
                            enemyUnits[j][12] = -1;
                        }
                    }
                }
                break;
            default:
                break;
            }
            // The caster is marked as acted for every skillId, including unknown ones.
            units[caster][12] = -1;
        }

        // 特殊攻击
        protected void applyBonusDamage(int attacker, int target, int side, int skillId) {
            int damage = 0;
            switch (side) {
            case 256:
                if (skillId == 16) {
                    // Same formula as attackUnit plus a flat 10 for skill 16 or 20 for skill 17.
                    // Other skillId values deal nothing but still log a row.
                    damage = enemyUnits[attacker][0] + (enemyUnits[attacker][2] - units[target][3]) * enemyUnits[attacker][0] / 100 + 10;
                    units[target][1] = units[target][1] - damage;
                }
                if (skillId == 17) {
                    damage = enemyUnits[attacker][0] + (enemyUnits[attacker][2] - units[target][3]) * enemyUnits[attacker][0] / 100 + 20;
                    units[target][1] = units[target][1] - damage;
                }
                actionLog[actionCount][0] = 768;
                break;
            case 768:
                if (skillId == 16) {
                    damage = units[attacker][0] + (units[attacker][2] - enemyUnits[target][3]) * units[attacker][0] / 100 + 10;
                    enemyUnits[target][1] = enemyUnits[target][1] - damage;
                }
                if (skillId == 17) {
                    damage = units[attacker][0] + (units[attacker][2] - enemyUnits[target][3]) * units[attacker][0] / 100 + 20;
                    enemyUnits[target][1] = enemyUnits[target][1] - damage;
                }
                actionLog[actionCount][0] = 256;
                break;
            default:
                break;
            }

            actionLog[actionCount][1] = target;
            actionCount++;

        }

        /**
         * Builds the twelve taunt exchanges on every call and returns one line. Column 0 is the
         * opener appended to the target's name, 1 the target's reply on success, and 2 the
         * taunter's closing line. onTargetKey and scrollText choose the row as 4 * tauntTopic + 0
         * to 3.
         */
        protected String getDialogueLine(int levelIndex, int lineIndex) {
            String[][] levelDialogues = new String[][]{
                    {"，现在晚上还画地图吗？", "画地图？", "就是尿床啊猪，哈哈！"},
                    { "，轻轻的我走了，就如我轻轻的来，挥一挥手，不带走一片云彩。",
                            "哇，好意境，性感到尖叫，定是李白名句",
                            "错，张飞写的！闷骚猪也配与我等才俊品诗" },
                    {"，我有九个苹果，每天吃一个能吃几天？",
                            "这是九宫算术里的难题，给我10天时间，让我演算一下",
                            "你不懂用手指推算吗？算了，猩猩是不会掌握这种高阶技巧的"},
                    { "，我有九个苹果，每天吃一个能吃几天？",
                            "这是九宫算术里的难题，给我10天时间，让我演算一下",
                            "你不懂用手指推算吗？算了，猩猩是不会掌握这种高阶技巧的"},
                    {"，我说出一事，定叫你身败名裂",
                            "靠，不可能！你不知道我手下有多仰慕我。",
                            "你饭前不洗手！"},
                    {"，你逢一三五就偷窥女子洗澡无比下流！",
                            "靠，我是以艺术的眼光来回扫描。",
                            "但地点为何是海滩而非女子浴室？？你不配做热血男儿！"},
                    {"，你真是忠君爱民，仁义无匹，心怀天下啊", "哇哈哈哈，咦？怎么一下子就浓云密布狂风大起啊。知已！我们快去躲雨吧。", "没事，我只是想看看说假话到什么程度会被雷劈"},
                    { "，听说你的乡民为感激你，自编戏剧四处巡演啊…", "呜呜，好感动，如何才能报答他们的恩情啊…", "剧名好像是…《你不会有好结果》"},
                    {"，知否你生存在世价值所在？", "应该很有意义的吧", "证明人吓鬼七分是对的"},
                    { "，貂禅16岁才出道你知道她之前都在忙什么吗？", "说来听听？我她狂热歌迷都不知道", "她忙着躲你"},
                    { "，你知道你军将士为何如此奋勇冲击？", "很简单，爱国", "错，他们只为背对着你的脸"},
                    { "，传说把长相特别的头像印上丝帛可避邪，以你就...", "我能怎样", "保护银河系不被外星人入侵一千年"}
            };

            return levelDialogues[levelIndex][lineIndex];
        }

        /**
         * 删除一个我方部队(side为0x0300时)，否则删除一个敌方部队
         */
        protected void removeUnit(int unitIndex, int side) {
            int nameIndex = 0;
            boolean inScript=false;
            // When called from a script command (state 0x4001), the state is put back at the end,
            // so the script keeps running instead of waiting in the message box.
            if (nextState==0x4001) inScript=true;

            if (side == 0x0300)
            {
                // Column 12 of 0 marks a removed ally: drawUnits skips it and enemies do not
                // attack it.
                units[unitIndex][12] = 0;
                message=names[units[unitIndex][15]]+"退出战斗";
                nameIndex = units[unitIndex][15];
                int swap[] = new int[18];//每个单位1行18列
                //把该单位交换到末尾
                for (int i = unitIndex; i < (this.allyCount - 1); i++) {
                    System.arraycopy(units[i], 0, swap, 0, 18);
                    System.arraycopy(units[i + 1], 0, units[i], 0, 18);
                    System.arraycopy(swap, 0, units[i + 1], 0, 18);
                }
                this.allyCount--;
            } else {
                int i = unitIndex;
                message=names[enemyUnits[unitIndex][15]]+"退出战斗";
                nameIndex = enemyUnits[unitIndex][15];
                // Each later enemy row moves down one place.
                while (i < this.enemyCount) {
                    System.arraycopy(enemyUnits[i + 1], 0, enemyUnits[i], 0, 17);
                    i++;
                }
                //名字下标大于被删者的都减一
                for (int j = 0; j < this.allyTotal; ++j) {
                    if (units[j][15] > nameIndex) units[j][15]--;
                }
                for (int j = 0; j < this.enemyCount; ++j) {
                    if (enemyUnits[j][15] > nameIndex) enemyUnits[j][15]--;
                }
                //把被删者的名字移到末尾
                String removedName =names[nameIndex];
                for (int j=nameIndex; j<this.nameCount; ++j)
                {
                    names[j]=names[j+1];
                }
                names[this.nameCount]=removedName;


                this.enemyCount--;
                this.nameCount--;
                //删除敌军
            }
            // 0x2C00 shows the message in battle.
            nextState = 0x2C00;
            if (inScript==true) nextState = 0x4001;
        }

        /**
         * 返回与(worldX, worldY)的曼哈顿距离不超过maxDistance的格子，每行为[距离, x, y]
         */
        protected int[][] getRangeCells(int worldX, int worldY, int maxDistance) {
            int i, j;
            // A diamond of radius r holds 2r² + 2r + 1 cells: 1 for radius 0, 5 for radius 1, 13
            // for radius 2. Cells are listed top to bottom and left to right, and may lie off the
            // map.
            int k = maxDistance * maxDistance * 2 + 2 * maxDistance + 1;
            int m = 0;
            int[][] result = new int[k][3];

            for (i = worldY - maxDistance; i <= worldY + maxDistance; ++i) {
                for (j = worldX - maxDistance; j <= worldX + maxDistance; ++j) {
                    k = Math.abs(i - worldY) + Math.abs(j - worldX);
                    if (k <= maxDistance) {
                        result[m][0] = k;
                        result[m][1] = j;
                        result[m][2] = i;
                        ++m;
                    }
                }
            }
            return result;
        }

        //判断targetX, targetY格点是否在地图内且可以行走，地图值126会被清成0

        protected boolean isWalkable(int targetX, int targetY) {
            // Cells outside the map are never walkable, so callers can pass unchecked neighbours.
            if (targetX >= 0 && targetY >= 0 && targetX < mapWidth && targetY < mapHeight) {
                if (tileMap[targetY][targetX] == 126) tileMap[targetY][targetX] = 0;
                if (tileMap[targetY][targetX] <= 0) return false;
                return true;
            }
            return false;
        }

        /**
         * 返回该格上单位第7列的值，没有单位则返回0
         */
        protected int getUnitIdAt(int targetX, int targetY, int side) {
            int i;
            // Side 0x100 finds enemies only, 0x200 allies and then enemies, and 0x300 allies only.
            // A unit whose column 7 is 0 reads the same as an empty tile.
            if (targetX >= 0 && targetY >= 0 && targetX <= mapWidth && targetY <= mapHeight) {

                switch (side) {
                    case 0x0100: //寻找敌人
                        for (i = 0; i < this.enemyCount; ++i) {
                            if (enemyUnits[i][10] == targetX && enemyUnits[i][11] == targetY) {
                                return (enemyUnits[i][7]);
                            }
                        }
                        break;
                    case 0x0200: //全面扫描
                        for (i = 0; i < allyCount; ++i) {
                            if (units[i][10] == targetX && units[i][11] == targetY) {
                                return (units[i][7]);
                            }
                        }
                        for (i = 0; i < this.enemyCount; ++i) {
                            if (enemyUnits[i][10] == targetX && enemyUnits[i][11] == targetY) {
                                return (enemyUnits[i][7]);
                            }
                        }
                        break;
                    case 0x0300: //寻找自我
                        for (i = 0; i < this.allyCount; ++i) {
                            if (units[i][10] == targetX && units[i][11] == targetY) {
                                return (units[i][7]);
                            }
                        }
                        break;
                }
            } else
                return 0;
            return 0;// 0空白
        }

        /**
         * 从起点向目标贪心地逐格靠近，避开单位和不可走的格子
         * 若走不到或超过maxLength步则返回null
         */
        protected int[][] findPath(int startX, int startY, int targetX, int targetY, int maxLength) {
            int step = 0;

            int[][] route = new int[maxLength][2];
            int[][] neighbors = new int[4][3];
            int[] searcher = new int[2];
            int minDistIdx;
            searcher[0] = startX;
            searcher[1] = startY;

            while (!(searcher[0] == targetX && searcher[1] == targetY)) {
                neighbors[0][1] = searcher[0] - 1;    // 左邻
                neighbors[0][2] = searcher[1];
                neighbors[1][1] = searcher[0];    // 上邻
                neighbors[1][2] = searcher[1] - 1;
                neighbors[2][1] = searcher[0] + 1;    // 右邻
                neighbors[2][2] = searcher[1];
                neighbors[3][1] = searcher[0];    // 下邻
                neighbors[3][2] = searcher[1] + 1;
//1计算距离，被堵的邻居记为最大值
                for (int i = 0; i <= 3; i++) {
                    neighbors[i][0] = Math.abs(neighbors[i][1] - targetX) + Math.abs(neighbors[i][2] - targetY);
                    // A neighbour is blocked when any unit stands on it, when it is not walkable,
                    // or when it is farther than maxLength from the target.
                    if (getUnitIdAt(neighbors[i][1], neighbors[i][2], 512) != 0 || !isWalkable(neighbors[i][1], neighbors[i][2]) || neighbors[i][0] > maxLength) {
                        neighbors[i][0] = Integer.MAX_VALUE;//已被堵上了
                    }
                }
//2挑出distance最小的neighbor的行数
                minDistIdx = 0;
                for (int i = 0; i <= 3; i++) {
                    // Ties keep the lowest index, so the order left, up, right, down decides
                    // between equally close neighbours. The walk may step back from a dead end,
                    // and the step limit below ends it.
                    if (neighbors[minDistIdx][0] > neighbors[i][0])
                        minDistIdx = i;
                }

                //四边邻居全封堵
                if (neighbors[minDistIdx][0] == Integer.MAX_VALUE) {
                    return null;
                }
                // 走入最近的邻居位置
                else
                {
                    searcher[0] = neighbors[minDistIdx][1];
                    searcher[1] = neighbors[minDistIdx][2];
                    route[step][0] = searcher[0];
                    route[step][1] = searcher[1];
                    step++;

                }
                // Reaching maxLength steps fails even if that step lands on the target, because
                // this check comes before the loop test.
                if (step >= maxLength) {
                    route = null;
                    return null;//距离不够
                }
            }
            neighbors = null;
            searcher = null;
            return route;
        }

        /**
         * 与findPath相同，但不检查障碍和步数
         */
        protected int[][] findPathGreedy(int startX, int startY, int targetX, int targetY, int maxLength) {
            int step = 0;
            // The route holds maxLength rows, so callers must pass at least the Manhattan distance
            // between the two points.
            int[][] route = new int[maxLength][2];
            int[][] neighbors = new int[4][3];
            int[] searcher = new int[2];
            int minDistIdx;
            searcher[0] = startX;
            searcher[1] = startY;
            while (!(searcher[0] == targetX && searcher[1] == targetY)) {

                neighbors[0][1] = searcher[0] - 1;    // 左邻
                neighbors[0][2] = searcher[1];
                neighbors[1][1] = searcher[0];    // 上邻
                neighbors[1][2] = searcher[1] - 1;
                neighbors[2][1] = searcher[0] + 1;    // 右邻
                neighbors[2][2] = searcher[1];
                neighbors[3][1] = searcher[0];    // 下邻
                neighbors[3][2] = searcher[1] + 1;

                //挑出distance最小的neighbor
                minDistIdx = 0;
                for (int i = 0; i <= 3; i++) {
                    neighbors[i][0] = Math.abs(neighbors[i][1] - targetX) + Math.abs(neighbors[i][2] - targetY);
                }
                for (int i = 0; i <= 3; i++) {
                    if (neighbors[minDistIdx][0] > neighbors[i][0])
                        minDistIdx = i;
                }

                searcher[0] = neighbors[minDistIdx][1];
                searcher[1] = neighbors[minDistIdx][2];
                route[step][0] = searcher[0];
                route[step][1] = searcher[1];
                step++;

            }
            neighbors = null;
            searcher = null;
            return route;
        }

        /**
         * 按当前状态让单位沿路径或向目标格移动一步
         */
        protected void updateState() {

            if (nextState == 0x2500) {//敌方单位沿路径移动

                // Each call applies one row, so the walk moves one tile per frame. The first row
                // is the first step, not the start tile.
                this.enemyUnits[currentEnemy][10] = movePath[pathIndex][0];
                this.enemyUnits[currentEnemy][11] = movePath[pathIndex][1];
                pathIndex = pathIndex + 1;
                if (pathIndex > movePath.length - 1)//到尽头了
                {
                    pathIndex = 0;
                    enemyUnits[currentEnemy][12] = -1;
                    currentEnemy++;
                    // Melee enemies (class below 9) get column 12 set back to 1, and currentEnemy
                    // is not advanced, so stepUnit handles the same enemy again from its new tile.
                    if (enemyUnits[currentEnemy - 1][9] < 9) {
                        currentEnemy--;
                        enemyUnits[currentEnemy][12] = 1;
                    }
                    nextState = 0x2100;
                    this.endEnemyMove();
                    this.checkTriggers();
                }
                else if ((movePath[pathIndex][0] == 0) && (movePath[pathIndex][1] == 0))
                {//路径中的(0,0)表示结束
                    pathIndex = 0;
                    enemyUnits[currentEnemy][12] = -1;
                    currentEnemy++;
                    if (enemyUnits[currentEnemy - 1][9] < 9) {
                        currentEnemy--;
                        enemyUnits[currentEnemy][12] = 1;
                    }
                    nextState = 0x2100;
                    this.endEnemyMove();
                    this.checkTriggers();
                }
            }
            if (nextState == 0x2700) {//我方单位沿路径移动
                this.units[selectedUnit][10] = movePath[pathIndex][0];
                this.units[selectedUnit][11] = movePath[pathIndex][1];

                pathIndex = pathIndex + 1;


                // The ally walk hands back to 0x2300, the unit menu.
                if (pathIndex == movePath.length - 1) {//最后一步


                    pathIndex = 0;
                    nextState = 0x2300;
                }
            }
            if (nextState == 0x3002) {//向目标格移动
                if (moveMode == 2)
                {
                    // Pixel columns 3 (x) and 4 (y) move 4 per call toward targetCol*16 and
                    // targetRow*16, vertical first, then horizontal. Each must differ from its
                    // target by a multiple of 4, or it never matches and the actor never arrives.
                    if (this.targetRow * 16 > armyRows[this.actorIndex][4])
                    {
                        armyRows[this.actorIndex][2]++;//向下
                        armyRows[this.actorIndex][4] = (armyRows[this.actorIndex][4] + 4);
                        armyRows[this.actorIndex][1] = 0;//切动画
                        if (armyRows[this.actorIndex][2] > 2)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.targetRow * 16 < armyRows[this.actorIndex][4])
                    {
                        armyRows[this.actorIndex][2]++;//向上
                        armyRows[this.actorIndex][4] = (armyRows[this.actorIndex][4] - 4);
                        armyRows[this.actorIndex][1] = 3;//切动画
                        if (armyRows[this.actorIndex][2] > 2)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.targetCol * 16 < armyRows[this.actorIndex][3])
                    {
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                        armyRows[this.actorIndex][2]++;//向左
                        armyRows[this.actorIndex][3] = (armyRows[this.actorIndex][3] - 4);
                        armyRows[this.actorIndex][1] = 1;//切动画
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                    } else if (this.targetCol * 16 > armyRows[this.actorIndex][3])
                    {
                        armyRows[this.actorIndex][2]++;//向右
                        armyRows[this.actorIndex][3] = (armyRows[this.actorIndex][3] + 4);
                        armyRows[this.actorIndex][1] = 2;//切动画
                        if (armyRows[this.actorIndex][2] > 3)
                            armyRows[this.actorIndex][2] = 0;
                    }
                    else {//已到达
                        this.targetCol = 0;
                        this.targetRow = 0;
                        nextState = 0x4001;
                    }
                } else if (moveMode == 1)
                {

                    // Enemy walk: vertical moves go 2 pixels per call through animOffset, while
                    // horizontal moves jump a whole tile per call. Column 16 cycles through frames
                    // 0 to 2 going down, 3 to 5 up, 6 to 9 left and 10 to 13 right.
                    if (this.targetRow > this.enemyUnits[this.currentEnemy][11])
                    {
                        if (this.enemyUnits[this.currentEnemy][16] > 2)
                            this.enemyUnits[this.currentEnemy][16] = 0;
                        this.enemyUnits[this.currentEnemy][16]++;


                        this.animOffset += 2;
                        if (this.animOffset >= 16) {
                            this.animOffset = 0;
                            this.enemyUnits[this.currentEnemy][11]++;//向下
                        }

                        if (this.enemyUnits[this.currentEnemy][16] > 2)
                            this.enemyUnits[this.currentEnemy][16] = 0;
                    } else if (this.targetRow < this.enemyUnits[this.currentEnemy][11])
                    {
                        if (this.enemyUnits[this.currentEnemy][16] < 3 || this.enemyUnits[this.currentEnemy][16] > 5)
                            this.enemyUnits[this.currentEnemy][16] = 3;
                        this.enemyUnits[this.currentEnemy][16]++;

                        this.animOffset -= 2;
                        if (this.animOffset <= -16) {
                            this.animOffset = 0;
                            this.enemyUnits[this.currentEnemy][11]--;//向上
                        }

                        if (this.enemyUnits[this.currentEnemy][16] > 5)
                            this.enemyUnits[this.currentEnemy][16] = 3;
                    } else if (this.targetCol < this.enemyUnits[this.currentEnemy][10])
                    {
                        if (this.enemyUnits[this.currentEnemy][16] < 6 || this.enemyUnits[this.currentEnemy][16] > 9)
                            this.enemyUnits[this.currentEnemy][16] = 6;
                        this.enemyUnits[this.currentEnemy][16]++;
                        this.enemyUnits[this.currentEnemy][10]--;//向左

                        if (this.enemyUnits[this.currentEnemy][16] > 9)
                            this.enemyUnits[this.currentEnemy][16] = 6;
                    } else if (this.targetCol > this.enemyUnits[this.currentEnemy][10])
                    {
                        if (this.enemyUnits[this.currentEnemy][16] < 10 || this.enemyUnits[this.currentEnemy][16] > 13)
                            this.enemyUnits[this.currentEnemy][16] = 10;
                        this.enemyUnits[this.currentEnemy][16]++;
                        this.enemyUnits[this.currentEnemy][10]++;//向右

                        if (this.enemyUnits[this.currentEnemy][16] > 13)
                            this.enemyUnits[this.currentEnemy][16] = 10;
                    } else {//已到达
                        this.targetCol = 0;
                        this.targetRow = 0;
                        enemyIndex = 0;
                        animOffset = 0;
                        nextState = 0x4001;
                    }
                } else if (moveMode == 0)
                {

                    // Ally walk: a whole tile per call, rows before columns, with the same frame
                    // ranges in column 16.
                    if (this.targetRow > this.units[this.selectedUnit][11])
                    {
                        if (this.units[this.selectedUnit][16] > 2)
                            this.units[this.selectedUnit][16] = 0;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][11]++;//向下

                        if (this.units[this.selectedUnit][16] > 2)
                            this.units[this.selectedUnit][16] = 0;
                    } else if (this.targetRow < this.units[this.selectedUnit][11])
                    {
                        if (this.units[this.selectedUnit][16] < 3 || this.units[this.selectedUnit][16] > 5)
                            this.units[this.selectedUnit][16] = 3;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][11]--;//向上

                        if (this.units[this.selectedUnit][16] > 5)
                            this.units[this.selectedUnit][16] = 3;
                    } else if (this.targetCol < this.units[this.selectedUnit][10])
                    {
                        if (this.units[this.selectedUnit][16] < 6 || this.units[this.selectedUnit][16] > 9)
                            this.units[this.selectedUnit][16] = 6;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][10]--;//向左

                        if (this.units[this.selectedUnit][16] > 9)
                            this.units[this.selectedUnit][16] = 6;
                    } else if (this.targetCol > this.units[this.selectedUnit][10])
                    {
                        if (this.units[this.selectedUnit][16] < 10 || this.units[this.selectedUnit][16] > 13)
                            this.units[this.selectedUnit][16] = 10;
                        this.units[this.selectedUnit][16]++;
                        this.units[this.selectedUnit][10]++;//向右

                        if (this.units[this.selectedUnit][16] > 13)
                            this.units[this.selectedUnit][16] = 10;
                    } else {//已到达

                        // On arrival the target is cleared and the script continues.
                        this.targetCol = 0;
                        this.targetRow = 0;
                        nextState = 0x4001;
                    }
                }
            }
        }

        protected void drawSkill(Graphics graphics) {
            if (skillImage == null) {
                try {
                    // The image is loaded on first use. If loading fails, skillImage stays null and
                    // the load is tried again on the next call.
                    skillImage = Image.createImage("/skill.png");
                } catch (Exception ignored) {
                    System.out.println("SKILL_IMG error");
                }
            }
            // The cell count comes from getRangeCells; radius 0 gives only the cursor cell.
            int[][] skillRange = getRangeCells(cursorX, cursorY, attackRanges[actionId][1]);
            // Action 15 and actions above 22 keep whatever skillAnim was set last.
            switch (actionId)//选择技能动画
            {
                case 0:
                    skillAnim = 1;
                    break;
                case 1:
                    skillAnim = 11;
                    break;
                case 2:
                    skillAnim = 12;
                    break;
                case 3:
                    skillAnim = 13;
                    break;
                case 4:
                    skillAnim = 1;
                    break;
                case 5:
                    skillAnim = 11;
                    break;
                case 6:
                    skillAnim = 12;
                    break;
                case 7:
                case 8:
                    skillAnim = 8;
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    skillAnim = 9;
                    break;
                case 13:
                case 14:
                    skillAnim = 3;
                    break;
                case 16:
                    skillAnim = 2;
                    break;
                case 17:
                case 18:
                    skillAnim = 4;
                    break;
                case 19:
                    skillAnim = 6;
                    break;
                case 20:
                    skillAnim = 5;
                    break;
                case 21:
                    skillAnim = 7;
                    break;
                case 22:
                    skillAnim = 0;
                    break;
                default:
                    break;
            }
            // For example, skillAnim 11 with animStep 2 uses spriteTable row 35.
            int spriteIndex = skillAnim * 3 + this.animStep;//每种动画3帧
            // The same frame is drawn on every cell of the area around the cursor.
            for (int i = 0; i < skillRange.length; ++i) {
                drawClipped(graphics,
                        skillImage,
                        ((skillRange[i][1]) * 16) + spriteTable[spriteIndex][0] + this.mapOffsetX,
                        ((skillRange[i][2]) * 16) + spriteTable[spriteIndex][1] + this.mapOffsetY,
                        spriteTable[spriteIndex][2], spriteTable[spriteIndex][3],
                        spriteTable[spriteIndex][4], spriteTable[spriteIndex][5]);
            }

        }

        protected void drawUnits(Graphics g)
        {
            // Builds one row per drawable unit (pixel x, pixel y, tag -1 enemy, 1 ally or 2 actor,
            // class or id, facing, frame), sorts the rows by y and draws each.
            int swap[] = new int[6];
            	try{
    		if(armsImage==null){armsImage=Image.createImage("/arms.png"); }	
               }catch(Exception e){
            	 System.out.println("ARMS_IMG error");   
               }
            	if(civiImages==null)
            	{
            		try{
                    	if(civiImage==null){civiImage=Image.createImage("/civi.png");}
                    }catch(Exception exception)
                    {
                    	 System.out.println("CIVI_IMG error");  
                    }
            		try{
                	civiImages=new Image[33];
                	for(int i=0;i<33;i++)
                	{
                		civiImages[i]=Image.createImage(civiImage, civiRects[i][0], civiRects[i][1], civiRects[i][2], civiRects[i][3], 0);
                	}
            		  }catch(Exception exception)
                    {
                    	 System.out.println("CIVI_IMG error");  
                    }
            	}
            	
            
            // Rows are filled with enemies first, then allies, then army actors after allyCount +
            // enemyCount.
            int k = this.enemyCount + this.armyCount + this.allyCount;//武将数量=敌+军+我的数目
            int rows[][] = new int[k][6];
            
            int armyIndex = 0;
            int unitIndex = 0;

            for(int n = 0; n < k; n++)
            {
                if(n < this.enemyCount)
                {
                	rows[n][0] = this.enemyUnits[n][10] * 16;
                    rows[n][1] = this.enemyUnits[n][11] * 16;
                    rows[n][2] = -1;
                    rows[n][3] = this.enemyUnits[n][9];
                    
                    rows[n][5] = this.enemyUnits[n][16];
                 
                    // Only the walking enemy gets the pixel offset of a scripted vertical step.
                    if(enemyIndex == n)
                    {
                    	rows[n][1] +=  this.animOffset;
                    }
                }
                else if(n <= this.enemyCount - 1 || n >= this.allyCount + this.enemyCount)
                {
                	rows[n][0] = this.armyRows[armyIndex][3];               			        
                	rows[n][1] = this.armyRows[armyIndex][4];            	
                    rows[n][2] = 2;
                    rows[n][3] = this.armyRows[armyIndex][0];
                    rows[n][4] = this.armyRows[armyIndex][1];
                    rows[n][5] = this.armyRows[armyIndex][2];
                    armyIndex++;
                }
                else
                {
                    if(this.units[unitIndex][12] != 0)
                    {
                    	rows[n][0] = this.units[unitIndex][10] * 16;
                        rows[n][1] = this.units[unitIndex][11] * 16;
                        rows[n][2] = 1;
                        rows[n][3] = this.units[unitIndex][9];
                    }
                    else
                    {
                        // A removed ally (column 12 is 0) gets class -1, which draws nothing.
                        rows[n][3] = -1;
                    }
                    unitIndex++;
                }
            }

            // sort by y so that lower sprites are drawn over higher ones
            for(int i = 0; i < k; i++)
            {
                for(int j = 0; j < (k - i) - 1; j++)
                    if(rows[j][1] > rows[j + 1][1])
                    {
                        System.arraycopy(rows[j + 1], 0, swap, 0, 6);
                        System.arraycopy(rows[j], 0, rows[j + 1], 0, 6);
                        System.arraycopy(swap, 0, rows[j], 0, 6);
                    }

            }

            for(int n = 0; n < k; n++)
            {
            	// Tag 2 rows are army actors, drawn from civiImages below; the rest pick a sprite
            	// by class.
            	if(rows[n][2] != 2)
            	{
            		{
                    switch(rows[n][3])
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // A positive tag means an ally. Allies use the top row of arms.png and
                        // enemies the row at y 25, except enemies of classes 0 to 4, which come
                        // from civiImages by their frame.
                        if(rows[n][2] > 0)
                        {
                        	 drawClipped(g,armsImage,rows[n][0] + this.mapOffsetX,rows[n][1] + this.mapOffsetY-8,0,0,16,24);
                        }
                        else
                        {
                        	if(rows[n][4]==1)
                        	{
                        		g.drawImage(civiImages[3+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                        	}
                        	else
                        	{
                        		g.drawImage(civiImages[rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                            }
                       }
                        break;

                    case 5:
                    	case 6:
                    	case 7:    
                    case 8:

                       if(rows[n][2] > 0)
                        {
                            drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                    rows[n][1] + this.mapOffsetY - 8,51, 0, 16, 24);
                        } else
                        {
                            drawClipped(g, armsImage, rows[n][0]+this.mapOffsetX,rows[n][1] + this.mapOffsetY - 8,51, 25, 16, 24);
                        }
                    	
                        break;

                    case 9:
                	case 10:
                	case 11:
                	case 12:
                     if(rows[n][2] > 0)
                        {
                          
                    	 drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                 rows[n][1] + this.mapOffsetY - 8,17, 0, 16, 24);
                        } else
                        {
                          drawClipped(g, armsImage, rows[n][0]+this.mapOffsetX,rows[n][1]+this.mapOffsetY - 8,17, 25, 16, 24);
                      }
                        break;

                    case 13:
                	case 14:
                	case 15:
                	case 16:
                                       	
                        if(rows[n][2] > 0)
                        {
                            drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                            rows[n][1] + this.mapOffsetY-8, 34, 0, 16, 24);
                        } else
                        {
                        	 drawClipped(g, armsImage, rows[n][0] + this.mapOffsetX,
                                     rows[n][1] + this.mapOffsetY - 8,34, 25, 16, 24);
                        }
                        break;
                   }
            	  }
                }
            	else 
            		{
            		 // id % 3 chooses one of three sprite sets, and facing chooses the base: 0
            		 // down, 1 left, 3 up, and 2 right, drawn as the left frames mirrored
            		 // (transform 2 is Sprite.TRANS_MIRROR).
            		 switch(rows[n][3] % 3)
                     {
                     case 0:
                      
                    	 switch(rows[n][4])
                         {
                    	 case 0:
                    		 g.drawImage(civiImages[6+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                    	 case 1:
                    		 g.drawImage(civiImages[12+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                    	 case 2:
                    		 g.drawRegion(civiImages[12+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                    		 break;
                    	 case 3:
                    		 g.drawImage(civiImages[9+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                    		 break;
                         }
                    		 
                     break;
                     case 1:
                    		 switch(rows[n][4])
                          {
                     	 case 0:
                     		 g.drawImage(civiImages[16+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 1:
                     		 g.drawImage(civiImages[22+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 2:
                     		g.drawRegion(civiImages[22+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                     		 break;
                     	 case 3:
                     		 g.drawImage(civiImages[19+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                          }
                     		 
                     break;
                     case 2:
                    		 switch(rows[n][4])
                          {
                     	 case 0:
                     		 g.drawImage(civiImages[26+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 1:
                     		 g.drawImage(civiImages[32+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                     	 case 2:
                     		 g.drawRegion(civiImages[32+rows[n][5]], 0, 0, 16, 24, 2, rows[n][0]+this.mapOffsetX, rows[n][1]-8+this.mapOffsetY,0);
                     		 break;
                     	 case 3:
                     		 g.drawImage(civiImages[29+rows[n][5]], rows[n][0]+this.mapOffsetX,rows[n][1]-8+this.mapOffsetY, 0);
                     		 break;
                          }
                     		 
                     break;
                     default: 
                     break;
                     }
            		}
            	}
        }

        protected void drawMenu(Graphics g)
        {
  		try{
 		if(unitMenuImage==null){unitMenuImage=Image.createImage("/menu.png");}
           }catch(Exception e){
         	 System.out.println("MENU_IMG eror");  
           }
  		try{
 		if(glaveImage==null){glaveImage=Image.createImage("/glave.png");}
           }catch(Exception e){
         	 System.out.println("GLAVE_IMG error");  
           }
  		// The menu image sits at (10, 15), and the pointer at x 0, 11 pixels lower per row
  		// starting at y 20.
  		g.drawImage(unitMenuImage, 10, 15, 0);
  		  switch(this.menuSelection)
          {
          case 0:
        	g.drawImage(glaveImage, 0, 20, 0);  		   
                  break;

          case 1:
        	 g.drawImage(glaveImage, 0, 31, 0); 
                  break;

          case 2:
        	 g.drawImage(glaveImage, 0, 42, 0);
                  break;

          case 3:
        	 g.drawImage(glaveImage, 0, 53, 0);
                  break;

          default:
                  break;
          }
        }

        protected void drawSkillList(Graphics g)
        {
            // skillTable[class][0] is the entry count, and [1..count] index skillNames. The panel
            // is centred in a 208px height: 3 entries with a 16px font give y = (208 - 48) / 2 =
            // 80.
            drawPanel(g, 20, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2, 70, this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight());
            g.setColor(0xC786);
            // Row 1's highlight is 17 pixels high and the other rows' highlights are one font
            // height; rows above 7 draw none.
            switch(this.highlightRow)
            {
            case 1:
                g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 1, 70 - 1, 17);
                break;

            case 2:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 3:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 2 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 4:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 3 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 5:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 4 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 6:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 5 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            case 7:
            	g.fillRect(20 + 1, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * font.getHeight()) / 2 + 6 * font.getHeight() + 1, 70 - 1, font.getHeight());
                break;

            default:
                break;
            }
            g.setFont(font);
            g.setColor(0xFFFFFF);
            for(int i = 0; i < this.skillTable[this.units[this.selectedUnit][9]][0]; i++)
            {
            	g.drawString(skillNames[this.skillTable[this.units[this.selectedUnit][9]][i + 1]], 22, (208 - this.skillTable[this.units[this.selectedUnit][9]][0] * g.getFont().getHeight()) / 2 + i * g.getFont().getHeight() + 1, 0);
            }
        }

        protected void drawTextLower(Graphics g)
        {
        	drawPanel(g, 0, 166, 175, 40);
            // Heads 1 to 3 sit at the left and 4 to 30 at the right; 0 and 31 and above draw no
            // portrait.
            if(this.speakerHead <= 35 - 32 && this.speakerHead != 0) {
            	drawHead(g, 0, 136, this.speakerHead);
            }
            else if(this.speakerHead > 35 - 32 && this.speakerHead < 31) {
            	drawHead(g, 146, 136, this.speakerHead);
            }
            g.setFont(font);
            g.setColor(0xFFFFFF);
            
            	int maxX = 176;
            int j = 1;
            int l = 1;
            int lineY = 169;
            // j is the right edge after the current character and l its left edge. A character
            // that would pass x 176 starts a new line at x 1, one font height plus 1 pixel lower.
            for(int n = 0; n < this.textLength; n++){
            char c = this.textChars[this.textOffset + n];

            j += g.getFont().charWidth(c);
            if(j > maxX){
                lineY += g.getFont().getHeight() + 1;
                j = 1 + g.getFont().charWidth(c);
                l = 1;
            }

            g.drawChar(c, l, lineY, 20);
            l = j;
            }
           
        }

        protected void drawTextUpper(Graphics g)
        {
            g.setFont(font);
            g.setColor(0xFFFFFF);
            // Same wrapping as drawTextLower, between x 15 and 161 and from y 85, with no box or
            // portrait.
            int maxX = 161;
           int j = 15;
           int l = 15;
           
           int lineY = 85;
            for(int n = 0; n < this.textLength; n++){
            char c = this.textChars[this.textOffset + n];
            j += g.getFont().charWidth(c);
            if(j > maxX){
                lineY += g.getFont().getHeight() + 1;
                j = 15+ g.getFont().charWidth(c);
                l = 15;
            }

            g.drawChar(c, l, lineY, 20);
            l = j;
            }
      }

        protected void drawTextMiddle(Graphics g)
        {
        	// A box from y 90, with wrapping as in drawTextLower starting at y 91.
        	drawPanel(g, 0, 90, 175, 40);
            g.setFont(font);
            g.setColor(0xFFFFFF);
            
            int maxX = 176;
            int j = 1;
            int l = 1;
            int lineY = 91;
             for(int n = 0; n < this.textLength; n++){
             char c = this.textChars[this.textOffset + n];

             j += g.getFont().charWidth(c);

             if(j > maxX){
                 lineY += g.getFont().getHeight() + 1;
                 j = 1 + g.getFont().charWidth(c);
                 l = 1;
             }

             g.drawChar(c, l, lineY, 20);
             l = j;
             }
        }

        protected void onMessageKey(int key)
        {
      		switch(key)
      		{
          	
      		case KEY_SOFT_LEFT:
      		case KEY_FIRE:
                  this.message = null;
                  // The message is cleared on every soft-left or fire press, whatever the state.
                  // States other than 1, 2 and 4 do nothing more.
                  switch(this.substate){
                  case 1:
                	  if(!this.removeDefeatedUnit()){
                		  	// 8448 is 0x2100, the enemy phase.
                		  	this.nextState = 8448;			
      					    endEnemyMove();
                          checkTriggers();
                      }
                	  break;

                  case 2:
                	  if(!this.removeDefeatedUnit())
                      {
                		    // 8965 is 0x2305, the free map cursor.
                		    this.nextState = 8965;
                          beginTurn();
                          checkStageEnd();
                      }
                	  break;

                  case 4:
                	 
                	  if(!this.removeDefeatedUnit())
                      {
                		    this.nextState = 8448;
                          
                      }
      		          
                	  // In state 4, checkTriggers runs whether or not removeDefeatedUnit advanced.
                	  checkTriggers();
                	  break;
                  }  
                  return;

      			
      		case 0:
      			return;
      			default:
      				return;
      			}
     

                }

        protected void scrollMiddleText(int key)
        {
      		switch(key)
    		{
            case KEY_SOFT_LEFT:
    		case KEY_FIRE:
            	int textWidth = 0;
            	int textSize = 0;
    			// Sums the pixel width of the slice textChars[textOffset, textOffset + textLength).
    			while(textSize < this.textLength)
    			{
    				char c = this.textChars[this.textOffset + textSize];
    				textWidth += font.charWidth(c);
    				textSize++;
    			}
    			
    			// Paint stops revealing at 230 pixels, which passes this 224 test, so a full page
    			// turns on the next press. A press while the page is 224 pixels or narrower does
    			// nothing unless all text is shown.
    			if( textWidth > 176 + 48 && this.textLength < this.textChars.length - this.textOffset)
    			{
    				this.textOffset += this.textLength;
    				this.textLength = 0;
    				break;
    			}
    			
    			// The page reached the end of textChars. 16385 is FLAG_DONE + 1, and textChars is set to
    			// null.
    			if(this.textOffset + this.textLength == this.textChars.length)
    			{
    				nextState = 16385;
    				this.textOffset = 0;
    				this.textLength = 0;
    				this.textChars = null;
    				break;
    			}
    			break;
    			
            case 0:
                return;
            default:
                    return;
            }
        }

        protected void drawHead(Graphics g,int x,int y,int id)
        {
        	//头像30*30
        	if(headImage==null)
        	{
        		try{
        			headImage=Image.createImage("/tou.png");
        		}catch(Exception e){
        			System.out.print("head error");
        		}
        	}
        	int sheetWidth = this.headImage.getWidth();
       	// Head ids are 1-based. Tiles are 30x30, row by row, sheetWidth / 30 per row. With a
       	// 150px wide sheet, id 8 gives index 7, which is source (60, 30). Ids of 36 and up all use
       	// the tile at (60, 150).
       	if(--id<35)
       	{
       		drawClipped(g, headImage, x, y, id%(sheetWidth/30)*30, id/(sheetWidth/30)*30, 30, 30);
       	 }
       	else
       	{ 
       		drawClipped(g, headImage, x, y, 60, 150 ,30, 30);
       	 }
       }
           
        protected void drawFadeOut(Graphics g)
        {
            g.setColor(0);
            // The bars at both edges shrink by 10px per frame. After a reset to screenWidth / 2 they
            // cover the whole width. With screenWidth 176 the bars go 78, 68, ... 8, then -2, which
            // draws nothing, ends the fade, resets to 88 and sets nextState to 16385.
            fadeWidth -= 10;
            g.fillRect(0, 0, fadeWidth, screenHeight);
            g.fillRect(screenWidth - fadeWidth, 0, fadeWidth, screenHeight);
            if(fadeWidth <= 0)
            {
            	fadeWidth = screenWidth / 2;
                nextState = 16385;
            }
        }

        protected void drawPanel(Graphics g, int x, int y, int width, int height)
        {
            // Grey outline and black fill; during the skill list (0x2304) and the taunt menu
            // (0x230A) the fill uses another colour.
            g.setColor(9868950);
            g.drawRect(x, y, width, height);
            g.setColor(0);
            if(nextState == 8970 || nextState == 8964)
                g.setColor(11034138);
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
        }

        /**
         * Draws activeUnit: column 1 over column 14, columns 2 and 3 twice each, column 5 as pips,
         * the head from column 7, the name from column 15, and the class name and sprite from
         * column 9.
         */
        protected void drawStatusPanel(Graphics g)
        {
		if(statusImage==null)
		{
			try{
    		statusImage=Image.createImage("/sta.png");
               }catch(Exception e){
               }
		}
		

            g.setColor(0xFFFFFF);
            g.drawRect(22, 14, 137, 137);
            g.setColor(0x854200);
            g.fillRect(23, 15, 136, 136);
            g.setColor(0xB8B8B8);
            g.drawRect(26, 18, 128, 128);
            g.setColor(0);
            g.fillRect(27, 19, 127, 127);
            
            g.setColor(0xB8B8B8);
            g.drawLine(27, 51, 27+125, 51);
            g.drawLine(59, 19, 59, 50);
            g.drawRect(61, 20, 91, 30);  

            for(int i = 0; i < 5; i++)
            {
                g.setColor(this.hudRects[i][4]);//背景颜色
                g.fillRect(this.hudRects[i][0], this.hudRects[i][1], this.hudRects[i][2], this.hudRects[i][3]);
            }

            for(int j = 0; j < 4; j++)
            {
                drawClipped(g, statusImage, 28, 62 + 18 * j, 0, 0, 31, 14);

                drawClipped(g, this.statusImage, this.panelRows[j][0], this.panelRows[j][1], this.panelRows[j][2], this.panelRows[j][3], this.panelRows[j][4], this.panelRows[j][5]);
            }

            for(int k = 0; k < 7; k++)
                drawClipped(g, this.statusImage, this.unitRows[k][0], this.unitRows[k][1], this.unitRows[k][2], this.unitRows[k][3], this.unitRows[k][4], this.unitRows[k][5]);

            g.setColor(0xFFFFFF);
            for(int l = 0; l < 8; l++)
                g.drawLine(this.markers[l][0], this.markers[l][1], this.markers[l][0], this.markers[l][1]);

            g.drawLine(117, 72, 117 + 4, 72 - 4);
            g.drawLine(117, 92, 117 + 4, 92 - 4);
            g.drawLine(117, 108, 117 + 4, 108 - 4);
            // Numbers are drawn as three digits 5 pixels apart, so 235 becomes 2, 3 and 5.
            // drawDigit draws nothing for a hundreds value above 9.
            int value1Hundreds = this.activeUnit[1] / 100;
            drawDigit(g, statusImage, 75 + 24, 64 + 4, value1Hundreds);
            int rest1 = this.activeUnit[1] % 100;
            int value1Tens = rest1 / 10;
            drawDigit(g, statusImage, 75 + 29, 64 + 4, value1Tens);
            int value1Ones = rest1 % 10;
            drawDigit(g, statusImage, 75 + 34, 64 + 4, value1Ones);

            int value14Hundreds = this.activeUnit[14] / 100;
            drawDigit(g, statusImage, 75 + 51, 64 + 4, value14Hundreds);
            int rest14 = activeUnit[14] % 100;
            int value14Tens = rest14 / 10;
            drawDigit(g, statusImage, 75 + 56, 64 + 4, value14Tens);
            int value14Ones = rest14 % 10;
            drawDigit(g, statusImage, 75 + 61, 64 + 4, value14Ones);

            int value2Hundreds = this.activeUnit[2] / 100;
            drawDigit(g, statusImage, 75 + 24, 64 + 20 + 4, value2Hundreds);
            drawDigit(g, statusImage, 75 + 51, 64 + 20 + 4, value2Hundreds);
            int rest2 = this.activeUnit[2] % 100;
            int value2Tens = rest2 / 10;
            drawDigit(g, statusImage, 75 + 29, 64 + 20 + 4, value2Tens);
            drawDigit(g, statusImage, 75 + 56, 64 + 20 + 4, value2Tens);
            int value2Ones = rest2 % 10;
            drawDigit(g, statusImage, 75 + 34, 64 + 20 + 4, value2Ones);
            drawDigit(g, statusImage, 75 + 61, 64 + 20 + 4, value2Ones);

            int value3Hundreds = this.activeUnit[3] / 100;
            drawDigit(g, statusImage, 75 + 24, 64 + 36 + 4, value3Hundreds);
            drawDigit(g, statusImage, 75 + 51, 64 + 36 + 4, value3Hundreds);
            int rest3 = this.activeUnit[3] % 100;
            int value3Tens = rest3 / 10;
            drawDigit(g, statusImage, 75 + 29, 64 + 36 + 4, value3Tens);
            drawDigit(g, statusImage, 75 + 56, 64 + 36 + 4, value3Tens);
            int value3Ones = rest3 % 10;
            drawDigit(g, statusImage, 75 + 34, 64 + 36 + 4, value3Ones);
            drawDigit(g, statusImage, 75 + 61, 64 + 36 + 4, value3Ones);

            // One step before x 88, so that with no filled pips the empty ones start at x 88.
            int lastX = 78;
            for(int filled = 0; filled < this.activeUnit[5]; filled++)
            {
            	lastX = 88 + 10 * filled;
                drawClipped(g, statusImage, lastX, 64 + 26 + 30, 80, 19, 11, 6);
            }

            // Six pips in all: column 5 of 2 draws 2 filled and 4 empty.
            for(int empty = 0; empty < 6 - this.activeUnit[5]; empty++)
            	drawClipped(g, statusImage, lastX + 10 * (empty + 1), 64 + 26 + 30, 80, 7*3+5, 11, 6);

            drawHead(g, 28, 14+6, this.activeUnit[7]);//武将头像28,20
            g.setColor(0);
            g.setFont(font);
            g.drawString(this.names[this.activeUnit[15]], 20+44, 14+6, 0);//人物名字
            g.drawString(classNames[this.activeUnit[9]], 20+44, 14+6+16, 0);//兵种名字
            switch(this.activeUnit[9]){
            case 0:case 1:case 2:case 3:case 4:
            	drawClipped(g, armsImage, 132, 24, 0, 0, 16, 24);  break;
            case 5:case 6:case 7:case 8:
            	drawClipped(g, armsImage, 132, 24, 51, 0, 16, 24); break;
            case 9:case 10:case 11:case 12:
            	drawClipped(g, armsImage, 132, 24, 17, 0, 16, 24); break;
            case 13:case 14:case 15:case 16:
            	drawClipped(g, armsImage, 132, 24, 34, 0, 16, 24); break;
            }
           
            drawClipped(g, statusImage, 22, 8, 22, 38, 70, 6);
            drawClipped(g, statusImage, 90, 8, 22, 38, 70, 6);           
            drawClipped(g, statusImage, 10, 4, 22, 44, 30, 17);
            drawClipped(g, statusImage, 140, 4, 22, 44, 30, 17);
        }

        protected void drawMoveRange(Graphics g){
            g.setColor(0, 255, 0);
            // Marks walkable cells within column 5 steps of the unit. It ignores units, does not
            // check paths, and never marks row 0.
            int cells[][] = getRangeCells(this.units[this.selectedUnit][10], this.units[this.selectedUnit][11], this.units[this.selectedUnit][5]);
           
            	 for(int i = 0; i < cells.length; i++)
            	 	 if(cells[i][1] >= 0&&cells[i][2] >= 1 && cells[i][1] < this.mapWidth && cells[i][2] < this.mapHeight )
            	 	 {
            	 		 	if(isWalkable(cells[i][1], cells[i][2])) {
            				drawClipped(g, armsImage, 16 * cells[i][1] + this.mapOffsetX, 
                                16 * cells[i][2] + this.mapOffsetY, 17*4, 16, 16, 16);
            	 		}
            	 	 }
        }
        protected void drawAttackRange(Graphics g)
        {
        	g.setColor(0, 100, 0);

            // Only the low byte of nextState picks what is drawn; higher bits are ignored here.
            switch(this.nextState & 0xff)
            {
            case 2:
            	// Attack target: the five cells within one step.
            	int adjacent[][] = getRangeCells(this.units[this.selectedUnit][10], this.units[this.selectedUnit][11], 1);
            	for(int i = 0; i < adjacent.length; i++){
            			drawClipped(g, this.armsImage, 16 * adjacent[i][1] + this.mapOffsetX, 
                                16 * adjacent[i][2] + this.mapOffsetY, 17*4, 0, 16, 16);
            	}
            	break;
                    
            case 3:
            	// Skill target: the cells within attackRanges[actionId][0] steps.
            	int cells[][] = getRangeCells(this.units[this.selectedUnit][10], this.units[this.selectedUnit][11], this.attackRanges[this.actionId][0]);
            	for(int i = 0; i < cells.length; i++){
            			drawClipped(g, this.armsImage, 16 * cells[i][1] + this.mapOffsetX, 
                                16 * cells[i][2] + this.mapOffsetY, 17*4, 0, 16, 16);
            	}
            	break;
            }
        }
        protected void drawCursor(Graphics g)
        {
        	if(cursorImage==null)
        	{
        		try{
            		cursorImage=Image.createImage("/cur.png");
                   }catch(Exception e){
                   }
        	}
            switch(this.nextState & 0xff)
            {
            case 1:
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                                16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
               break;

            case 2:
            {
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                        16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
            	 break;
            }
            
            case 3:
            	drawClipped(g, this.armsImage, 16 * this.cursorX + this.mapOffsetX - 1, 
                        16 * this.cursorY + this.mapOffsetY - 1, 17*4, 32, 18, 18);
				break;
            
            case 5:
                // The free cursor bobs by 2 pixels, chosen by whether currentTime is even.
                if(currentTime%2 == 0){
                	drawClipped(g, this.cursorImage, 16 * this.cursorX + this.mapOffsetX, 
                            16 * this.cursorY - 16 + this.mapOffsetY, 0, 0, 15, 8);
                } else{
                	drawClipped(g, this.cursorImage, 16 * this.cursorX + this.mapOffsetX, 
                            16 * this.cursorY - 18 + this.mapOffsetY, 0, 0, 15, 8);
                }
                break;
            }
        }

		// Draws the part of img that starts at (ox, oy) at (sx, sy), clipped to clipWidth x clipHeight.
		public void drawClipped(Graphics g, Image img, int sx, int sy, int ox, int oy, int clipWidth, int clipHeight)
		{
			int prevClipX = g.getClipX();
			int prevClipY = g.getClipY();
			int prevClipWidth = g.getClipWidth();
			int prevClipHeight = g.getClipHeight();

			g.setClip(sx, sy, clipWidth, clipHeight);
			g.drawImage(img, sx - ox, sy - oy, Graphics.LEFT | Graphics.TOP);

			g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
		}

		// Draws one 4x5 glyph of the sprite row at y offset 19, chosen by digit.
		protected void drawDigit(Graphics graphics, Image image, int x, int y, int digit)
		{
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipW = graphics.getClipWidth();
			int clipH = graphics.getClipHeight();

			graphics.setClip(x, y, 4, 5);
			switch (digit)
			{
			case 0:
				// Glyphs sit at these source x offsets in row 19; a digit outside 0–9 draws
				// nothing.
				graphics.drawImage(image, x - 31, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				graphics.drawImage(image, x - 36, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				graphics.drawImage(image, x - 40, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				graphics.drawImage(image, x - 45, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 4:
				graphics.drawImage(image, x - 50, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 5:
				graphics.drawImage(image, x - 55, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 6:
				graphics.drawImage(image, x - 60, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 7:
				graphics.drawImage(image, x - 65, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 8:
				graphics.drawImage(image, x - 70, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			case 9:
				graphics.drawImage(image, x - 75, y - 19, Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}

			graphics.setClip(clipX, clipY, clipW, clipH);
		}

		protected void drawTauntMenu(Graphics graphics)
		{
			// Three rows of 17 pixels, starting at y 31.
			drawPanel(graphics, 20, 30, 35, 53);
			graphics.setColor(0xC786);

			switch (this.tauntTopic)
			{
			// Highlight rows are 17 pixels apart and share their y with the labels; a tauntTopic
			// outside 0–2 draws no highlight.
			case 0:
				graphics.fillRect(21, 31, 34, 17);
				break;
			case 1:
				graphics.fillRect(21, 48, 34, 17);
				break;
			case 2:
				graphics.fillRect(21, 65, 34, 17);
				break;
			default:
				break;
			}

			graphics.setFont(this.font);
			graphics.setColor(0xFFFFFF);

			graphics.drawString("智商", 21, 31, 0);
			graphics.drawString("品德", 21, 48, 0);
			graphics.drawString("相貌", 21, 65, 0);
		}

		protected void onTauntKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				this.tauntTopic = 0;
				// 8964 is 0x2304, the skill list.
				nextState = 8964;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				// currentEnemy must be a valid index into enemyUnits.
				this.speakerHead = this.enemyUnits[this.currentEnemy][7];
				// 8963 is 0x2303, the skill target cursor. actionId is still 15 there, so
				// onTargetKey starts a taunt.
				nextState = 8963;
				break;
			case -2:
			case '8':
				// tauntTopic wraps within 0 to 2, the three rows drawn by drawTauntMenu.
				if (this.tauntTopic < 2)
				{
					++this.tauntTopic;
					break;
				}
				this.tauntTopic = 0;
				break;
			case -1:
			case '2':
				if (this.tauntTopic > 0)
				{
					--this.tauntTopic;
					break;
				}
				this.tauntTopic = 2;
				break;
			default:
				break;
			}
		}

		protected void drawTitleScreen(Graphics g)
		{
			if (this.titleBg == null)
			{
				try
				{
					this.titleBg = Image.createImage("/title.png");
				}
				catch (Exception e)
				{
					System.out.println("m_menu error");
				}
			}
			if (this.titleSheet == null)
			{
				try
				{
					this.titleSheet = Image.createImage("/ti.png");
				}
				catch (Exception e)
				{
					System.out.println("m_tiyle error");
				}
			}
			// The background is drawn first, then the menu label, the heads and the drifting
			// sprites on top.
			g.drawImage(this.titleBg, 0, 0, 0);

			switch (this.titleCursor)
			{
			case 0:
				drawClipped(g, this.titleSheet, 75, 137, 36, 13, 36, 13);
				break;
			case 1:
				drawClipped(g, this.titleSheet, 75, 137, 36, 0, 36, 13);
				break;
			case 2:
				drawClipped(g, this.titleSheet, 75, 137, 0, 13, 36, 13);
				break;
			case 3:
				drawClipped(g, this.titleSheet, 75, 137, 0, 0, 36, 13);
				break;
			default:
				break;
			}

			int xPos = 0;
			for (int i = 0; i < 28; i++)
			{
				xPos = this.headX[i];
				// Entries at -50 or less are skipped. headX needs at least 28 entries, and
				// drawHead is given a 1-based index.
				if (xPos > -50)
				{
					this.drawHead(g, xPos, 167, i + 1);
				}
			}
			for (int i = 0; i < 2; i++)
			{
				// fastDrift and slowDrift each need two rows of screen x and y.
				drawClipped(g, this.titleSheet, this.fastDrift[i][0], this.fastDrift[i][1], 0, 30, 39, 23);
			}
			for (int i = 0; i < 2; i++)
			{
				drawClipped(g, this.titleSheet, this.slowDrift[i][0], this.slowDrift[i][1], 39, 26, 51, 27);
			}
		}

		protected void onTitleKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (this.titleCursor)
				{
				case 0:
					// New game: stage SPECIAL_STAGE is loaded through 0x4002, with the ids in
					// column 7 of all 20 ally rows cleared.
					this.jumpTarget = SPECIAL_STAGE;
					nextState = 16386;
					for (int i = 0; i < 20; i++)
					{
						this.units[i][7] = 0;
					}
					stopMusicOne();
					break;
				case 1:
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					this.roundCount = 0;
					this.nameCount = 0;
					// Fields are cleared before loading. names is rebuilt by loadGame, or by the
					// next a command if the load fails.
					this.names = null;
					this.allyCount = 0;
					this.enemyCount = 0;
					this.scriptData = null;
					this.scriptPos = 3;
					this.triggerCount = 0;
					this.triggerTable = null;
					if (!loadGame())
					{
						// 40960 is 0xA000, the no-save notice; 8975 below is 0x230F, the loading
						// screen.
						nextState = 40960;
						break;
					}
					stopMusicOne();
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					nextState = 8975;
					break;
				case 2:
					// 45056 is 0xB000, the help screen.
					nextState = 45056;
					break;
				case 3:
					stopMusicOne();
					try
					{
						this.outer.quit();
					}
					catch (MIDletStateChangeException e)
					{
					}
					break;
				default:
					break;
				}
				break;
			case -2:
			case '8':
				if (this.titleCursor < 3)
				{
					++this.titleCursor;
					break;
				}
				this.titleCursor = 0;
				break;
			case -1:
			case '2':
				if (this.titleCursor > 0)
				{
					--this.titleCursor;
					break;
				}
				this.titleCursor = 3;
				break;
			case '*':
				if (this.musicOn)
				{
					this.musicOn = false;
					stopMusicOne();
				}
				else
				{
					this.musicOn = true;
					startMusicOne();
				}
				// The new setting is stored right away in the music record store.
				saveMusicSetting();
				break;
			default:
				break;
			}
		}

		protected void drawRetryDialog(Graphics g)
		{
			g.setColor(0x000000);
			g.fillRect(23, 80, 130, 50);

			g.setColor(0xFFFFFF);

			g.setFont(this.font);

			g.drawString("是否再试一次", 35, 85, 0);
			g.drawString("是         否", 55, 105, 0);

			g.setColor(0xFF0000);
			// The red box frames whichever answer is chosen.
			if (this.yesSelected)
			{
				g.drawRect(54, 104, 16, 18);
			}
			else
			{
				g.drawRect(98, 104, 16, 18);
			}
		}

		protected void onRetryKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				if (this.yesSelected)
				{
					// 16386 is 0x4002, which reloads the stage in jumpTarget; 4096 below is
					// 0x1000, the title.
					nextState = 16386;
					break;
				}
				startMusicOne();
				nextState = 4096;
				break;
			case '6':
			case -4:
				if (!this.yesSelected)
				{
					this.yesSelected = true;
					break;
				}
				this.yesSelected = false;
				break;
			case '4':
			case -3:
				if (!this.yesSelected)
				{
					this.yesSelected = true;
					break;
				}
				this.yesSelected = false;
				break;
			default:
				break;
			}
		}

		protected void onUnitMenuKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				this.menuSelection = 0;
				this.cursorX = this.activeUnit[10];
				this.cursorY = this.activeUnit[11];
				// Cancel puts the cursor back on the unit and shows the free cursor (0x2305).
				nextState = 8965;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (this.menuSelection)
				{
				case 0:
					nextState = 8961;
					break;
				case 1:
					this.animStep = 0;
					actionId = 22;
					nextState = 8962;
					break;
				case 2:
					this.animStep = 0;
					nextState = 8964;
					break;
				case 3:
					// Resting heals the unit and marks it done. beginTurn then starts the enemy
					// phase if no ally can still act.
					this.restUnit(selectedUnit, 768);
					nextState = 8965;
					beginTurn();
					break;
				default:
					break;
				}
				this.menuSelection = 0;
				break;
			case -2:
			case '8':
				if (this.menuSelection < 3)
				{
					this.menuSelection++;
				}
				break;
			case -1:
			case '2':
				if (this.menuSelection > 0)
				{
					--this.menuSelection;
				}
				break;
			default:
				break;
			}
		}

		protected void onSkillListKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				this.highlightRow = 1;
				this.menuSelection = 0;
				nextState = 8960;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				// Skill id 15 opens the taunt menu (0x230A); any other skill opens its target
				// cursor (0x2303).
				this.actionId = skillTable[units[selectedUnit][9]][this.highlightRow];
				this.highlightRow = 1;
				if (this.actionId == 15)
				{
					nextState = 8970;
					break;
				}
				nextState = 8963;
				break;
			case -2:
			case '8':
				if (this.highlightRow < this.skillTable[units[selectedUnit][9]][0])
				{
					++this.highlightRow;
				}
				break;
			case -1:
			case '2':
				if (this.highlightRow > 1)
				{
					--this.highlightRow;
				}
				break;
			default:
				break;
			}
		}

		protected void onMapKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			{
				boolean selected = false;
				this.systemMenuRow = 0;

				for (int i = 0; i < allyCount; i++)
				{
					// There is no break, so if two selectable allies share the tile the last one
					// wins. targetCol and targetRow keep the start tile, so a cancelled target
					// choice can put the unit back.
					if ((units[i][10] == cursorX) && (units[i][11] == cursorY)
							&& (units[i][12] == 1))
					{
						selectedUnit = i;
						activeUnit = units[i];
						this.targetCol = this.units[selectedUnit][10];
						this.targetRow = this.units[selectedUnit][11];
						selected = true;
						nextState = 8960;
					}
				}
				if (!selected)
				{
					// 8974 is 0x230E, the system menu.
					nextState = 8974;
				}
				break;
			}
			case '6':
			case -4:
				// The cursor moves while its screen x is 144 or less. At 160 the map scrolls
				// instead, unless it already shows the right edge. paint's clampCamera recentres
				// on the cursor afterwards.
				if (16 * cursorX + mapOffsetX <= 144)
				{
					cursorX++;
				}
				else if ((16 * cursorX + mapOffsetX == 160) && (this.mapOffsetX > 176 - 16 * this.mapWidth))
				{
					cursorX++;
					this.mapOffsetX -= 16;
				}
				break;
			case '4':
			case -3:
				if (cursorX * 16 + mapOffsetX >= 16)
				{
					cursorX--;
				}
				else if ((cursorX * 16 + mapOffsetX <= 0) && (this.mapOffsetX < 0))
				{
					--cursorX;
					this.mapOffsetX += 16;
				}
				break;
			case '8':
			case -2:
				if (cursorY * 16 + mapOffsetY <= 192)
				{
					cursorY++;
				}
				else if ((cursorY * 16 + mapOffsetY > 192) && (mapOffsetY > 220 - 16 * mapHeight))
				{
					cursorY++;
					mapOffsetY -= 16;
				}
				break;
			case -1:
			case '2':
				if (cursorY * 16 + mapOffsetY > 16)
				{
					--cursorY;
				}
				else if ((cursorY * 16 + mapOffsetY <= 16) && (mapOffsetY < 0))
				{
					cursorY--;
					mapOffsetY += 16;
				}
				break;
			case '*':
				if (this.musicOn)
				{
					this.musicOn = false;
					stopMusicTwo();
				}
				else
				{
					this.musicOn = true;
					startMusicTwo();
				}
				saveMusicSetting();
				break;
			case '5':
				// Show info for whichever unit is under the cursor
				for (int i = 0; i < allyCount; i++)
				{
					// Enemies are checked after allies, so an enemy on the same tile wins.
					if ((units[i][10] == cursorX) && (units[i][11] == cursorY))
					{
						activeUnit = units[i];
						nextState = 8966;
					}
				}
				for (int i = 0; i < enemyCount; i++)
				{
					if ((enemyUnits[i][10] == cursorX) && (enemyUnits[i][11] == cursorY))
					{
						activeUnit = enemyUnits[i];
						nextState = 8966;
					}
				}
				break;
			default:
				break;
			}
		}

		private void drawSystemMenu(Graphics g)
		{
			if (this.systemMenuImage == null)
			{
				try
				{
					this.systemMenuImage = Image.createImage("/menut.png");
				}
				catch (Exception e)
				{
					System.out.println("MAP_MENU_IMG error");
				}
			}
			if (this.glaveImage == null)
			{
				try
				{
					this.glaveImage = Image.createImage("/glave.png");
				}
				catch (Exception e)
				{
					System.out.println("GLAVE_IMG error");
				}
			}
			g.drawImage(this.systemMenuImage, 10, 10, 0);

			// The pointer's y is 17 + 10 * systemMenuRow; any other value draws no pointer.
			switch (this.systemMenuRow)
			{
			case 0:
				g.drawImage(this.glaveImage, 2, 17, 0);
				break;
			case 1:
				g.drawImage(this.glaveImage, 2, 27, 0);
				break;
			case 2:
				g.drawImage(this.glaveImage, 2, 37, 0);
				break;
			case 3:
				g.drawImage(this.glaveImage, 2, 47, 0);
				break;
			case 4:
				g.drawImage(this.glaveImage, 2, 57, 0);
				break;
			default:
				break;
			}
		}

		private void onSystemMenuKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				nextState = 8965;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (this.systemMenuRow)
				{
				case 0:
					// End turn: every ally still able (column 12 is 1) rests. beginTurn then finds
					// none left and starts the enemy phase, after fire damage if any.
					for (int i = 0; i < this.allyCount; i++)
					{
						if (this.units[i][12] == 1)
						{
							this.restUnit(i, 768);
						}
					}
					this.beginTurn();
					break;
				case 1:
					nextState = 8965;
					break;
				case 2:
					// A successful save returns to the map; a failed one goes to STATE_SAVE_FULL.
					if (this.saveGame())
					{
						nextState = 8965;
						break;
					}
					nextState = STATE_SAVE_FULL;
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					break;
				case 3:
					if (!this.loadGame())
					{
						GameMIDlet.lastTime = GameMIDlet.currentTime;
						// 8980 is 0x2314, the no-save notice on the map.
						nextState = 8980;
						break;
					}
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					nextState = 8975;
					break;
				case 4:
					this.titleCursor = 0;
					// 4096 is 0x1000: back to the title with its music.
					nextState = 4096;
					this.stopMusicTwo();
					this.startMusicOne();
					break;
				default:
					break;
				}
				break;
			case '8':
			case -2:
				// systemMenuRow is clamped to 0–4, matching the five pointer positions drawn by
				// drawSystemMenu.
				if (this.systemMenuRow != 4)
				{
					++this.systemMenuRow;
				}
				break;
			case '2':
			case -1:
				if (this.systemMenuRow != 0)
				{
					--this.systemMenuRow;
				}
				break;
			default:
				break;
			}
		}

		protected void onMoveKey(int key)
		{
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				menuSelection = 0;
				cursorX = units[selectedUnit][10];
				cursorY = units[selectedUnit][11];
				nextState = 8960;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			{
				boolean enemyAdjacent = false;
				// The move takes effect at once with no walk; the cursor was already kept inside
				// the range.
				units[selectedUnit][10] = cursorX;
				units[selectedUnit][11] = cursorY;
				int[][] cells = getRangeCells(cursorX, cursorY, 1);
				nextState = 8965;
				// An enemy next to the new position opens the attack choice
				for (int i = 0; i < 5; i++)
				{
					for (int j = 0; j < enemyCount; j++)
					{
						if ((cells[i][1] == enemyUnits[j][10]) && (cells[i][2] == enemyUnits[j][11]))
						{
							actionId = 22;
							enemyAdjacent = true;
							nextState = 8962;
						}
					}
				}
				// Marks the unit as moved. When an enemy is adjacent, beginTurn and
				// checkTriggers are skipped here and the next state is the attack choice.
				units[selectedUnit][12] = -1;
				if (!enemyAdjacent)
				{
					beginTurn();
					checkTriggers();
				}
				break;
			}
			case -4:
			case '6':
			{
				// A step is taken onto an empty, walkable tile within activeUnit[5] Manhattan
				// steps of the unit's start. Stepping back onto the unit's own tile is also
				// allowed, since getUnitIdAt reports that tile as occupied. With the unit at
				// (3,4) and a range of 2, (5,4) is reachable but (6,4) is not.
				int dx = Math.abs((cursorX + 1) - activeUnit[10]);
				int dy = Math.abs(cursorY - activeUnit[11]);
				// cursorX + 2 <= mapWidth keeps the new cursor column inside the map.
				if (cursorX + 2 <= mapWidth)
				{
					if ((getUnitIdAt(cursorX + 1, cursorY, 512) == 0)
							&& (this.isWalkable(cursorX + 1, cursorY))
							&& (dx + dy <= activeUnit[5])
							&& (cursorX < mapWidth))
					{
						++cursorX;
					}
					else if ((this.activeUnit[10] == (cursorX + 1))
							&& (this.activeUnit[11] == cursorY))
					{
						++cursorX;
					}
				}
				if ((16 * cursorX + mapOffsetX >= 160) && (this.mapOffsetX > 176 - 16 * mapWidth))
				{
					this.mapOffsetX -= 16;
				}
				break;
			}
			case -3:
			case '4':
			{
				int dx = Math.abs((cursorX - 1) - activeUnit[10]);
				int dy = Math.abs(cursorY - activeUnit[11]);
				if (cursorX - 1 >= 0)
				{
					if ((getUnitIdAt(cursorX - 1, cursorY, 512) == 0)
							&& (this.isWalkable(cursorX - 1, cursorY))
							&& (dx + dy <= activeUnit[5])
							&& (cursorX > 0))
					{
						--cursorX;
					}
					else if ((this.activeUnit[10] == (cursorX - 1))
							&& (this.activeUnit[11] == cursorY))
					{
						--cursorX;
					}
				}
				if ((16 * cursorX + mapOffsetX <= 0) && (this.mapOffsetX < 0))
				{
					this.mapOffsetX += 16;
				}
				break;
			}
			case -2:
			case '8':
			{
				int dx = Math.abs(cursorX - activeUnit[10]);
				int dy = Math.abs((cursorY + 1) - activeUnit[11]);
				if (cursorY + 1 <= mapHeight)
				{
					if ((getUnitIdAt(cursorX, cursorY + 1, 512) == 0)
							&& (this.isWalkable(cursorX, cursorY + 1))
							&& (dx + dy <= activeUnit[5])
							&& (cursorY < mapHeight))
					{
						++cursorY;
					}
					else if ((activeUnit[10] == cursorX)
							&& (this.activeUnit[11] == (cursorY + 1)))
					{
						++cursorY;
					}
				}
				if ((16 * cursorY + mapOffsetY >= 192) && (mapOffsetY > 220 - 16 * mapHeight))
				{
					mapOffsetY -= 16;
				}
				break;
			}
			case -1:
			case '2':
			{
				int dx = Math.abs(cursorX - activeUnit[10]);
				int dy = Math.abs(cursorY - 1 - activeUnit[11]);
				if (cursorY - 1 > 0)
				{
					if ((getUnitIdAt(cursorX, cursorY - 1, 512) == 0)
							&& (this.isWalkable(cursorX, cursorY - 1))
							&& (dx + dy <= this.activeUnit[5])
							&& (cursorY > 0))
					{
						cursorY--;
					}
					else if ((activeUnit[10] == cursorX)
							&& (this.activeUnit[11] == (cursorY - 1)))
					{
						cursorY--;
					}
				}
				if ((16 * cursorY + mapOffsetY <= 0) && (mapOffsetY < 0))
				{
					mapOffsetY += 16;
				}
				break;
			}
			default:
				break;
			}
		}

		protected void onTargetKey(int key)
		{
			// A new Random is made on each key press and is used only to pick a taunt line.
			Random rnd = new Random();
			switch (key)
			{
			case KEY_SOFT_RIGHT:
				menuSelection = 0;
				units[selectedUnit][10] = this.targetCol;
				units[selectedUnit][11] = this.targetRow;
				this.units[selectedUnit][12] = 1;
				cursorX = units[selectedUnit][10];
				this.cursorY = units[selectedUnit][11];
				nextState = 8960;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				GameMIDlet.lastTime = GameMIDlet.currentTime;
				// Actions 7 to 12 heal. The ally under the cursor is the target, and the whole
				// area around it is healed.
				if ((this.actionId >= 7) && (this.actionId <= 12))
				{
					for (int i = 0; i < this.allyCount; i++)
					{
						if ((this.units[i][10] == this.cursorX) && (this.units[i][11] == this.cursorY))
						{
							castSpell(this.selectedUnit, i, 768, 768, this.actionId);
							nextState = 8967;
						}
					}
					break;
				}
				// Action 14 centres on the caster, so the cursor position does not matter.
				if (this.actionId == 14)
				{
					freezeUnits(this.selectedUnit, 768, this.actionId);
					nextState = 8967;
					break;
				}
				for (int i = 0; i < this.enemyCount; ++i)
				{
					if ((this.enemyUnits[i][10] == this.cursorX) && (this.enemyUnits[i][11] == this.cursorY))
					{
						if (this.actionId == 15)
						{
							this.currentEnemy = i;
							this.speakerHead = units[selectedUnit][7];
							// Java's % keeps the sign of nextInt(), so the remainder is -3 to 3
							// and Math.abs turns it into 0 to 3. With tauntTopic 2 the line is 8 to
							// 11.
							dialogueIndex = 4 * tauntTopic + Math.abs(rnd.nextInt() % 4);

							this.textOffset = 0;
							this.textLength = 0;
							String text = names[enemyUnits[i][15]] + getDialogueLine(dialogueIndex, 0);

							this.textChars = new char[text.length()];
							text.getChars(0, text.length(), this.textChars, 0);
							this.nextState = 9985;
							break;
						}
						// The ally's class picks the damage: 0 to 4 bonus damage as skill 17, 5 to
						// 8 as skill 16, 9 to 12 fixed damage, and 13 to 16 castSpell. In the
						// first two groups every action other than 22 uses the bonus.
						switch (this.units[this.selectedUnit][9])
						{
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							if (this.actionId == 22)
							{
								attackUnit(selectedUnit, i, 768);
								break;
							}
							applyBonusDamage(this.selectedUnit, i, 768, 17);
							break;
						case 5:
						case 6:
						case 7:
						case 8:
							if (this.actionId == 22)
							{
								attackUnit(this.selectedUnit, i, 768);
								break;
							}
							applyBonusDamage(this.selectedUnit, i, 768, 16);
							break;
						case 9:
						case 10:
						case 11:
						case 12:
							applyFixedDamage(this.selectedUnit, i, 768);
							break;
						case 13:
						case 14:
						case 15:
						case 16:
							// With actionId 13, freezeUnits runs and then castSpell runs as well,
							// since only actionId 22 breaks out before castSpell.
							if (this.actionId == 13)
							{
								freezeUnits(this.selectedUnit, i, this.actionId);
							}
							if (this.actionId == 22)
							{
								attackUnit(this.selectedUnit, i, 768);
								break;
							}
							castSpell(this.selectedUnit, i, 768, 256, this.actionId);
							break;
						default:
							break;
						}

						this.currentEnemy = i;
						this.nextState = 8967;
						break;
					}
				}
				break;
			case '6':
			case -4:
				// The target cursor stays within attackRanges[actionId][0] steps of the unit.
				if ((Math.abs((this.cursorX + 1) - this.activeUnit[10])
						+ Math.abs(this.cursorY - this.activeUnit[11]) <= this.attackRanges[this.actionId][0])
						&& (this.cursorX < this.mapWidth))
				{
					++this.cursorX;
				}
				if ((16 * this.cursorX + this.mapOffsetX >= 160)
						&& (this.mapOffsetX > 176 - 16 * this.mapWidth))
				{
					this.mapOffsetX -= 16;
				}
				break;
			case '4':
			case -3:
				if ((Math.abs((this.cursorX - 1) - this.activeUnit[10])
						+ Math.abs(this.cursorY - this.activeUnit[11]) <= this.attackRanges[this.actionId][0])
						&& (this.cursorX > 0))
				{
					--this.cursorX;
				}
				if ((16 * this.cursorX + this.mapOffsetX <= 0) && (this.mapOffsetX < 0))
				{
					this.mapOffsetX += 16;
				}
				break;
			case -2:
			case '8':
				if ((Math.abs(this.cursorX - this.activeUnit[10])
						+ Math.abs((this.cursorY + 1) - this.activeUnit[11]) <= this.attackRanges[this.actionId][0])
						&& (this.cursorY < mapHeight))
				{
					++this.cursorY;
				}
				if ((16 * this.cursorY + this.mapOffsetY >= 192) && (this.mapOffsetY > 220 - 16 * mapHeight))
				{
					this.mapOffsetY -= 16;
				}
				break;
			case -1:
			case '2':
				if ((Math.abs(this.cursorX - this.activeUnit[10])
						+ Math.abs((this.cursorY - 1) - this.activeUnit[11]) <= this.attackRanges[this.actionId][0])
						&& (this.cursorY > 0))
				{
					--this.cursorY;
				}
				if ((16 * this.cursorY + this.mapOffsetY <= 0) && (this.mapOffsetY < 0))
				{
					this.mapOffsetY += 16;
				}
				break;
			default:
				break;
			}
		}

		protected void scrollText(int keyCode) {
			switch (keyCode) {

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// A page turns when it is 330 pixels wide and text remains. A press on a partial
				// page that is not the end does nothing.
				if (lineWidth >= 330 && textLength < textChars.length - textOffset) {
					textOffset += textLength;
					textLength = 0;
					break;
				}
				if (textOffset + textLength != textChars.length)
					break;
				switch (nextState & 0xf) {
				case 4:
					units[selectedUnit][12] = -1;
					textChars = null;
					nextState = 8965;
					beginTurn();
					break;

				case 5:
					units[selectedUnit][12] = -1;
					textChars = null;
					nextState = 8965;
					beginTurn();
					break;

				case 2:
					speakerHead = units[selectedUnit][7];
					textOffset = 0;
					textLength = 0;
					String s1 = names[units[selectedUnit][15]] + "\uFF1A" + getDialogueLine(dialogueIndex, 2);
					textChars = new char[s1.length()];
					s1.getChars(0, s1.length(), textChars, 0);
					nextState = 9987;
					break;

				case 1:
					speakerHead = enemyUnits[currentEnemy][7];
					textOffset = 0;
					textLength = 0;
					if (tauntTopic == enemyUnits[currentEnemy][13]) {
						// Success cuts column 1 to (column 1 / 5) * 4, at least 1, so 97 becomes
						// 76.
						enemyUnits[currentEnemy][1] = (enemyUnits[currentEnemy][1] / 5) * 4;
						if (enemyUnits[currentEnemy][1] <= 0)
							enemyUnits[currentEnemy][1] = 1;
						String s2 = names[enemyUnits[currentEnemy][15]] + ":"
								+ getDialogueLine(dialogueIndex, 1);
						textChars = new char[s2.length()];
						s2.getChars(0, s2.length(), textChars, 0);
						nextState = 9986;
					} else
					if (enemyUnits[currentEnemy][13] == 3) {
						String s3 = names[enemyUnits[currentEnemy][15]]
								+ "\uFF1A\u5927\u5BB6\u51FA\u6765\u6DF7\u53E3\u996D\u5403\uFF0C\u5927\u4FA0\u5C31\u4E0D\u8981\u4E3A\u96BE\u5C0F\u7684\u4E86\u3002";
						textChars = new char[s3.length()];
						s3.getChars(0, s3.length(), textChars, 0);
						nextState = 9989;
					} else
					if (enemyUnits[currentEnemy][13] == 4) {
						String s4 = names[enemyUnits[currentEnemy][15]]
								+ "\uFF1A\u54FC\uFF01\u60F3\u6CE1\u7F8E\u5973\u6211\uFF0C\u8FD8\u6562\u8BB2\u7C97\u8BDD\uFF1F";
						textChars = new char[s4.length()];
						s4.getChars(0, s4.length(), textChars, 0);
						nextState = 9989;
					} else {
						String s5 = names[enemyUnits[currentEnemy][15]] + "\uFF1A\u6218\u573A\u4E0A\u4F11\u8981\u80E1\u8A00\uFF01";
						textChars = new char[s5.length()];
						s5.getChars(0, s5.length(), textChars, 0);
						nextState = 9989;
					}
					break;

				case 3:
					speakerHead = 0;
					textOffset = 0;
					textLength = 0;
					String s6 = "\u54C7~~\uFF01" + names[enemyUnits[currentEnemy][15]]
							+ "\u773C\u524D\u4E00\u9ED1\uFF0C\u5927\u53EB\u5012\u5730\u3002\u751F\u547D\u53D7\u635F\u4E86";
					textChars = new char[s6.length()];
					s6.getChars(0, s6.length(), textChars, 0);
					nextState = 9988;
					break;
				}
				break;
			}
		}

		protected void scrollShortText(int keyCode) {
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// 0x13b is 315, the budget paint reveals up to in state 0x3000.
				if (lineWidth > 0x13b && textLength < textChars.length - textOffset) {
					textOffset += textLength;
					textLength = 0;
					break;
				}
				if (textOffset + textLength == textChars.length) {
					textOffset = 0;
					textLength = 0;
					textChars = null;
					nextState = 0x4001;
				}
				break;
			}
		}

		private void scrollWideText(int keyCode) {
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// 0x1ac is 428, the budget of the wide narration in state 0x3003.
				if (lineWidth >= 0x1ac && textLength < textChars.length - textOffset) {
					textOffset += textLength;
					textLength = 0;
					break;
				}
				if (textOffset + textLength == textChars.length) {
					textOffset = 0;
					textLength = 0;
					textChars = null;
					nextState = 0x4001;
				}
				break;
			}
		}

		protected void runScript() {
			int length = 0;
			int id = 0;
			byte level = 0;
			byte kind = 0;
			byte x = 0;
			byte y = 0;
			String s = "";
			// Reads a command byte and its operands, leaving scriptPos on the next command.
			// Unknown bytes are consumed and ignored.
			byte command = scriptData[scriptPos++];
			// 脚本中的空格字节 (32) 表示数值 0
			switch (command) {
			case CHAR_A:
			{
				if (names == null) {
					names = new String[25];
				}
				if (enemyUnits == null) {
					enemyUnits = new int[15][17];
				}
				if (units == null) {
					units = new int[20][18];
				}
				int exists = 0;
				// Operands of a: a type byte, then for type 2 an id digit, level, one skipped
				// byte, x and y; for types 0, 1 and 3 a one- or two-digit id, a UTF-8 name, level,
				// kind, x and y; for type 5 two skipped bytes, x and y.
				byte type = scriptData[scriptPos];
				if (type == 32) {
					type = 0;
				}
				// Type 3 is stored as type 0 with sideFlag 1, which makes addUnit deploy the ally
				// with full HP. Every other type sets sideFlag 2.
				if (type == 3) {
					type = 0;
					sideFlag = 1;
				} else {
					sideFlag = 2;
				}
				if (type == 2 || type == 0 || type == 1) {
					if (type == 2) {
						scriptPos++;
						id = scriptData[scriptPos] - 48;
						scriptPos++;
						level = scriptData[scriptPos];
						if (level == 32) {
							level = 0;
						}
						scriptPos += 2;
						x = scriptData[scriptPos];
						if (x == 32) {
							x = 0;
						}
						scriptPos++;
						y = scriptData[scriptPos];
						if (y == 32) {
							y = 0;
						}
						scriptPos++;
					} else if (type == 0 || type == 1) {
						scriptPos++;
						byte firstDigit = scriptData[scriptPos];
						scriptPos++;
						// 一位或两位的 ASCII 数字编号
						if (scriptData[scriptPos] > 0) {
							// A second byte above 0 is taken as the second digit, so bytes '1' and
							// '2' give id 12.
							id = 10 * (scriptData[scriptPos - 1] - 48) + (scriptData[scriptPos] - 48);
							scriptPos++;
						} else {
							id = firstDigit - 48;
						}
						// 名字为 UTF-8 编码的非 ASCII 字节
						while (scriptData[scriptPos] < 0) {
							length++;
							scriptPos++;
						}
						byte[] bytes = new byte[length];
						for (int k = 0; k < length; k++) {
							bytes[k] = scriptData[scriptPos - length + k];
						}
						try {
							if (bytes != null) {
								s = new String(bytes, 0, length, "UTF-8");
							}
						} catch (IOException e) {
							System.out.println("data error");
						}
						level = scriptData[scriptPos];
						if (level == 32) {
							level = 0;
						}
						scriptPos++;
						kind = scriptData[scriptPos];
						if (kind == 32) {
							kind = 0;
						}
						scriptPos++;
						x = scriptData[scriptPos];
						if (x == 32) {
							x = 0;
						}
						scriptPos++;
						y = scriptData[scriptPos];
						if (y == 32) {
							y = 0;
						}
						scriptPos++;
					}
					// Outside a new game, an ally whose id is already in one of the 20 rows is not
					// added again, so returning allies keep their stats.
					if (jumpTarget != SPECIAL_STAGE) {
						for (int k = 0; k < 20; k++) {
							if (type == 0 && id == units[k][7]) {
								exists = 1;
							}
						}
					}
					if (exists == 0) {
						addUnit(type, id, s, level, kind, x, y);
					}
				}
				if (type == 5) {
					scriptPos += 3;
					units[allyWriteIndex][10] = scriptData[scriptPos];
					scriptPos++;
					units[allyWriteIndex][11] = scriptData[scriptPos];
					allyWriteIndex++;
					scriptPos++;
				}
				cursorX = x;
				cursorY = y;
				// The camera puts the new unit's tile 64 pixels from the top-left, clamped to the
				// map edges, as clampCamera does.
				mapOffsetX = 64 - cursorX * 16;
				mapOffsetY = 64 - cursorY * 16;
				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
				if (mapOffsetY > 0) {
					mapOffsetY = 0;
				}
				if (mapOffsetX < 176 - mapWidth * 16) {
					mapOffsetX = 176 - mapWidth * 16;
				}
				if (mapOffsetY < 220 - mapHeight * 16) {
					mapOffsetY = 220 - mapHeight * 16;
				}
				break;
			}
			case CHAR_C:
				pageIndex = 0;
				cursorRow = 0;
				lineIndex = 0;
				// deployQuota is a signed byte, so a negative value lowers allyCount.
				deployQuota = scriptData[scriptPos++];
				// allyCount grows by the quota before anyone is chosen, and onDeployKey fills
				// those rows.
				allyCount += deployQuota;
				nextState = 0xd000;
				break;
			case CHAR_D:
			{
				// Every ally and enemy whose column 7 equals the id byte is removed. removeUnit
				// keeps the state at 0x4001 because the script is running.
				byte target = scriptData[scriptPos];
				scriptPos++;
				for (int k = 0; k < allyCount; k++) {
					if (target == units[k][7]) {
						removeUnit(k, 768);
					}
				}
				for (int k = 0; k < enemyCount; k++) {
					if (target == enemyUnits[k][7]) {
						removeUnit(k, 256);
					}
				}
				if (enemyCount == 0) {
					nextState = 0x4001;
				}
				break;
			}
			case CHAR_E:
				actionCount = 0;
				// A returnPos of 0 means the main stage script has ended, so the title returns.
				// Otherwise the sub-script ends and the saved script resumes on the free map
				// cursor.
				if (returnPos == 0) {
					jumpTarget = 1;
					names = null;
					scriptData = null;
					triggerTable = null;
					returnPos = 0;
					nextState = 0x1000;
					startMusicOne();
				} else {
					scriptData = savedScript;
					scriptPos = returnPos;
					savedScript = null;
					returnPos = 0;
					nextState = 8965;
				}
				break;
			case CHAR_F:
				// f starts the battle: sortUnits puts deployed allies first, two operand bytes are
				// skipped, the camera moves to the first ally, and the free cursor (0x2305)
				// appears.
				sortUnits();
				scriptPos += 2;
				cursorX = units[0][10];
				cursorY = units[0][11];
				mapOffsetX = 64 - cursorX * 16;
				mapOffsetY = 64 - cursorY * 16;
				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
				if (mapOffsetY > 0) {
					mapOffsetY = 0;
				}
				if (mapOffsetX < 176 - mapWidth * 16) {
					mapOffsetX = 176 - mapWidth * 16;
				}
				if (mapOffsetY < 220 - mapHeight * 16) {
					mapOffsetY = 220 - mapHeight * 16;
				}
				nextState = 8965;
				break;
			case CHAR_H:
			{
				// h operands are a skipped byte, the id, then four two-byte fields for columns 2,
				// 0, 3 and 1. Each field is written to every matching ally and enemy only when it
				// is above 0.
				byte target = scriptData[scriptPos + 1];
				if (target == 32) {
					target = 0;
				}
				scriptPos += 2;
				byte high = scriptData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				// Each field is two raw bytes read as high * 100 + low, e.g. 2 and 35 give 235. A
				// byte of 32 is rewritten to 0 in scriptData itself, so later reads of the script see
				// 0.
				int attack = high * 100 + scriptData[scriptPos + 1];
				scriptPos += 2;
				high = scriptData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				int mobility = high * 100 + scriptData[scriptPos + 1];
				scriptPos += 2;
				high = scriptData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				int defense = high * 100 + scriptData[scriptPos + 1];
				scriptPos += 2;
				high = scriptData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				int hp = high * 100 + scriptData[scriptPos + 1];
				scriptPos += 2;
				for (int k = 0; k < allyCount; k++) {
					if (target == units[k][7]) {
						if (attack > 0) {
							units[k][2] = attack;
						}
						if (mobility > 0) {
							units[k][0] = mobility;
						}
						if (defense > 0) {
							units[k][3] = defense;
						}
						if (hp > 0) {
							units[k][1] = hp;
						}
					}
				}
				for (int k = 0; k < enemyCount; k++) {
					if (target == enemyUnits[k][7]) {
						if (attack > 0) {
							enemyUnits[k][2] = attack;
						}
						if (mobility > 0) {
							enemyUnits[k][0] = mobility;
						}
						if (defense > 0) {
							enemyUnits[k][3] = defense;
						}
						if (hp > 0) {
							enemyUnits[k][1] = hp;
						}
					}
				}
				break;
			}
			case CHAR_L:
			{
				// l loads a map: the map byte selects '/' + id + '.map', or a space means no map
				// and a black screen. All enemies are removed, and with a map the fade-out
				// (0x3004) runs before the script continues.
				armyCount = 0;
				tileMap = null;
				byte mapId = scriptData[scriptPos];
				if (mapId == 32) {
					darkScreen = true;
				} else {
					darkScreen = false;
					chapter = mapId;
					loadMap(chapter);
				}
				scriptPos++;
				for (int k = enemyCount - 1; k >= 0; k--) {
					removeUnit(k, 256);
				}
				enemyCount = 0;
				if (mapId != 32) {
					nextState = 12292;
				}
				break;
			}
			case CHAR_M:
			{
				// m fills a trigger row: a slot byte, then columns 0 to 3 as single bytes, columns
				// 4 and 5 as two bytes each (high * 256 + low, so 1 and 44 give 300), and column 6
				// as one byte.
				if (triggerTable == null) {
					triggerTable = new int[20][8];
				}
				byte slot = scriptData[scriptPos];
				if (slot == 32) {
					slot = 0;
				}
				scriptPos++;
				for (int k = 0; k < 4; k++) {
					triggerTable[slot][k] = scriptData[scriptPos];
					if (triggerTable[slot][k] == 32) {
						triggerTable[slot][k] = 0;
					}
					scriptPos++;
				}
				if (scriptData[scriptPos] == 32) {
					scriptData[scriptPos] = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				triggerTable[slot][4] = scriptData[scriptPos] * 256 + scriptData[scriptPos + 1];
				scriptPos += 2;
				if (scriptData[scriptPos] == 32) {
					scriptData[scriptPos] = 0;
				}
				if (scriptData[scriptPos + 1] == 32) {
					scriptData[scriptPos + 1] = 0;
				}
				triggerTable[slot][5] = scriptData[scriptPos] * 256 + scriptData[scriptPos + 1];
				scriptPos += 2;
				triggerTable[slot][6] = scriptData[scriptPos];
				scriptPos++;
				// triggerCount grows even when a slot that is already filled is written again.
				triggerCount++;
				break;
			}
			case CHAR_R:
			{
				// r operands are a target id, a column and a row. Ids below 50 are units found by
				// column 7; 50 and up are armyRows[id - 50]. The walk runs in state 0x3002.
				byte target = scriptData[scriptPos];
				if (target == 32) {
					target = 0;
				}
				scriptPos++;
				byte colValue = scriptData[scriptPos];
				scriptPos++;
				byte rowValue = scriptData[scriptPos];
				scriptPos++;
				// 编号 50 以上表示非将领对象
				if (target < 50) {
					for (int k = 0; k < allyCount; k++) {
						if (target == units[k][7]) {
							moveMode = 0;
							selectedUnit = k;
							targetCol = colValue;
							targetRow = rowValue;
						}
					}
					for (int k = 0; k < enemyCount; k++) {
						if (target == enemyUnits[k][7]) {
							moveMode = 1;
							currentEnemy = k;
							targetCol = colValue;
							targetRow = rowValue;
							enemyIndex = k;
						}
					}
				} else {
					moveMode = 2;
					actorIndex = target - 50;
					targetCol = colValue;
					targetRow = rowValue;
				}
				nextState = 12290;
				break;
			}
			case CHAR_S:
			{
				// s operands are a head byte and a UTF-8 text that runs while bytes are negative,
				// as non-ASCII UTF-8 bytes are.
				textOffset = 0;
				textLength = 0;
				speakerHead = scriptData[scriptPos];
				if (speakerHead == 32) {
					speakerHead = 0;
				}
				scriptPos++;
				while (scriptData[scriptPos] < 0) {
					length++;
					scriptPos++;
				}
				byte[] bytes = new byte[length];
				for (int k = 0; k < length; k++) {
					bytes[k] = scriptData[scriptPos - length + k];
				}
				try {
					if (bytes != null) {
						s = new String(bytes, 0, length, "UTF-8");
					}
				} catch (IOException e) {
					System.out.println("data error");
				}
				textChars = new char[s.length()];
				s.getChars(0, s.length(), textChars, 0);
				nextState = 12288;
				if (speakerHead == 29) {
					nextState = 12291;
				}
				if (speakerHead == 30) {
					nextState = 12294;
				}
				break;
			}
			case CHAR_T:
				// t names the next stage, which 0x4002 loads on the next frame. scriptPos is not
				// advanced because the script is replaced.
				jumpTarget = scriptData[scriptPos];
				nextState = 16386;
				break;
			default:
				break;
			}
		}

		protected void addUnit(int type, int id, String name, int level, int kind, int x, int y) {
			// 分角色、妖军、兵种
			switch (type) {
			case 0:
				// Rows from allyCount to 8 move down one place to open row allyCount; row 9 is
				// overwritten by row 8.
				for (int i = 8; i >= allyCount; i--)
					System.arraycopy(units[i], 0, units[i + 1], 0, 18); // 数组拷贝
				// 己军正式开始出场
				units[allyCount][7] = id; // 名字
				units[allyCount][8] = level;
				units[allyCount][9] = kind;
				units[allyCount][5] = classStats[kind][5];
				units[allyCount][10] = x;
				units[allyCount][11] = y;
				units[allyCount][0] = classStats[kind][0];
				// Kind 0 at level 2 gets defense 100 + 10 = 110, a strength cap of 140 + 40 = 180
				// and attack 100 + 20 = 120. Kinds 9 and up gain 10 strength and 5 attack per
				// level instead of 20 and 10.
				units[allyCount][3] = classStats[kind][3] + level * 5;
				units[allyCount][4] = classStats[kind][4];
				units[allyCount][6] = 0;
				units[allyCount][12] = 1;
				// weakTopics is indexed by id - 1, so ids here must start at 1.
				units[allyCount][13] = weakTopics[id - 1];
				units[allyCount][15] = nameCount;
				units[allyCount][16] = 0;
				units[allyCount][17] = sideFlag;
				names[nameCount] = name;
				nameCount++;
				if (kind < 9) {
					units[allyCount][14] = classStats[kind][1] + level * 20; // 体力
					units[allyCount][2] = classStats[kind][2] + level * 10; // 攻击力
					if (sideFlag == 1 || jumpTarget == SPECIAL_STAGE) {
						units[allyCount][1] = classStats[kind][1] + level * 20; // 己军体力
						allyCount++;
					} else {
						// An ally with 0 strength is not counted in allyCount and waits for the
						// deploy screen. The next ally added shifts it down a row first, so
						// undeployed allies collect after the deployed ones.
						units[allyCount][1] = 0;
					}
				} else {
					units[allyCount][14] = classStats[kind][1] + level * 10;
					units[allyCount][2] = classStats[kind][2] + level * 5;
					if (sideFlag == 1 || jumpTarget == SPECIAL_STAGE) {
						units[allyCount][1] = classStats[kind][1] + level * 10;
						allyCount++;
					} else {
						units[allyCount][1] = 0;
					}
				}
				allyTotal++;
				break;
			case 1:
				enemyUnits[enemyCount][7] = id;
				enemyUnits[enemyCount][8] = level;
				enemyUnits[enemyCount][9] = kind;
				enemyUnits[enemyCount][5] = classStats[kind][5];
				enemyUnits[enemyCount][10] = x;
				enemyUnits[enemyCount][11] = y;
				enemyUnits[enemyCount][0] = classStats[kind][0];
				enemyUnits[enemyCount][3] = classStats[kind][3] + level * 5;
				enemyUnits[enemyCount][4] = classStats[kind][4];
				enemyUnits[enemyCount][6] = 0;
				enemyUnits[enemyCount][12] = 1;
				enemyUnits[enemyCount][13] = weakTopics[id - 1];
				names[nameCount] = name;
				enemyUnits[enemyCount][15] = nameCount;
				enemyUnits[enemyCount][16] = 0;
				nameCount++;
				if (kind < 9) {
					enemyUnits[enemyCount][1] = classStats[kind][1] + level * 20;
					enemyUnits[enemyCount][14] = classStats[kind][1] + level * 20;
					enemyUnits[enemyCount][2] = classStats[kind][2] + level * 10;
				} else {
					enemyUnits[enemyCount][1] = classStats[kind][1] + level * 10;
					enemyUnits[enemyCount][14] = classStats[kind][1] + level * 10;
					enemyUnits[enemyCount][2] = classStats[kind][2] + level * 5;
				}
				enemyCount++;
				break;
			case 2:
				// Type 2 positions are tiles, stored as pixels; type 3 positions are already
				// pixels.
				armyRows[armyCount][0] = id; // 预备部队ID
				armyRows[armyCount][1] = level;
				armyRows[armyCount][2] = 0;
				armyRows[armyCount][3] = 16 * x;
				armyRows[armyCount][4] = 16 * y;
				armyCount++;
				break;
			case 3:
				armyRows[armyCount][0] = id;
				armyRows[armyCount][1] = level;
				armyRows[armyCount][2] = 0;
				armyRows[armyCount][3] = x;
				armyRows[armyCount][4] = y;
				armyCount++;
				break;
			}
		}

		protected void levelUp() {
			// Class 0 does not level up and goes to the class choice screen (0x2309) instead.
			if (units[selectedUnit][9] != 0) {
				// Levels run from 0 to 2. Below 2 the unit gains a level; at 2 it moves to the
				// next class row at level 0, with larger gains.
				if (units[selectedUnit][8] < 2) {
					units[selectedUnit][8]++;
					units[selectedUnit][6] = 0;
					// Kinds up to 8 use the same split as addUnit's kind < 9.
					if (units[selectedUnit][9] <= 8) {

						units[selectedUnit][1] = units[selectedUnit][1] + 20;
						units[selectedUnit][14] = units[selectedUnit][14] + 20;
						units[selectedUnit][2] = units[selectedUnit][2] + 10;
						units[selectedUnit][3] = units[selectedUnit][3] + 5;
					} else {
						units[selectedUnit][1] = units[selectedUnit][1] + 10;
						units[selectedUnit][14] = units[selectedUnit][14] + 10;
						units[selectedUnit][2] = units[selectedUnit][2] + 5;
						units[selectedUnit][3] = units[selectedUnit][3] + 5;
					}
				} else {
					units[selectedUnit][8] = 0;
					units[selectedUnit][6] = 0;
					units[selectedUnit][9]++;
					if (units[selectedUnit][9] <= 8) {
						units[selectedUnit][1] = units[selectedUnit][1] + 30;
						units[selectedUnit][14] = units[selectedUnit][14] + 30;
						units[selectedUnit][2] = units[selectedUnit][2] + 10;
						units[selectedUnit][3] = units[selectedUnit][3] + 15;
						units[selectedUnit][0] = units[selectedUnit][0] + 5;
					} else {
						units[selectedUnit][1] = units[selectedUnit][1] + 40;
						units[selectedUnit][14] = units[selectedUnit][14] + 40;
						units[selectedUnit][0] = units[selectedUnit][0] + 5;
						units[selectedUnit][3] = units[selectedUnit][3] + 5;
					}
				}
				lastTime = currentTime;
				// 8976 is 0x2310, the rising arrow.
				nextState = 8976;
			} else {
				nextState = 8969;
			}

		}


		protected void drawClassChoice(Graphics g) {

			if (classChoiceImage == null) {
				try {

					classChoiceImage = Image.createImage("/upp.png");
				} catch (Exception e) {

				}
			}
			if (statusImage == null) {
				try {

					statusImage = Image.createImage("/sta.png");

				} catch (Exception e) {

				}
			}

			if (armsImage == null) {
				try {

					armsImage = Image.createImage("/arms.png");

				} catch (Exception e) {

					System.out.println("ARMS_IMG error");
				}
			}

			if (cursorImage == null) {
				try {
					cursorImage = Image.createImage("/cursor.png");
				} catch (Exception e) {

					System.out.println("CURSOR_IMG error");
				}
			}

			g.setColor(0xb8b8b8);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawRect(4, 4, 168, 200);
			g.setColor(0);
			g.fillRect(5, 5, 166, 198);
			g.drawImage(classChoiceImage, 0, 94, 0);

			drawClipped(g, armsImage, 39, 78, 0, 0, 16, 24);
			drawClipped(g, armsImage, 67, 78, 51, 0, 16, 24);
			drawClipped(g, armsImage, 92, 78, 17, 0, 16, 24);
			drawClipped(g, armsImage, 119, 78, 34, 0, 16, 24);

			for (int i = 0; i < 15; i++) {
				drawClipped(g, statusImage, statusSprites[i][0], statusSprites[i][1], statusSprites[i][2],
						statusSprites[i][3], statusSprites[i][4], statusSprites[i][5]);
			}
			g.setColor(0xffffff);
			for (int j = 0; j < 8; j++) {
				g.drawLine(cursorPoints[j][0], cursorPoints[j][1], cursorPoints[j][0], cursorPoints[j][1]);
			}
			g.setColor(0xffffff);
			g.drawLine(129, 135, 133, 131);
			g.drawLine(129, 154, 133, 150);
			g.drawLine(129, 171, 133, 167);

			switch (selectedSlot) {
				case 1 :
					drawClipped(g, cursorImage, 40, 65, 0, 0, 15, 8);
					break;
				case 5 :
					drawClipped(g, cursorImage, 68, 65, 0, 0, 15, 8);
					break;
				case 9 :
					drawClipped(g, cursorImage, 93, 65, 0, 0, 15, 8);
					break;
				case 13 :
					drawClipped(g, cursorImage, 119, 65, 0, 0, 15, 8);
					break;
			}

			// Each stat of the chosen class's row is drawn as three digits 5 pixels apart, so 157
			// gives 1, 5, 7. Values over 999 do not fit. The same digits are drawn at x 111 and at
			// x 138.
			int digit=classStats[selectedSlot][1] / 100;
			drawDigit(g, statusImage, 111, 131, digit);
			drawDigit(g, statusImage, 138, 131, digit);
			digit= classStats[selectedSlot][1] % 100 / 10;
			drawDigit(g, statusImage, 116, 131,
					digit);
			drawDigit(g, statusImage, 143, 131,
					digit);
			digit= classStats[selectedSlot][1] % 10;
			drawDigit(g, statusImage, 121, 131,
					digit);
			drawDigit(g, statusImage, 148, 131,
					digit);

			digit=classStats[selectedSlot][2] / 100;
			drawDigit(g, statusImage, 111, 150, digit);
			drawDigit(g, statusImage, 138, 150, digit);
			digit=classStats[selectedSlot][2] % 100 / 10;
			drawDigit(g, statusImage, 116, 150,
					digit);
			drawDigit(g, statusImage, 143, 150,
					digit);
			digit = classStats[selectedSlot][2] % 10;
			drawDigit(g, statusImage, 121, 150,
					digit);
			drawDigit(g, statusImage, 148, 150,
					digit);

			digit = classStats[selectedSlot][3] / 100;
			drawDigit(g, statusImage, 111, 167, digit);
			drawDigit(g, statusImage, 138, 167, digit);
			digit = classStats[selectedSlot][3] % 100 / 10;
			drawDigit(g, statusImage, 116, 167,
					digit);
			drawDigit(g, statusImage, 143, 167,
					digit);
			digit = classStats[selectedSlot][3] % 10;
			drawDigit(g, statusImage, 121, 167,
					digit);
			drawDigit(g, statusImage, 148, 167,
					digit);

			// Pips as in drawStatusPanel, here starting at x 100; column 5 of 3 draws 3 filled and
			// 3 empty.
			int x = 90;
			for (int j = 0; j < classStats[selectedSlot][5]; j++) {
				x = 100 + 10 * j;
				drawClipped(g, statusImage, x, 183, 80, 19, 11, 6);
			}
			for (int j = 0; j < 6 - classStats[selectedSlot][5]; j++) {
				drawClipped(g, statusImage, x + 10 * (j + 1), 183, 80, 26, 11, 6);
			}

			drawHead(g, 8, 9, activeUnit[7]);
			g.drawString(names[activeUnit[15]], 46, 16, 0);

		}

		protected void onClassChoiceKey(int key) {
			switch (key) {

				// Left from row 1 wraps to 13 and right from 13 wraps to 1, so only rows 1, 5, 9
				// and 13 can be reached.
				case -3 :
				case Canvas.KEY_NUM4 :
					if (selectedSlot >= 5) {
						selectedSlot -= 4;
					} else {
						selectedSlot = 13;
					}
					break;
				case -4 :
				case Canvas.KEY_NUM6 :
					if (selectedSlot < 13) {
						selectedSlot += 4;
					} else {
						selectedSlot = 1;
					}
					break;
				case KEY_SOFT_LEFT :
				case KEY_FIRE :
					// Switching class replaces column 9 and the class stats with the new row's
					// base values and clears experience; column 1 keeps its value.
					units[selectedUnit][9] = selectedSlot;
					units[selectedUnit][0] = classStats[selectedSlot][0];
					units[selectedUnit][2] = classStats[selectedSlot][2];
					units[selectedUnit][14] = classStats[selectedSlot][1];
					units[selectedUnit][4] = classStats[selectedSlot][4];
					units[selectedUnit][3] = classStats[selectedSlot][3];
					units[selectedUnit][5] = classStats[selectedSlot][5];
					units[selectedUnit][6] = 0;
					nextState = 8965;
					beginTurn();
					checkTriggers();
					break;
			}

		}

		protected boolean beginTurn() {
			boolean ended = false;
			int moveAllyCount = 0;
			// The cursor ends on the last ally that can still act.
			for (int i = 0; i < allyCount; i++) {
				if (units[i][12] == 1) {
					cursorX = units[i][10];
					cursorY = units[i][11];

					moveAllyCount++;
				}
			}
			// No ally can act: all are made able again, the round count grows, and enemies start
			// from row 0. Fire damage, if any, shows first (0x7000); otherwise the enemy phase
			// (0x2100) begins.
			if (moveAllyCount == 0) {
				for (int i = 0; i < allyCount; i++) {
					units[i][12] = 1;
				}

				roundCount++;
				currentEnemy = 0;

				ended = true;
				if (burnUnits()) {
					lastTime = currentTime;
					nextState = 28672;
				} else {
					nextState = 8448;
				}
			}
			return ended;
		}

		protected boolean endEnemyMove() {
			// Past the last enemy: every enemy becomes able again, the camera returns to the first
			// ally, and the free cursor comes back. Returns true while enemies remain to act.
			if (currentEnemy >= enemyCount) {
				for (int i = 0; i < enemyCount; i++) {
					enemyUnits[i][12] = 1;
				}
				currentEnemy = 0;
				cursorX = units[0][10];
				cursorY = units[0][11];
				mapOffsetX = 64 - cursorX * 16;
				mapOffsetY = 64 - cursorY * 16;

				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
				if (mapOffsetY > 0) {
					mapOffsetY = 0;
				}
				if (mapOffsetX < 176 - mapWidth * 16) {
					mapOffsetX = 176 - mapWidth * 16;
				}
				if (mapOffsetY < 220 - mapHeight * 16) {
					mapOffsetY = 220 - mapHeight * 16;
				}
				nextState = 8965;

				return false;
			}
			return true;
		}

		/**
		 * 条件触发
		 */
		protected void checkTriggers() {
			// No allies left opens the retry dialog, though a later row can still replace that
			// state.
			if (allyCount == 0) {
				nextState = 24576;
			}
			for (int i = 0; i < 20; i++) {
				// The trigger kind is in column 1: 0 a unit crosses a line, 2 no allies, 3 no
				// enemies, 4 a unit's strength at or below column 4, 5 the round count. Fired rows
				// are set to -1 and match no case.
				switch (triggerTable[i][1]) {
					case 0 :

						for (int j = 0; j < allyCount; j++) {
							if (units[j][7] == triggerTable[i][0]) {
								// Column 3 of 0 means a vertical line at x = column 2; otherwise
								// column 2 must be 0 and the line is y = column 3. Column 4 of 0
								// fires left of or above the line, and 1 on it or beyond.
								if (triggerTable[i][3] == 0) {
									if ((triggerTable[i][4] == 0
											&& units[j][10] < triggerTable[i][2])
											|| (triggerTable[i][4] == 1
													&& units[j][10] >= triggerTable[i][2])) {
										// Column 5 of 1 runs script column 6 as a sub-script,
										// saving the current one; otherwise column 6 becomes the
										// next stage.
										if (triggerTable[i][5] == 1) {
											savedScript = scriptData;
											returnPos = scriptPos;
											scriptData = null;
											scriptPos = 3;
											loadScript(triggerTable[i][6]);
											nextState = 16385;
										} else {
											jumpTarget = triggerTable[i][6];
											nextState = 16386;
										}
										for (int j1 = 0; j1 < 7; j1++) {
											triggerTable[i][j1] = -1;
										}
									}
								} else {
									if (triggerTable[i][2] == 0) {
										if ((triggerTable[i][4] == 0
												&& units[j][11] < triggerTable[i][3])
												|| (triggerTable[i][4] == 1
														&& units[j][11] >= triggerTable[i][3])) {
											if (triggerTable[i][5] == 1) {
												savedScript = scriptData;
												returnPos = scriptPos;
												scriptData = null;
												scriptPos = 3;
												loadScript(triggerTable[i][6]);
												nextState = 16385;
											} else {
												jumpTarget = triggerTable[i][6];
												nextState = 16386;
											}
											for (int j1 = 0; j1 < 7; j1++) {
												triggerTable[i][j1] = -1;
											}
										}
									}
								}
							}
						}

						for (int j = 0; j < enemyCount; j++) {
							if (enemyUnits[j][7] == triggerTable[i][0]) {
								if (triggerTable[i][3] == 0) {
									if ((triggerTable[i][4] == 0
											&& enemyUnits[j][10] < triggerTable[i][2])
											|| (triggerTable[i][4] == 1
													&& enemyUnits[j][10] >= triggerTable[i][2])) {
										if (triggerTable[i][5] == 1) {
											savedScript = scriptData;
											returnPos = scriptPos;
											scriptData = null;
											scriptPos = 3;
											loadScript(triggerTable[i][6]);
											nextState = 16385;
										} else {
											jumpTarget = triggerTable[i][6];
											nextState = 16386;
										}
										for (int j1 = 0; j1 < 7; j1++) {
											triggerTable[i][j1] = -1;
										}
									}
								} else {
									if (triggerTable[i][2] == 0) {
										if ((triggerTable[i][4] == 0
												&& enemyUnits[j][11] < triggerTable[i][3])
												|| (triggerTable[i][4] == 1
														&& enemyUnits[j][11] >= triggerTable[i][3])) {
											if (triggerTable[i][5] == 1) {
												savedScript = scriptData;
												returnPos = scriptPos;
												scriptData = null;
												scriptPos = 3;
												loadScript(triggerTable[i][6]);
												nextState = 16385;
											} else {
												jumpTarget = triggerTable[i][6];
												nextState = 16386;
											}
											for (int j1 = 0; j1 < 7; j1++) {
												triggerTable[i][j1] = -1;
											}
										}
									}
								}
							}
						}
						break;
					case 2 :
						// Kinds 2, 3 and 4 are not marked as fired, so they act again on every
						// check while the condition holds.
						if (allyCount == 0) {
							jumpTarget = triggerTable[i][6];
							nextState = 16386;
						}

						break;
					case 3 :
						if (enemyCount == 0) {
							jumpTarget = triggerTable[i][6];
							nextState = 16386;
						}
						break;
					case 4 :

						for (int j = 0; j < allyCount; j++) {
							if (units[j][7] == triggerTable[i][0] && units[j][1] <= triggerTable[i][4]) {
								if (triggerTable[i][5] == 1) {
									savedScript = scriptData;
									returnPos = scriptPos;
									scriptData = null;
									scriptPos = 3;
									loadScript(triggerTable[i][6]);
									nextState = 16385;
								} else {
									jumpTarget = triggerTable[i][6];
									nextState = 16386;
								}
							}
						}
						for (int j = 0; j < enemyCount; j++) {
							if (enemyUnits[j][7] == triggerTable[i][0] && enemyUnits[j][1] <= triggerTable[i][4]) {
								if (triggerTable[i][5] == 1) {
									savedScript = scriptData;
									returnPos = scriptPos;
									scriptData = null;
									scriptPos = 3;
									loadScript(triggerTable[i][6]);
									nextState = 16385;
								} else {
									jumpTarget = triggerTable[i][6];
									nextState = 16386;
								}
							}
						}

						break;
					case 5 :
						if (roundCount == triggerTable[i][4]) {
							if (triggerTable[i][5] == 1) {
								savedScript = scriptData;
								returnPos = scriptPos;
								scriptData = null;
								scriptPos = 3;
								loadScript(triggerTable[i][6]);
								nextState = 16385;
							} else {
								jumpTarget = triggerTable[i][6];
								nextState = 16386;
							}
							// Kind 5 clears all 8 columns, while kind 0 clears only the first 7.
							for (int j = 0; j < 8; j++) {
								triggerTable[i][j] = -1;
							}
						}
						break;

				}
			}

		}

		/**
		 * The stage ends once the unit's column 6 reaches column 6 of the row stored in its column
		 * 9. Otherwise the next turn check runs.
		 */
		// Gives a stage a fresh trigger table in which every row holds -1, the mark of a fired
		// row, so no row fires until the stage's m commands fill it.
		protected void clearTriggers() {
			triggerTable = new int[20][8];
			for (int i = 0; i < 20; i++) {
				for (int j = 0; j < 8; j++) {
					triggerTable[i][j] = -1;
				}
			}
		}

		protected boolean checkStageEnd() {
			// Class 0 needs 9 in column 6 and class 1 needs 11. 8973 is 0x230D, the level check.
			if (units[selectedUnit][6] >= classStats[units[selectedUnit][9]][6]) {
				nextState = 8973;

				return true;
			} else {
				beginTurn();
				checkTriggers();

				return false;
			}
		}

		protected boolean saveGame() {

			boolean result = true;

			RecordStore store = null;
			ByteArrayOutputStream out = null;
			DataOutputStream ds = null;
			try {

				store = RecordStore.openRecordStore("Ress", true);
				// Record layout, in write order: 20x18 ally ints, 15x17 enemy ints, nameCount and
				// then that many UTF names, jumpTarget, scriptPos, chapter, 20x8 trigger ints,
				// then allyCount, enemyCount, selectedUnit, roundCount, allyTotal. loadGame reads
				// in the same order, so any change here must be made there too.
				out = new ByteArrayOutputStream();
				ds = new DataOutputStream(out);
				/**
				 * save game information
				 */
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 18; j++) {
						ds.writeInt(units[i][j]);
					}
				}
				for (int i = 0; i < 15; i++) {
					for (int j = 0; j < 17; j++) {
						ds.writeInt(enemyUnits[i][j]);
					}
				}

				ds.writeInt(nameCount);
				for (int i = 0; i < nameCount; i++) {
					ds.writeUTF(names[i]);
				}
				ds.writeInt(jumpTarget);
				ds.writeInt(scriptPos);
				ds.writeInt(chapter);

				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 8; j++) {
						ds.writeInt(triggerTable[i][j]);
					}
				}

				ds.writeInt(allyCount);
				ds.writeInt(enemyCount);
				ds.writeInt(selectedUnit);
				ds.writeInt(roundCount);
				ds.writeInt(allyTotal);

				// 将信息写到内容数组
				byte[] gameData = out.toByteArray();
				// The store is deleted and made again so the save is always record 1, which
				// loadGame reads.
				store.closeRecordStore();
				RecordStore.deleteRecordStore("Ress");
				store = RecordStore.openRecordStore("Ress", true);
				// 把存档信息写入记录
				store.addRecord(gameData, 0, gameData.length);

				ds.close();
				out.close();
				store.closeRecordStore();

			} catch (RecordStoreFullException e) {
				result = false;

			} catch (Exception e) {
				result = false;
			}
			if (!result) {
				// A failed write can leave the store open, and an open store cannot be deleted by
				// the next save; closing a store that is already closed only throws here.
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
			store = null;
			out = null;
			return result;
		}

		protected boolean loadGame() {
			RecordStore store = null;
			ByteArrayInputStream in = null;
			DataInputStream ds = null;
			try {
				store = RecordStore.openRecordStore("Ress", true);
				// An empty store means nothing was saved yet.
				if (store.getNumRecords() == 0) {
					store.closeRecordStore();
					return false;
				}
				byte[] data = new byte[store.getRecordSize(1)];

				store.getRecord(1, data, 0);

				in = new ByteArrayInputStream(data);
				ds = new DataInputStream(in);
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 18; j++) {
						units[i][j] = ds.readInt();
					}
				}
				for (int i = 0; i < 15; i++) {
					for (int j = 0; j < 17; j++) {

						enemyUnits[i][j] = ds.readInt();
					}
				}
				nameCount = ds.readInt();

				if (names != null) {
					names = null;
				}
				names = new String[25];
				for (int i = 0; i < nameCount; i++) {
					names[i] = ds.readUTF();
				}
				jumpTarget = ds.readInt();
				scriptPos = ds.readInt();
				chapter = ds.readInt();

				/**
				 * load chapter map.
				 */
				loadMap(chapter);

				if (triggerTable != null) {

					triggerTable = null;
				}

				triggerTable = new int[20][8];
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 8; j++) {
						triggerTable[i][j] = ds.readInt();
					}
				}

				allyCount = ds.readInt();
				enemyCount = ds.readInt();
				selectedUnit = ds.readInt();
				roundCount = ds.readInt();
				allyTotal = ds.readInt();
				store.closeRecordStore();
				ds.close();
				in.close();

			} catch (Exception e) {
				// A record cut short or unreadable is a failed load too. The store is closed, so
				// that it can be deleted and saved again.
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
				return false;
			}

			/**
			 * initial
			 */
			cursorX = units[0][10];
			cursorY = units[0][11];

			return true;
		}

		protected void clampCamera() {
			// With cursorX 10 on a 20-tile map, 64 - 160 = -96, which lies between 0 and 176 - 320
			// = -144, so it stays.
			mapOffsetX = 64 - cursorX * 16;
			mapOffsetY = 64 - cursorY * 16;

			if (mapOffsetX > 0) {
				mapOffsetX = 0;
			}
			if (mapOffsetY > 0) {
				mapOffsetY = 0;
			}
			if (mapOffsetX < 176 - mapWidth * 16) {
				mapOffsetX = 176 - mapWidth * 16;
			}
			if (mapOffsetY < 220 - mapHeight * 16) {
				mapOffsetY = 220 - mapHeight * 16;
			}
		}

		protected void drawHelpText(Graphics g) {
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.setFont(font);

			// The whole text moves up by as much as 300 pixels.
			g.translate(0, scrollY);
			g.setColor(0xffffff);

			g.drawString("爆笑三国", 88 - font.getHeight() * 2, 5, 0);
			g.drawString("以搞笑诙谐的方式再现那", 0, font.getHeight() * 1 + 10, 0);
			g.drawString("个天下大乱的烽火年代，", 0, font.getHeight() * 2 + 11, 0);
			g.drawString("刘、关、张三人插科打混", 0, font.getHeight() * 3 + 12, 0);
			g.drawString("的创业历程。", 0, font.getHeight() * 4 + 13, 0);

			g.drawString("游戏帮助", 88 - font.getHeight() * 2, font.getHeight() * 7, 0);
			g.drawString("方向键控制上下左右，数", 0, font.getHeight() * 9, 0);
			g.drawString("字“5”键查目标属性。", 0, font.getHeight() * 10 + 1, 0);
			g.drawString("左软键,OK键调出菜单确", 0, font.getHeight() * 11 + 2, 0);
			g.drawString("定攻击目标。右软键取消,", 0, font.getHeight() * 12 + 3, 0);
			g.drawString("返回。光标在人物头上按", 0, font.getHeight() * 13 + 4, 0);
			g.drawString("左软键调出行动菜单。光", 0, font.getHeight() * 14 + 5, 0);
			g.drawString("标在地图上按左软键，调", 0, font.getHeight() * 15 + 6, 0);
			g.drawString("出系统菜单。战斗中按", 0, font.getHeight() * 16 + 7, 0);
			g.drawString("“*”键可控制音乐", 0, font.getHeight() * 17 + 8, 0);

			g.drawString("示例工作室", 88 - font.getHeight() * 2, font.getHeight() * 20, 0);
			g.drawString("www.studio.example", 0, font.getHeight() * 22, 0);
			g.drawString("service@studio.example", 0, font.getHeight() * 23, 0);

			g.drawString("客服电话", 88 - font.getHeight() * 2, font.getHeight() * 25, 0);
			g.drawString("000-00000000", 0, font.getHeight() * 26, 0);

		}

		protected void drawWrappedText(Graphics g, String contents, int x, int y) {
			int lineX = 0;
			g.setColor(0xffffff);
			g.setFont(font);
			char[] chars = new char[contents.length()];
			contents.getChars(0, contents.length(), chars, 0);

			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				lineX += font.charWidth(c);

				if (lineX >= 176) {
					y += font.getHeight();
					lineX = 0;
					x = 0;
				}
				g.drawChar(c, lineX, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		/**
		 * Up and down only set a direction in scrollDirection. updateScrolling does the moving until
		 * keyReleased. The star key toggles music and stores the choice.
		 */
		protected void onHelpKey(int keyCode) {
			switch (keyCode) {
				case -1 :
				case Canvas.KEY_NUM2 :
					scrolling = true;
					scrollDirection = -1;
					break;
				case -2 :
				case Canvas.KEY_NUM8 :
					scrolling = true;
					scrollDirection = -2;
					break;
				case KEY_SOFT_RIGHT :
					scrollY = 0;
					nextState = 4096;
					break;
				case Canvas.KEY_STAR :
					if (musicOn) {
						musicOn = false;
						stopMusicOne();
					} else {
						musicOn = true;
						startMusicOne();
					}
					saveMusicSetting();
					break;

			}
		}

		protected void updateScrolling() {
			if (!scrolling) {
				return;
			}
			if (scrollDirection == -1) {
				/**
				 * scroll up
				 */
				if (scrollY < 0) {
					// 5 pixels per loop pass, about 100 pixels a second, stopping at 0 and at
					// -300.
					scrollY = scrollY + 5;
				}
			}
			if (scrollDirection == -2) {
				/**
				 * scroll down
				 */
				if (scrollY > -300) {
					scrollY = scrollY - 5;
				}
			}

		}

		protected void keyReleased(int keyCode) {
			// Any released key stops help scrolling, whatever state is active.
			scrolling = false;
		}

		protected void drawUnitStats(Graphics g, int side, int idx) {

			if (statusImage == null) {
				try {

					statusImage = Image.createImage("/sta.png");

				} catch (Exception e) {

				}
			}
			switch (side) {
				case 256 :

					// Three digits of column 1, drawn a tile above the unit: 57 draws 0, 5 and 7.
					drawDigit(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] / 100);
					drawDigit(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX + 5,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] % 100 / 10);
					drawDigit(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX + 10,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] % 10);

					break;
				case 768 :

					drawDigit(g, statusImage, units[idx][10] * 16 + mapOffsetX, units[idx][11] * 16
							+ mapOffsetY - 16, units[idx][1] / 100);
					drawDigit(g, statusImage, units[idx][10] * 16 + mapOffsetX + 5, units[idx][11]
							* 16 + mapOffsetY - 16, units[idx][1] % 100 / 10);
					drawDigit(g, statusImage, units[idx][10] * 16 + mapOffsetX + 10, units[idx][11]
							* 16 + mapOffsetY - 16, units[idx][1] % 10);

					break;

			}

		}


        /**
         * 运行相应的音乐索引
         */
        protected void startMusicOne()
        {
            // Music plays only while musicOn is set. saveMusicSetting stores this same flag.
            if ( this.musicOn )
            {
                try
                {
                    if ( musicPlayer == null )
                    {
                        musicPlayer = Manager.createPlayer ( getClass ().getResourceAsStream ( "/mu1.mid" ), "audio/midi" );
                        // -1 loops the MIDI without end.
                        musicPlayer.setLoopCount ( -1 );
                        musicPlayer.realize ();
                        musicPlayer.prefetch ();
                        musicPlayer.start ();
                    }
                    else if ( musicPlayer.getState () == 300 )
                    {
                        musicPlayer.start ();
                    }
                }
                catch ( MediaException me )
                {}
                catch ( IOException me )
                {}
            }
        }
        
        /**
        * 停止相应的音乐索引所播放的音乐
        */
        protected void stopMusicOne()
        {
            if ( musicPlayer != null )
            {
                // close frees the player, and the next start creates a new one from the resource.
                musicPlayer.close ();
                musicPlayer = null;
            }
        }
        
        /**
         * 运行相应的音乐索引
         */
        protected void startMusicTwo()
        {
            if ( this.musicOn )
            {
                try
                {
                    if ( musicPlayer2 == null )
                    {
                        musicPlayer2 = Manager.createPlayer ( getClass ().getResourceAsStream ( "/mu2.mid" ),"audio/midi" );
                        musicPlayer2.setLoopCount ( -1 );
                        musicPlayer2.realize ();
                        musicPlayer2.prefetch ();
                        musicPlayer2.start ();
                    }
                    else if ( musicPlayer2.getState () == 300 )
                    {
                        musicPlayer2.start ();
                    }
                }
                catch ( MediaException me )
                {}
                catch ( IOException me )
                {}
            }
        }

        /**
         * 停止相应的音乐索引所播放的音乐
         */
        protected void stopMusicTwo()
        {
            if ( musicPlayer2 != null )
            {
                musicPlayer2.close ();
                musicPlayer2 = null;
            }
        }
        
        /**
         * 停止音频
         */
        protected void hideNotify()
        {
            // Leaving the screen closes both players. The title and battle screens start their
            // music again on their next frame if musicOn is set.
            stopMusicOne();
            stopMusicTwo();
        }

        protected void showNotify()
        {
        }

        /*---能力图片的处理 */
        protected void drawUnitCard ( Graphics g, int i )
        {
            if ( this.statusImage == null )
            {
                try
                {
                    this.statusImage = Image.createImage ( "/sta.png" );
                }
                catch ( Exception ex2 )
                {}
            }
            if ( this.armsImage == null )
            {
                try
                {
                    this.armsImage = Image.createImage ( "/arms.png" );
                }
                catch ( Exception e0 )
                {
                    System.out.println ( "ARMS_IMG error" );
                }
            }
            // The class group picks the sprite: 0 to 4 at x 0, 5 to 8 at 51, 9 to 12 at 17 and 13
            // to 16 at 34 of arms.png, as in drawUnits.
            switch ( this.units[i][9] )
            {
                case 0:
                {
                }
                case 1:
                {
                }
                case 2:
                {
                }
                case 3:
                {
                }
                case 4:
                {
                    drawClipped ( g, this.armsImage, 110, 40,  0, 0, 16, 24 );
                    break;
                }
                case 5:
                {
                }
                case 6:
                {
                }
                case 7:
                {
                }
                case 8:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 51, 0, 16, 24 );
                    break;
                }
                case 9:
                {
                }
                case 10:
                {
                }
                case 11:
                {
                }
                case 12:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 17, 0, 16, 24 );
                    break;
                }
                case 13:
                {
                }
                case 14:
                {
                }
                case 15:
                {
                }
                case 16:
                {
                    drawClipped ( g, this.armsImage, 110, 40, 34, 0, 16, 24 );
                    break;
                }
            }
            for ( int j = 0; j < this.spriteRects.length; ++j )
            {
                this.drawClipped ( g, this.statusImage, this.spriteRects[j][0], this.spriteRects[j][1], this.spriteRects[j][2], this.spriteRects[j][3], this.spriteRects[j][4], this.spriteRects[j][5] );
            }
            for ( int j = 0; j < this.points.length; ++j )
            {
                g.drawLine ( this.points[j][0], this.points[j][1], this.points[j][0], this.points[j][1] );
            }
            g.drawString ( this.classNames[ this.units[i][9] ], 100, 70, 0 );
            // Columns 14, 2 and 3 are shown as three digits each, and column 5 as a single digit.
            int j = this.units[i][14] / 100;
            drawDigit ( g, this.statusImage, 144, 93, j );
            j = this.units[i][14] % 100;
            int k = j / 10;
            drawDigit ( g, this.statusImage, 149, 93, k );
            j = j % 10;
            drawDigit ( g, this.statusImage, 154, 93, j );
            j = this.units[i][2] / 100;
            drawDigit ( g, this.statusImage, 144, 117, j );
            j = this.units[i][2] % 100;
            k = j / 10;
            drawDigit ( g, this.statusImage, 149, 117, k );
            j = j % 10;
            drawDigit ( g, this.statusImage, 154, 117, j );
            j = this.units[i][3] / 100;
            drawDigit ( g, this.statusImage, 144, 137, j );
            j = this.units[i][3] % 100;
            k = j / 10;
            drawDigit ( g, this.statusImage, 149, 137, k );
            j = j % 10;
            drawDigit ( g, this.statusImage, 154, 137, j );
            j = this.units[i][5];
            drawDigit ( g, this.statusImage, 144, 157, j );
        }

        /*---配置的处理 */
        protected void drawDeployScreen ( Graphics g )
        {
            if ( this.choiceImage == null )
            {
                try
                {
                    this.choiceImage = Image.createImage ( "/cho.png" );
                }
                catch ( Exception e )
                {}
            }
            if ( this.cursorImage == null )
            {
                try
                {
                    this.cursorImage = Image.createImage ( "/cur.png" );
                }
                catch ( Exception e )
                {}
            }
            if ( this.statusImage == null )
            {
                try
                {
                    this.statusImage = Image.createImage ( "/sta.png" );
                }
                catch ( Exception e )
                {}
            }
            g.setColor ( 0x000000 );
            g.fillRect ( 0, 0, 176, 220 );
            int i = 0;
            int[][] lines =
            {
                { 9, 34 }, { 75, 34 }, { 100, 34 }, { 9, 69 }, { 9, 104 }, { 9, 139 }, { 9, 174 }, { 75, 174 }, { 100, 174 }
            };
            int[][] points =
            {
                { 6, 36 }, { 6, 70 }, { 6, 104 }, { 6, 138 }, { 75, 36 }, { 75, 70 }, { 75, 104 }, { 75, 138 }, { 75, 140 }, { 166, 36 }, { 166, 70 }, { 166, 104 }, { 166, 138 }
            };
            int[][] words =
            {
                { 6, 34, 4, 4 }, { 79, 38, 4, 4 }, { 163, 34, 12, 4 }, { 159, 38, 12, 4 }, { 6, 171, 4, 11 }, { 79, 60, 4, 11 }, { 163, 171, 12, 11 }, { 159, 60, 12, 11 }
            };
            for ( i = 0; i < 9; ++i )
            {
                drawClipped ( g, choiceImage, lines[i][0], lines[i][1], 4, 0, 66, 3 );
            }
            for ( i = 0; i < 13; ++i )
            {
                drawClipped ( g, choiceImage, points[i][0], points[i][1], 0, 0, 3, 34 );
            }
            for ( i = 0; i < 8; ++i )
            {
                drawClipped ( g, choiceImage, words[i][0], words[i][1], words[i][2], words[i][3], 6, 6 );
            }
            g.setColor ( 0x0000FF );
            int j = 4;
            // Up to four allies from pageIndex; those already deployed (column 1 above 0) get a
            // blue box.
            if ( this.allyTotal < 4 )
            {
                j = this.allyTotal;
            }
            int k;
            for ( k = this.pageIndex; k < this.pageIndex + j; ++k )
            {
                this.drawHead ( g, 10, 38 + ( k - this.pageIndex ) * 35, this.units[k][7] );
                if ( this.units[k][1] > 0 )
                {
                    g.drawRect ( 9, 37 + ( k - this.pageIndex ) * 35, 66, 32 );
                }
            }
            g.setColor ( 0xFFFFFF );
            g.setFont ( this.font );
            for ( k = this.pageIndex; k < this.pageIndex + j; ++k )
            {
                g.drawString ( this.names[this.units[k][15]], 40, 48 + ( k - this.pageIndex ) * 36, 0 );
            }
            g.setColor ( 0xFFFFFF );
            g.drawRect ( 9, 37 + this.cursorRow * 35, 66, 32 );
            g.setColor ( 0xFFA800 );
            g.drawString ( "\u51fa\u573a\u6b66\u5c06", 65, 14, 0 );
            // Arrows show when more rows lie above or below the page. The up arrow is the cursor
            // sprite flipped upside down (transform 1 is Sprite.TRANS_MIRROR_ROT180).
            if ( this.pageIndex > 0 )
            {
                g.drawRegion ( this.cursorImage, 0, 0, 15, 8, 1, 83, 178, 0 );
            }
            if ( this.pageIndex + 4 < this.allyTotal )
            {
                this.drawClipped ( g, this.cursorImage, 83, 185, 0, 0, 15, 8 );
            }
            g.setColor ( 0xFFFFFF );
            g.drawLine ( 142, 189, 147, 185 );
            g.drawString ( "\u786e\u5b9a", 15, 183, 0 );
            this.drawDigit ( g, this.statusImage, 136, 185, this.deployedCount );
            this.drawDigit ( g, this.statusImage, 149, 185, this.deployQuota );
            this.drawUnitCard ( g, this.lineIndex );
        }

        /*---操作的处理 */
        protected void onDeployKey ( int key )
        {
            switch ( key )
            {
                case -1:
                case KEY_2:
                {
                    // Up moves the cursor within the page, then scrolls the page once the cursor
                    // is at row 0.
                    if ( this.cursorRow > 0 )
                    {
                        --this.cursorRow;
                        --this.lineIndex;
                        break;
                    }
                    if ( this.pageIndex <= 0 || this.cursorRow != 0 )
                    {
                        break;
                    }
                    --this.pageIndex;
                    --this.lineIndex;
                    break;
                }
                case -2:
                case KEY_8:
                {
                    // Down moves within four rows, then scrolls, and stops at the last ally.
                    if ( this.cursorRow < 3 && this.lineIndex < this.allyTotal - 1 )
                    {
                        ++this.cursorRow;
                        ++this.lineIndex;
                        break;
                    }
                    if ( this.lineIndex < this.allyTotal - 1 )
                    {
                        ++this.pageIndex;
                        ++this.lineIndex;
                        break;
                    }
                    break;
                }
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                {
                    // Deploy only while the deployQuota is not yet filled and the selected unit
                    // is not already deployed.
                    if ( this.deployedCount < this.deployQuota && this.units[this.lineIndex][1] <= 0 )
                    {
                        ++this.deployedCount;
                        this.units[this.lineIndex][1] = this.units[this.lineIndex][14];
                    }
                    // Once the quota is reached, deployed units are sorted to the front before the
                    // state changes. If deployQuota is 0, any confirm press gets here at once.
                    if ( this.deployedCount == this.deployQuota )
                    {
                        this.sortUnits ();
                        this.nextState = 16385;
                        break;
                    }
                    break;
                }
                case KEY_SOFT_RIGHT:
                {
                    // Right soft undeploys the ally under the cursor and frees its place in the
                    // quota.
                    if ( this.units[this.lineIndex][1] > 0 )
                    {
                        this.units[this.lineIndex][1] = 0;
                        --this.deployedCount;
                        break;
                    }
                    break;
                }
            }
        }

        /*---武将数组的排序处理 */
        protected void sortUnits()
        {
            int[] temp = new int[18];
            // Bubble sort of the first allyTotal rows by column 1, highest first, so deployed
            // allies come before those at 0; equal rows keep their order.
            for ( int i = 0; i < this.allyTotal; ++i )
            {
                for ( int j = 0; j < this.allyTotal - i - 1; ++j )
                {
                    if ( this.units[j][1] < this.units[j + 1][1] )
                    {
                        System.arraycopy ( this.units[j], 0, temp, 0, 18 );
                        System.arraycopy ( this.units[j + 1], 0, this.units[j], 0, 18 );
                        System.arraycopy ( temp, 0, this.units[j + 1], 0, 18 );
                    }
                }
            }
        }

        /*---火烧图片的绘制 */
        protected void drawFire ( Graphics g, int x, int y )
        {
            if ( this.fireImage == null )
            {
                try
                {
                    this.fireImage = Image.createImage ( "/fire.png" );
                }
                catch ( Exception e )
                {
                    System.out.println ( "FIRE_IMG error" );
                }
            }
            // blink chooses between the two 16x26 fire frames, drawn 10 pixels above the tile.
            switch ( this.blink )
            {
                case 0:
                {
                    drawClipped ( g, this.fireImage, x, y - 10, 0, 0, 16, 26 );
                    break;
                }
                case 1:
                {
                    drawClipped ( g, this.fireImage, x, y - 10, 17, 0, 16, 26 );
                    break;
                }
            }
        }

        /*---地图中敌我双方地形TILE图片的判断和处理 */
        protected boolean burnUnits()
        {
            this.actionCount = 0;
            if ( this.actionLog != null )
            {
                this.actionLog = null;
            }
            // One row per unit, so every burned unit fits in actionLog.
            this.actionLog = new int[this.allyCount + this.enemyCount][2];
            for (int i = 0; i < allyCount; i++)
            {
                // Exactly 50, not -50. Each burning unit loses 15 and never goes below 0.
                if ( this.tileMap[units[i][11]][units[i][10]] == 50 )
                {
                    units[i][1] = units[i][1] - 15;
                    if ( units[i][1] < 0 )
                    {
                        units[i][1] = 0;
                    }
                    this.actionLog[actionCount][0] = 768;
                    this.actionLog[actionCount][1] = i;
                    this.actionCount++;
                }
            }
            for (int i = 0; i < enemyCount; i++)
            {
                if ( this.tileMap[enemyUnits[i][11]][enemyUnits[i][10]] == 50 )
                {
                    enemyUnits[i][1] = enemyUnits[i][1] - 15;
                    if ( enemyUnits[i][1] < 0 )
                    {
                        enemyUnits[i][1] = 0;
                    }
                    this.actionLog[this.actionCount][0] = 256;
                    this.actionLog[this.actionCount][1] = i;
                    this.actionCount++;
                }
            }
            return this.actionCount != 0;
        }

        /*---兵力耗尽部队的移除 */
        protected boolean removeDefeatedUnit()
        {
            boolean removed = false;
	    // 3 means nothing found. 768 tags an ally and 256 an enemy, the same tags burnUnits
	    // writes into actionLog.
	    int side = 3;
	    int index = 0;
	    // Finds the last ally and then the last enemy at 0 or below. An enemy found wins over an
	    // ally, and only one unit is removed per call.
	    for (int i = 0; i < allyCount; i++)
            {
                if ( units[i][1] <= 0 )
                {
                    index = i;
                    side = 768;
                }
            }
            for (int i = 0; i < enemyCount; i++)
            {
                if ( enemyUnits[i][1] <= 0 )
                {
                    index = i;
                    side = 256;
                }
            }
            if ( side != 3 )
            {
                removeUnit ( index, side );
                removed = true;
            }
            return removed;
        }

        /*---部队存活判断 */
        protected void removeDeadUnits()
        {
            int nameIndex = 0;
            // The --i below rechecks the row that moved into place.
            for ( int i = 0; i < this.allyTotal; ++i )
            {
                if ( this.units[i][17] == 1 )
                {
                    nameIndex = this.units[i][15];
                    // Rows after i move down one place; the last copy moves row allyTotal into
                    // allyTotal - 1.
                    for ( int j = i; j < this.allyTotal; ++j )
                    {
                        System.arraycopy ( this.units[j + 1], 0, this.units[j], 0, 18 );
                    }
                    for ( int j = 0; j < this.allyTotal; ++j )
                    {
                        if ( this.units[j][15] > nameIndex )
                        {
                            --this.units[j][15];
                        }
                    }
                    for ( int j = 0; j < this.enemyCount; ++j )
                    {
                        if ( this.enemyUnits[j][15] > nameIndex )
                        {
                            --this.enemyUnits[j][15];
                        }
                    }
                    // Names above the removed one move down, matching the column 15 renumbering
                    // above.
                    for ( int j = nameIndex; j < this.nameCount - 1; ++j )
                    {
                        this.names[j] = this.names[j + 1];
                    }
                    --nameCount;
                    --allyTotal;
                    --i;
                }
            }
        }

        /*---音频设置的保存 */
        protected void saveMusicSetting()
        {
            RecordStore store = null;
            byte data[] = new byte[1];
            // One byte, 1 for on and 0 for off, kept in record 1.
            if ( this.musicOn )
            {
                data[0] = 1;
            }
            else
            {
                data[0] = 0;
            }
            try
            {
                store = RecordStore.openRecordStore ( "music",true );
                if ( store.getNumRecords () != 0 )
                {
                    store.setRecord ( 1,data, 0, data.length ) ;
                }
                else
                {
                    store.addRecord ( data, 0, data.length );
                }
                store.closeRecordStore ();
            }
            catch ( Exception ex )
            {}
            store = null;
        }

        /*---音频设置的读取 */
        protected boolean loadMusicSetting()
        {
            boolean on = false;
            RecordStore store = null;
            byte data[] = new byte[1];
            try
            {
                store = RecordStore.openRecordStore ( "music",true );
                // No record yet means music is on; any error leaves it off.
                if ( store.getNumRecords () == 0 )
                {
                    on = true;
                }
                else
                {
                    store.getRecord ( 1,data, 0 );
                    if ( data[0] == 1 )
                    {
                        on = true;
                    }
                    else
                    {
                        on = false;
                    }
                }
                store.closeRecordStore ();
            }
            catch ( Exception ex )
            {}
            return on;
        }
	}


}
