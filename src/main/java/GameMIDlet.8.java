import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class GameMIDlet extends MIDlet {
	private Display display;
	private GameCanvas canvas = new GameCanvas(this, this);
	public static long lastTime = 0L;

	public static class GameCanvas extends Canvas implements Runnable {
		private byte[] mapData;

		private byte[] savedScript;

		private int scriptPos;

		private int returnPos;

		private int[][] itemEffectTable;

		private int jumpTarget;

		private Font font;

		public final int canvasWidth;

		public int canvasHeight;

		int counter;

		private int moveCount;

		private boolean scrolling;

		private int scrollY;

		private int frameCounter;

		private int cursorX;

		private int cursorY;

		private Image cursorImage;

		private Image armsImage;

		private Image image;

		private Image archiveImage;

		private int[][] statusSprites;

		private int[][] cursorPoints;

		private int index;

		private Image statusImage;

		private int mapOffsetX;

		private int mapOffsetY;

		private byte mapWidth;

		private byte mapHeight;

		private int chapter;

		private final int[][] itemTable2;

		private int allyTotal;

		private int allyCount;

		private int selectedUnit;

		private int currentTurn;

		private int[] activeUnit;

		private int[][] units;

		private int enemyCount;

		private int[][] enemyUnits;

		private int[][] table;

		private static final int MUSIC_STOP = 1;

		private int selectedSlot;

		private String[] names;

		private int nameCount;

		private static final int MAX_LEVEL = 8;

		private boolean menuOpen;

		private int nextState;

		private static final int CARD_COUNT = 10;

		private static final int CARD_CHANGE_REMOVE = 1;

		private static final int STATE_EXIT = 49152;

		protected void drawScene(Graphics g) {

			// Images load on first paint. A failed load leaves the field null, and it is tried
			// again on the next paint.
			if (archiveImage == null) {
				try {

					archiveImage = Image.createImage("/upp.png");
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
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(0xffffff);
			g.drawRect(4, 4, 168, 200);
			g.setColor(0);
			g.fillRect(5, 5, 166, 198);
			g.drawImage(archiveImage, 0, 94, 0);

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

			// The cursor is drawn only for slots 1, 5, 9 and 13.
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

			// Each stat is drawn as three digits 5 pixels apart, so 157 gives 1, 5, 7. Values over
			// 999 do not fit. The same digits are drawn at x 111 and at x 138.
			int HP=itemTable2[selectedSlot][1] / 100;
			drawIndicator(g, statusImage, 111, 131, HP);
			drawIndicator(g, statusImage, 138, 131, HP);
			HP= activeUnit[1] % 100 / 10;
			drawIndicator(g, statusImage, 116, 131,
					HP);
			drawIndicator(g, statusImage, 143, 131,
					HP);
			HP= activeUnit[1] % 10;
			drawIndicator(g, statusImage, 121, 131,
					HP);
			drawIndicator(g, statusImage, 148, 131,
					HP);

			HP=itemTable2[selectedSlot][2] / 100;
			drawIndicator(g, statusImage, 111, 150, HP);
			drawIndicator(g, statusImage, 138, 150, HP);
			HP=activeUnit[2] % 100 / 10;
			drawIndicator(g, statusImage, 116, 150,
					HP);
			drawIndicator(g, statusImage, 143, 150,
					HP);
			HP = activeUnit[2] % 10;
			drawIndicator(g, statusImage, 121, 150,
					HP);
			drawIndicator(g, statusImage, 148, 150,
					HP);

			HP = itemTable2[selectedSlot][3] / 100;
			drawIndicator(g, statusImage, 111, 167, HP);
			drawIndicator(g, statusImage, 138, 167, HP);
			HP = activeUnit[3] % 100 / 10;
			drawIndicator(g, statusImage, 116, 167,
					HP);
			drawIndicator(g, statusImage, 143, 167,
					HP);
			HP = activeUnit[3] % 10;
			drawIndicator(g, statusImage, 121, 167,
					HP);
			drawIndicator(g, statusImage, 148, 167,
					HP);

			// Six pips in all. Column 5 of the row gives the filled pips, from x 100 in steps of
			// 10, and the empty pips follow the last filled one. With 4: filled at 100 to 130,
			// empty at 140 and 150.
			int x = 0;
			for (int j = 0; j < itemTable2[selectedSlot][5]; j++) {
				x = 100 + 10 * j;
				drawClipped(g, statusImage, x, 183, 80, 19, 11, 6);
			}
			for (int j = 0; j < 6 - itemTable2[selectedSlot][5]; j++) {
				drawClipped(g, statusImage, x + 10 * (j + 1), 183, 80, 26, 11, 6);
			}

			drawHead(g, 8, 9, activeUnit[7]);
			g.drawString(names[activeUnit[15]], 46, 16, 0);

		}

		protected void handleCommand(int cmd) {
			switch (cmd) {

				// Slots run 1, 5, 9, 13. Left from 1 wraps to 13 and right from 13 wraps to 1.
				// Each negative code does the same as the number key beside it.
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
				// Confirm copies the chosen row into the unit: columns 0, 2, 3, 4 and 5 to the
				// same columns, and column 1 to column 14. Column 9 keeps the slot so
				// checkStageEnd can look up that row's limit in column 6. Column 6 restarts at 0.
				case -6 :
				case -5 :
					units[selectedUnit][9] = selectedSlot;
					units[selectedUnit][0] = itemTable2[selectedSlot][0];
					units[selectedUnit][2] = itemTable2[selectedSlot][2];
					units[selectedUnit][14] = itemTable2[selectedSlot][1];
					units[selectedUnit][4] = itemTable2[selectedSlot][4];
					units[selectedUnit][3] = itemTable2[selectedSlot][3];
					units[selectedUnit][5] = itemTable2[selectedSlot][5];
					units[selectedUnit][6] = 0;
					nextState = 8965;
					beginTurn();
					checkTriggers();
					break;
			}

		}

		/**
		 * Column 12 == 1 marks an ally that has yet to act. While any remain, the cursor moves to
		 * the last such ally and false is returned. Once none remain, all are re-armed, the round
		 * counter advances and true is returned.
		 */
		protected boolean beginTurn() {
			boolean f = false;
			int moveAllyCount = 0;
			for (int i = 0; i < allyCount; i++) {
				if (units[i][12] == 1) {
					cursorX = units[i][10];
					cursorY = units[i][11];

					moveAllyCount++;
				}
			}
			if (moveAllyCount == 0) {
				for (int i = 0; i < allyCount; i++) {
					units[i][12] = 1;
				}

				moveCount++;
				currentTurn = 0;

				f = true;
				if (collectTargets()) {
					nextState = 28672;
				} else {
					nextState = 8448;
				}
			}
			return f;
		}

		/**
		 * Returns true while enemies are still to move. When all have moved, their column 12 flags
		 * are re-armed and the camera goes back to the first ally.
		 */
		protected boolean endEnemyMove() {
			if (currentTurn >= enemyCount) {
				for (int i = 0; i < enemyCount; i++) {
					enemyUnits[i][12] = 1;
				}
				currentTurn = 0;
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
			if (allyCount == 0) {
				nextState = 24576;
			}
			// Each of the 20 rows is one trigger: [0] a unit id matched against column 7, [1] the
			// kind, [2]/[3] an x or y bound, [4] a comparison mode or threshold, [5] 1 to run
			// script [6] in place, otherwise jump to [6]. Rows are scanned in order and a later
			// match overwrites nextState, so the last firing row wins, even over the 24576 set
			// above.
			for (int i = 0; i < 20; i++) {
				switch (itemEffectTable[i][1]) {
					// Kind 0: with [3]==0 the unit's x (column 10) is tested against [2],
					// otherwise with [2]==0 its y (column 11) against [3]. [4]==0 means below the
					// bound and 1 means at or past it. A row with both [2] and [3] non-zero never
					// fires.
					case 0 :

						for (int j = 0; j < allyCount; j++) {
							if (units[j][7] == itemEffectTable[i][0]) {
								if (itemEffectTable[i][3] == 0) {
									if ((itemEffectTable[i][4] == 0
											&& units[j][10] < itemEffectTable[i][2])
											|| (itemEffectTable[i][4] == 1
													&& units[j][10] >= itemEffectTable[i][2])) {
										// The current script and position are kept in
										// savedScript/returnPos, and the new script starts at
										// offset 3.
										if (itemEffectTable[i][5] == 1) {
											savedScript = mapData;
											returnPos = scriptPos;
											mapData = null;
											scriptPos = 3;
											loadScript(itemEffectTable[i][6]);
											nextState = 16385;
										} else {
											jumpTarget = itemEffectTable[i][6];
											nextState = 16386;
										}
										// A fired row is set to -1, which matches no kind, so it
										// fires once. Only columns 0 to 6 are cleared here.
										for (int j1 = 0; j1 < 7; j1++) {
											itemEffectTable[i][j1] = -1;
										}
									}
								} else {
									if (itemEffectTable[i][2] == 0) {
										if ((itemEffectTable[i][4] == 0
												&& units[j][11] < itemEffectTable[i][3])
												|| (itemEffectTable[i][4] == 1
														&& units[j][11] >= itemEffectTable[i][3])) {
											if (itemEffectTable[i][5] == 1) {
												savedScript = mapData;
												returnPos = scriptPos;
												mapData = null;
												scriptPos = 3;
												loadScript(itemEffectTable[i][6]);
												nextState = 16385;
											} else {
												jumpTarget = itemEffectTable[i][6];
												nextState = 16386;
											}
											for (int j1 = 0; j1 < 7; j1++) {
												itemEffectTable[i][j1] = -1;
											}
										}
									}
								}
							}
						}

						for (int j = 0; j < enemyCount; j++) {
							if (enemyUnits[j][7] == itemEffectTable[i][0]) {
								if (itemEffectTable[i][3] == 0) {
									if ((itemEffectTable[i][4] == 0
											&& enemyUnits[j][10] < itemEffectTable[i][2])
											|| (itemEffectTable[i][4] == 1
													&& enemyUnits[j][10] >= itemEffectTable[i][2])) {
										if (itemEffectTable[i][5] == 1) {
											savedScript = mapData;
											returnPos = scriptPos;
											mapData = null;
											scriptPos = 3;
											loadScript(itemEffectTable[i][6]);
											nextState = 16385;
										} else {
											jumpTarget = itemEffectTable[i][6];
											nextState = 16386;
										}
										for (int j1 = 0; j1 < 7; j1++) {
											itemEffectTable[i][j1] = -1;
										}
									}
								} else {
									if (itemEffectTable[i][2] == 0) {
										if ((itemEffectTable[i][4] == 0
												&& enemyUnits[j][11] < itemEffectTable[i][3])
												|| (itemEffectTable[i][4] == 1
														&& enemyUnits[j][11] >= itemEffectTable[i][3])) {
											if (itemEffectTable[i][5] == 1) {
												savedScript = mapData;
												returnPos = scriptPos;
												mapData = null;
												scriptPos = 3;
												loadScript(itemEffectTable[i][6]);
												nextState = 16385;
											} else {
												jumpTarget = itemEffectTable[i][6];
												nextState = 16386;
											}
											for (int j1 = 0; j1 < 7; j1++) {
												itemEffectTable[i][j1] = -1;
											}
										}
									}
								}
							}
						}
						break;
					// Kinds 2 and 3 jump once all allies or all enemies are gone. The row is not
					// cleared.
					case 2 :
						if (allyCount == 0) {
							jumpTarget = itemEffectTable[i][6];
							nextState = 16386;
						}

						break;
					case 3 :
						if (enemyCount == 0) {
							jumpTarget = itemEffectTable[i][6];
							nextState = 16386;
						}
						break;
					// Kind 4 fires when the unit's column 1 is at or below [4]. The row is not
					// cleared, so it fires again on every call while that holds.
					case 4 :

						for (int j = 0; j < allyCount; j++) {
							if (units[j][7] == itemEffectTable[i][0] && units[j][1] <= itemEffectTable[i][4]) {
								if (itemEffectTable[i][5] == 1) {
									savedScript = mapData;
									returnPos = scriptPos;
									mapData = null;
									scriptPos = 3;
									loadScript(itemEffectTable[i][6]);
									nextState = 16385;
								} else {
									jumpTarget = itemEffectTable[i][6];
									nextState = 16386;
								}
							}
						}
						for (int j = 0; j < enemyCount; j++) {
							if (enemyUnits[j][7] == itemEffectTable[i][0] && enemyUnits[j][1] <= itemEffectTable[i][4]) {
								if (itemEffectTable[i][5] == 1) {
									savedScript = mapData;
									returnPos = scriptPos;
									mapData = null;
									scriptPos = 3;
									loadScript(itemEffectTable[i][6]);
									nextState = 16385;
								} else {
									jumpTarget = itemEffectTable[i][6];
									nextState = 16386;
								}
							}
						}

						break;
					// Kind 5 fires when the round count equals [4].
					case 5 :
						if (moveCount == itemEffectTable[i][4]) {
							if (itemEffectTable[i][5] == 1) {
								savedScript = mapData;
								returnPos = scriptPos;
								mapData = null;
								scriptPos = 3;
								loadScript(itemEffectTable[i][6]);
								nextState = 16385;
							} else {
								jumpTarget = itemEffectTable[i][6];
								nextState = 16386;
							}
							for (int j = 0; j < 8; j++) {
								itemEffectTable[i][j] = -1;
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
		protected boolean checkStageEnd() {
			if (units[selectedUnit][6] >= itemTable2[units[selectedUnit][9]][6]) {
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
				// then allyCount, enemyCount, selectedUnit, moveCount, allyTotal. loadGame reads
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
						ds.writeInt(itemEffectTable[i][j]);
					}
				}

				ds.writeInt(allyCount);
				ds.writeInt(enemyCount);
				ds.writeInt(selectedUnit);
				ds.writeInt(moveCount);
				ds.writeInt(allyTotal);

				// 将信息写到内容数组
				byte[] gameData = out.toByteArray();
				// The store is dropped and recreated so the save is its only record and gets ID 1,
				// the ID loadGame reads.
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
				// An empty store means nothing was saved yet; this is the only path that returns
				// false.
				if (store.getNumRecords() == 0) {
					store.closeRecordStore();
					return false;
				}
				byte[] sa = new byte[store.getRecordSize(1)];

				store.getRecord(1, sa, 0);

				in = new ByteArrayInputStream(sa);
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
				// Room for 25 names; nameCount comes from the record.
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

				if (itemEffectTable != null) {

					itemEffectTable = null;
				}

				itemEffectTable = new int[20][8];
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 8; j++) {
						itemEffectTable[i][j] = ds.readInt();
					}
				}

				allyCount = ds.readInt();
				enemyCount = ds.readInt();
				selectedUnit = ds.readInt();
				moveCount = ds.readInt();
				allyTotal = ds.readInt();
				store.closeRecordStore();
				ds.close();
				in.close();

			} catch (Exception e) {

			}

			/**
			 * initial
			 */
			cursorX = units[0][10];
			cursorY = units[0][11];

			return true;
		}

		/**
		 * Tiles are 16 pixels. The cursor tile is put 64 pixels in from the top-left, then held
		 * inside the 176x220 screen. With mapWidth 20 and cursorX 15: 64-240 = -176, clamped to
		 * 176-320 = -144. The lower bound is applied last, so on a map narrower than 176 pixels
		 * the offset ends positive.
		 */
		protected void clampCamera() {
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
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(0xffffff);
			g.setFont(font);

			g.translate(0, scrollY);
			g.setColor(0xffffff);

			// 88 is half the 176-pixel width.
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

		/**
		 * Breaks at any character once the running width reaches 176, the screen width. Words are
		 * not kept whole.
		 */
		protected void drawWrappedText(Graphics g, String contents, int x, int y) {
			int x_r = 0;
			int y_r = 0;
			g.setColor(0xffffff);
			g.setFont(font);
			char[] mess = new char[contents.length()];
			contents.getChars(0, contents.length(), mess, 0);

			for (int i = 0; i < mess.length; i++) {
				char in_mess = mess[i];
				x_r += font.charWidth(in_mess);

				if (x_r >= 176) {
					y += font.getHeight();
					x_r = 0;
					x = 0;
				}
				g.drawChar(in_mess, x_r, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		/**
		 * Up and down only set a direction in frameCounter. updateScrolling does the moving until
		 * keyReleased. The star key toggles music and stores the choice.
		 */
		protected void handleKey(int keyCode) {
			switch (keyCode) {
				case -1 :
				case Canvas.KEY_NUM2 :
					scrolling = true;
					frameCounter = -1;
					break;
				case -2 :
				case Canvas.KEY_NUM8 :
					scrolling = true;
					frameCounter = -2;
					break;
				case -7 :
					scrollY = 0;
					nextState = 4096;
					break;
				case Canvas.KEY_STAR :
					if (menuOpen) {
						menuOpen = false;
						stopMusicOne();
					} else {
						menuOpen = true;
						startMusicOne();
					}
					saveMusicSetting();
					break;

			}
		}

		/**
		 * Moves the help text 5 pixels per call while a key is held. scrollY stays within 0 to
		 * -300.
		 */
		protected void updateScrolling() {
			if (!scrolling) {
				return;
			}
			if (frameCounter == -1) {
				/**
				 * scroll up
				 */
				if (scrollY < 0) {
					scrollY = scrollY + 5;
				}
			}
			if (frameCounter == -2) {
				/**
				 * scroll down
				 */
				if (scrollY > -300) {
					scrollY = scrollY - 5;
				}
			}

		}

		protected void keyReleased(int keyCode) {
			scrolling = false;
		}

		/**
		 * 256 shows an enemy and 768 an ally: three digits of column 1 above the unit's tile, 5
		 * pixels apart. Any other value draws nothing.
		 */
		protected void drawUnitStats(Graphics g, int isDrawCuror, int idx) {

			if (statusImage == null) {
				try {

					statusImage = Image.createImage("/sta.png");

				} catch (Exception e) {

				}
			}
			switch (isDrawCuror) {
				case 256 :

					drawIndicator(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] / 100);
					drawIndicator(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX + 5,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] % 100 / 10);
					drawIndicator(g, statusImage, enemyUnits[idx][10] * 16 + mapOffsetX + 10,
							enemyUnits[idx][11] * 16 + mapOffsetY - 16, enemyUnits[idx][1] % 10);

					break;
				case 768 :

					drawIndicator(g, statusImage, units[idx][10] * 16 + mapOffsetX, units[idx][11] * 16
							+ mapOffsetY - 16, units[idx][1] / 100);
					drawIndicator(g, statusImage, units[idx][10] * 16 + mapOffsetX + 5, units[idx][11]
							* 16 + mapOffsetY - 16, units[idx][1] % 100 / 10);
					drawIndicator(g, statusImage, units[idx][10] * 16 + mapOffsetX + 10, units[idx][11]
							* 16 + mapOffsetY - 16, units[idx][1] % 10);

					break;

			}

		}

	}

}
