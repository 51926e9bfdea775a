import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
	private Display display;
	private GameCanvas canvas = new GameCanvas( this, this );

	public static long lastTime = 0L;
	public static long currentTime = 0L;

	public static class GameCanvas extends Canvas implements Runnable
	{
		private static final byte DEFAULT_BYTE = 109;
		private byte[] mapData;
		private int scriptPos;
		private int[][] itemTable;
		private int itemCount;
		private int jumpTarget;
		private int[] offsets;
		private int[][] buttonPos;
		private int[][] cursorPos;
		private boolean yesSelected;
		private Font font;
		private char[] textChars;
		private int textOffset;
		private int textLength;
		private int enemyHp;
		int damage;
		private int moveCount;
		private int frameCounter;
		private int cursorX;
		private int cursorY;
		private Image tileImage;
		private Image menuImage;
		private Image glaveImage;
		private int counter;
		private int menuSelection;
		private static final int IDLE_STATE = 0;
		private int highlightRow;
		private Image titleBg;
		private Image tileSheet;
		int titleCursor;
		private int mapOffsetX;
		private int mapOffsetY;
		private byte mapWidth;
		private byte mapHeight;
		private int byteParam;
		private int originRow;
		private int allyCount;
		private int selectedUnit;
		private int currentTurn;
		private int[] activeUnit;
		/**
		 * One row per unit. Columns 10 and 11 are read as its tile x and y, 5 as its move range,
		 * and 9 as its row in skillTable. Column 12 must be 1 for the unit to be selected and is
		 * set to -1 once it has moved.
		 */
		private int[][] units;
		private int enemyCount;
		private int[][] enemyUnits;
		private static final int STATE_INIT = 0;
		private static final int CURSOR_ROW_1 = 1;
		private int cmpTag;
		private static final int FLAG_SAVE = 3;
		private String[] names;
		private int nameCount;
		private final int[][] attackRanges;
		private final int[][] skillTable;
		private int animStep;
		private int actionId;
		private boolean menuOpen;
		private int nextState;
		private static final int SUBSTATE_CHOOSE_MENU = 1;

		private final GameMIDlet midlet;

		// Draws the part of img that starts at (ox, oy) at (sx, sy), clipped to clipX x clipY.
		public void drawClipped(Graphics g, Image img, int sx, int sy, int ox, int oy, int clipX, int clipY)
		{
			// The caller's clip is saved here and restored after drawing, so later drawing isn't
			// confined to this rectangle.
			int prevClipX = g.getClipX();
			int prevClipY = g.getClipY();
			int prevClipWidth = g.getClipWidth();
			int prevClipHeight = g.getClipHeight();

			g.setClip(sx, sy, clipX, clipY);
			g.drawImage(img, sx - ox, sy - oy, Graphics.LEFT | Graphics.TOP);

			g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
		}

		// Draws one 4x5 glyph of the sprite row at y offset 19, chosen by variant.
		protected void drawIndicator(Graphics graphics, Image image, int x, int y, int variant)
		{
			// The clip is saved and restored around the 4x5 glyph for the same reason as in
			// drawClipped.
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipW = graphics.getClipWidth();
			int clipH = graphics.getClipHeight();

			graphics.setClip(x, y, 4, 5);
			switch (variant)
			{
			case 0:
				// Glyphs sit at these source x offsets in row 19; a variant outside 0–9 draws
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

		protected void drawMainMenu(Graphics graphics)
		{
			drawPanel(graphics, 20, 30, 35, 53);
			graphics.setColor(0xC786);

			switch (this.cmpTag)
			{
			// Highlight rows are 17 pixels apart and share their y with the labels; a cmpTag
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

		protected void onMainMenuKey(int key)
		{
			switch (key)
			{
			case -7:
				this.cmpTag = 0;
				nextState = 8964;
				break;
			case -6:
			case -5:
				// currentTurn must be a valid index into enemyUnits.
				this.enemyHp = this.enemyUnits[this.currentTurn][7];
				nextState = 8963;
				break;
			case -2:
			// Canvas.KEY_NUM8 equals the code of '8', since MIDP number key codes are the digit
			// characters' codes.
			case '8':
				// cmpTag wraps within 0 to 2, the three rows drawn by drawMainMenu.
				if (this.cmpTag < 2)
				{
					++this.cmpTag;
					break;
				}
				this.cmpTag = 0;
				break;
			case -1:
			case '2':
				if (this.cmpTag > 0)
				{
					--this.cmpTag;
					break;
				}
				this.cmpTag = 2;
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
			if (this.tileSheet == null)
			{
				try
				{
					this.tileSheet = Image.createImage("/ti.png");
				}
				catch (Exception e)
				{
					System.out.println("m_tiyle error");
				}
			}
			g.drawImage(this.titleBg, 0, 0, 0);

			switch (this.titleCursor)
			{
			case 0:
				// For example, this call draws the 36x13 region of the sheet that starts at
				// (36,13), placed at screen (75,137).
				drawClipped(g, this.tileSheet, 75, 137, 36, 13, 36, 13);
				break;
			case 1:
				drawClipped(g, this.tileSheet, 75, 137, 36, 0, 36, 13);
				break;
			case 2:
				drawClipped(g, this.tileSheet, 75, 137, 0, 13, 36, 13);
				break;
			case 3:
				drawClipped(g, this.tileSheet, 75, 137, 0, 0, 36, 13);
				break;
			default:
				break;
			}

			int xPos = 0;
			for (int i = 0; i < 28; i++)
			{
				xPos = this.offsets[i];
				// Entries at -50 or less are skipped. offsets needs at least 28 entries, and
				// drawHead is given a 1-based index.
				if (xPos > -50)
				{
					this.drawHead(g, xPos, 167, i + 1);
				}
			}
			for (int i = 0; i < 2; i++)
			{
				// buttonPos and cursorPos each need two rows of screen x and y.
				drawClipped(g, this.tileSheet, this.buttonPos[i][0], this.buttonPos[i][1], 0, 30, 39, 23);
			}
			for (int i = 0; i < 2; i++)
			{
				drawClipped(g, this.tileSheet, this.cursorPos[i][0], this.cursorPos[i][1], 39, 26, 51, 27);
			}
		}

		protected void onTitleKey(int key)
		{
			switch (key)
			{
			case -6:
			case -5:
				switch (this.titleCursor)
				{
				case 0:
					this.jumpTarget = 10;
					nextState = 16386;
					for (int i = 0; i < 20; i++)
					{
						// units must have at least 20 rows.
						this.units[i][7] = 0;
					}
					stopMusicOne();
					break;
				case 1:
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					this.moveCount = 0;
					this.nameCount = 0;
					this.names = null;
					this.allyCount = 0;
					this.enemyCount = 0;
					this.mapData = null;
					this.scriptPos = 3;
					this.itemCount = 0;
					this.itemTable = null;
					// Fields are cleared first so that data from a game in progress doesn't mix
					// with the loaded data. A failed load goes to state 40960.
					if (!loadGame())
					{
						nextState = 40960;
						break;
					}
					stopMusicOne();
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					nextState = 8975;
					break;
				case 2:
					nextState = 45056;
					break;
				case 3:
					stopMusicOne();
					// If quit throws MIDletStateChangeException, the exception is dropped and the
					// title screen stays up.
					try
					{
						this.midlet.quit();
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
				// titleCursor wraps within 0 to 3, the four entries drawn by drawTitleScreen.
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
				if (this.menuOpen)
				{
					this.menuOpen = false;
					stopMusicOne();
				}
				else
				{
					this.menuOpen = true;
					startMusicOne();
				}
				// The setting is saved after either toggle, on or off.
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
			case -6:
			case -5:
				if (this.yesSelected)
				{
					nextState = 16386;
					break;
				}
				startMusicOne();
				nextState = 4096;
				break;
			// Left and right both toggle, since there are only two choices.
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

		protected void onSubMenuKey(int key)
		{
			switch (key)
			{
			case -7:
				this.menuSelection = 0;
				// Cancelling puts the cursor back on the active unit's tile.
				this.cursorX = this.activeUnit[10];
				this.cursorY = this.activeUnit[11];
				nextState = 8965;
				break;
			case -6:
			case -5:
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
					this.advanceProgress(selectedUnit, 768);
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

		protected void onActionMenuKey(int key)
		{
			switch (key)
			{
			case -7:
				this.highlightRow = 1;
				this.menuSelection = 0;
				nextState = 8960;
				break;
			case -6:
			case -5:
				// highlightRow is 1-based. Column 0 of each skillTable row holds the skill count
				// and columns 1 onward hold action ids. It is reset to 1 so the list reopens at
				// the top.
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
				// Keeps highlightRow within 1 to the skill count in column 0.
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
			case -6:
			case -5:
			{
				boolean selected = false;
				this.counter = 0;

				for (int i = 0; i < allyCount; i++)
				{
					// There is no break, so if two selectable allies share the tile the last one
					// wins. byteParam and originRow keep the start tile, so a cancelled target
					// choice can put the unit back.
					if ((units[i][10] == cursorX) && (units[i][11] == cursorY)
							&& (units[i][12] == 1))
					{
						selectedUnit = i;
						activeUnit = units[i];
						this.byteParam = this.units[selectedUnit][10];
						this.originRow = this.units[selectedUnit][11];
						selected = true;
						nextState = 8960;
					}
				}
				if (!selected)
				{
					nextState = 8974;
				}
				break;
			}
			case '6':
			case -4:
				// The cursor is in tiles and the offsets are in pixels, 16 per tile. The cursor
				// moves freely until its screen x reaches 160. From there the map scrolls instead,
				// until mapOffsetX reaches 176 - 16 * mapWidth; with mapWidth 20 scrolling stops
				// at -144.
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
				// The vertical rule uses a 220-pixel height; with mapHeight 15 scrolling stops at
				// mapOffsetY -20.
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
				if (this.menuOpen)
				{
					this.menuOpen = false;
					stopMusicTwo();
				}
				else
				{
					this.menuOpen = true;
					startMusicTwo();
				}
				saveMusicSetting();
				break;
			case '5':
				// Show info for whichever unit is under the cursor
				for (int i = 0; i < allyCount; i++)
				{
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

		private void drawUnitMenu(Graphics g)
		{
			if (this.menuImage == null)
			{
				try
				{
					this.menuImage = Image.createImage("/menut.png");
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
			g.drawImage(this.menuImage, 10, 10, 0);

			// The pointer's y is 17 + 10 * counter; any other counter value draws no pointer.
			switch (this.counter)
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

		private void onBattleMenuKey(int key)
		{
			switch (key)
			{
			case -7:
				nextState = 8965;
				break;
			case -6:
			case -5:
				switch (this.counter)
				{
				case 0:
					// Ends the turn of every ally whose column 12 is still 1, then starts the next
					// turn.
					for (int i = 0; i < this.allyCount; i++)
					{
						if (this.units[i][12] == 1)
						{
							this.advanceProgress(i, 768);
						}
					}
					this.beginTurn();
					break;
				case 1:
					nextState = 8965;
					break;
				case 2:
					// A successful save returns to the map; a failed one goes to state 49152.
					if (this.saveGame())
					{
						nextState = 8965;
						break;
					}
					nextState = 49152;
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					break;
				case 3:
					if (!this.loadGame())
					{
						GameMIDlet.lastTime = GameMIDlet.currentTime;
						nextState = 8980;
						break;
					}
					GameMIDlet.lastTime = GameMIDlet.currentTime;
					nextState = 8975;
					break;
				case 4:
					// titleCursor is reset so the title screen reopens on its first entry, and the
					// map music is swapped for the title music.
					this.titleCursor = 0;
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
				// counter is clamped to 0–4, matching the five pointer positions drawn by
				// drawUnitMenu.
				if (this.counter != 4)
				{
					++this.counter;
				}
				break;
			case '2':
			case -1:
				if (this.counter != 0)
				{
					--this.counter;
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
			case -7:
				menuSelection = 0;
				cursorX = units[selectedUnit][10];
				cursorY = units[selectedUnit][11];
				nextState = 8960;
				break;
			case -6:
			case -5:
			{
				boolean enemyAdjacent = false;
				units[selectedUnit][10] = cursorX;
				units[selectedUnit][11] = cursorY;
				int[][] cells = getAdjacentCells(cursorX, cursorY, 1);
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
				// updateAfterMove are skipped here and the next state is the attack choice.
				units[selectedUnit][12] = -1;
				if (!enemyAdjacent)
				{
					beginTurn();
					updateAfterMove();
				}
				break;
			}
			case -4:
			case '6':
			{
				// A step is taken onto an empty, walkable tile within activeUnit[5] Manhattan
				// steps of the unit's start. Stepping back onto the unit's own tile is also
				// allowed, since getUnitTypeAt reports that tile as occupied. With the unit at
				// (3,4) and a range of 2, (5,4) is reachable but (6,4) is not.
				int newX = Math.abs((cursorX + 1) - activeUnit[10]);
				int moveCost = Math.abs(cursorY - activeUnit[11]);
				if (cursorX + 2 <= mapWidth)
				{
					if ((getUnitTypeAt(cursorX + 1, cursorY, 512) == 0)
							&& (this.isWalkable(cursorX + 1, cursorY))
							&& (newX + moveCost <= activeUnit[5])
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
				int newY = Math.abs((cursorX - 1) - activeUnit[10]);
				int moveCost = Math.abs(cursorY - activeUnit[11]);
				if (cursorX - 1 >= 0)
				{
					if ((getUnitTypeAt(cursorX - 1, cursorY, 512) == 0)
							&& (this.isWalkable(cursorX - 1, cursorY))
							&& (newY + moveCost <= activeUnit[5])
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
				int moveCost = Math.abs(cursorX - activeUnit[10]);
				int newX = Math.abs((cursorY + 1) - activeUnit[11]);
				if (cursorY + 1 <= mapHeight)
				{
					if ((getUnitTypeAt(cursorX, cursorY + 1, 512) == 0)
							&& (this.isWalkable(cursorX, cursorY + 1))
							&& (moveCost + newX <= activeUnit[5])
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
				int moveCost = Math.abs(cursorX - activeUnit[10]);
				int newX = Math.abs(cursorY - 1 - activeUnit[11]);
				if (cursorY - 1 > 0)
				{
					if ((getUnitTypeAt(cursorX, cursorY - 1, 512) == 0)
							&& (this.isWalkable(cursorX, cursorY - 1))
							&& (moveCost + newX <= this.activeUnit[5])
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
			Math.abs(this.cursorX - this.activeUnit[10]);
			Math.abs(this.cursorY - this.activeUnit[11]);
			Random rnd = new Random();
			switch (key)
			{
			case -7:
				menuSelection = 0;
				// Puts the unit back on its pre-move tile and sets column 12 to 1 again, so it can
				// be selected and moved anew.
				units[selectedUnit][10] = this.byteParam;
				units[selectedUnit][11] = this.originRow;
				this.units[selectedUnit][12] = 1;
				cursorX = units[selectedUnit][10];
				this.cursorY = units[selectedUnit][11];
				nextState = 8960;
				break;
			case -6:
			case -5:
				GameMIDlet.lastTime = GameMIDlet.currentTime;
				if ((this.actionId >= 7) && (this.actionId <= 12))
				{
					for (int i = 0; i < this.allyCount; i++)
					{
						if ((this.units[i][10] == this.cursorX) && (this.units[i][11] == this.cursorY))
						{
							castSpell(currentTurn, i, 768, 768, this.actionId);
							nextState = 8967;
						}
					}
					// Returns even when no ally is on the tile, so actions 7 to 12 never reach the
					// enemy loop.
					break;
				}
				if (this.actionId == 14)
				{
					resetUnit(this.selectedUnit, 768, this.actionId);
					nextState = 8967;
					break;
				}
				for (int i = 0; i < this.enemyCount; ++i)
				{
					if ((this.enemyUnits[i][10] == this.cursorX) && (this.enemyUnits[i][11] == this.cursorY))
					{
						if (this.actionId == 15)
						{
							this.currentTurn = i;
							this.enemyHp = units[selectedUnit][7];
							// Java's % keeps the sign of nextInt(), so the remainder is -3 to 3
							// and Math.abs turns it into 0 to 3. With cmpTag 2 the damage is 8 to
							// 11.
							damage = 4 * cmpTag + Math.abs(rnd.nextInt() % 4);

							this.textOffset = 0;
							this.textLength = 0;
							String text = new StringBuffer().append(names[enemyUnits[i][15]]).append(
									getDialogueLine(damage, 0)).toString();

							// The text is copied into a char array and textOffset and textLength
							// are zeroed, so the text drawing starts again at the first character.
							this.textChars = new char[text.length()];
							text.getChars(0, text.length(), this.textChars, 0);
							this.nextState = 9985;
							// This break leaves the enemy loop, so only the first enemy on the
							// tile is used.
							break;
						}
						// Column 9 picks the damage routine by group. Groups 0–4 and 5–8 differ
						// only in the last argument to applyBonusDamage. Group 9–12 always uses
						// applyFixedDamage, whatever actionId is.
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
							// With actionId 13, resetUnit runs and then castSpell runs as well,
							// since only actionId 22 breaks out before castSpell.
							if (this.actionId == 13)
							{
								resetUnit(this.selectedUnit, i, this.actionId);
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

						this.currentTurn = i;
						this.nextState = 8967;
						// Leaves the enemy loop after the first enemy on the cursor tile has been
						// acted on.
						break;
					}
				}
				break;
			case '6':
			case -4:
				// The cursor may only reach tiles whose Manhattan distance from the acting unit is
				// at most attackRanges[actionId][0]. With range 2 and the unit at (5,5), (6,6) is
				// reachable and (7,6) is not.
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
	}
}
