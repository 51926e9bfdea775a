import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	private Display display;
	private GameCanvas canvas = new GameCanvas(this, this);
	public static long lastTime = 0;
	public static long currentTime = 0;

	public static class GameCanvas extends Canvas implements Runnable {
		private static final byte KEY = 109;

		// 脚本
		private byte[] mapData;// 脚本内容
		private int scriptPos;// 脚本执行位置

		private byte[] savedScript;// 保存的脚本内容
		private int returnPos;// 返回时的脚本执行位置

		private int[][] itemTable2;
		private int itemCount;

		private int moveMode;
		private int jumpTarget;

		private boolean darkScreen;

		private Font font;
		private char[] textChars;
		private int textOffset;
		private int textLength;
		private int enemyHp;
		int damage;
		private int frameCounter;
		private int cursorX;
		private int cursorY;
		private Image tileImage;
		private Image archiveImage;
		private int enemyIndex;
		private int mapOffsetX;
		private int mapOffsetY;

		private byte width;
		private byte height;
		private byte[][] tileMap;// 地图格子数据
		private int chapter;
		private final int[][] itemTable;// 兵种的属性
		private int byteParam;// byteParam: 暂存byte型数据
		private int originRow;// originRow: 暂存行数据
		private int allyTotal;// allyTotal: 友方总数
		private int allyCount; // allyCount: 出场的友方单位数量
		private int selectedUnit;// selectedUnit: 当前选中/操作的单位索引
		private int currentTurn;// currentTurn: 当前行动的敌军索引
		private int actorIndex;
		private int[][] units;// 将领数据
		private int enemyCount;// 敌军人数
		private int[][] enemyUnits;// 敌军数据
		private int[][] armyRows;

		private int armyCount;// 部队的数量
		private int actionCount;
		private int[][] cachedRows;
		private int sideFlag;
		private int cmpTag;
		private static final int FLAG_SAVE = 0x0003;
		private String[] names;
		private int nameCount;
		private final int[] damageTable;
		private int delta;
		private int cursorRow;
		private int lineIndex;
		private int pageIndex;
		private int allyWriteIndex;
		private int nextState;
		private static final int CARD_COUNT = 0x000A;

		protected void scrollText(int keyCode) {
			Random random = new Random();
			switch (keyCode) {

			case -6: // '\0'
			case -5: // '\001'
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// A key press turns the page once the shown characters reach 330 pixels and text
				// remains. If the text is not yet fully revealed, the press does nothing. The
				// follow-up below runs only after the last character is shown.
				if (lineWidth >= 330 && textLength < textChars.length - textOffset) {
					textOffset += textLength;
					textLength = 0;
					break;
				}
				if (textOffset + textLength != textChars.length)
					break;
				// Only the low four bits of nextState pick the follow-up, so the states set here
				// chain across key presses. For example 9986 is 0x2702 and leads to case 2, 9987
				// is 0x2703 and leads to case 3, 9988 leads to case 4, and 9989 leads to case 5,
				// which ends the exchange.
				switch (nextState & 0xf) {
				case 4: // '\004'
					units[selectedUnit][12] = -1;
					textChars = null;
					nextState = 8965;
					beginTurn();
					break;

				case 5: // '\005'
					units[selectedUnit][12] = -1;
					textChars = null;
					nextState = 8965;
					beginTurn();
					break;

				case 2: // '\002'
					enemyHp = units[selectedUnit][7];
					textOffset = 0;
					textLength = 0;
					String s1 = names[units[selectedUnit][15]] + "\uFF1A" + getDialogueLine(damage, 2);
					textChars = new char[s1.length()];
					s1.getChars(0, s1.length(), textChars, 0);
					nextState = 9987;
					break;

				case 1: // '\001'
					enemyHp = enemyUnits[currentTurn][7];
					textOffset = 0;
					textLength = 0;
					if (cmpTag == enemyUnits[currentTurn][13]) {
						// Integer division runs before the multiply, so 23 becomes 4 * 4 = 16.
						// Values from 1 to 4 drop to 0 and are then raised to 1, so this step
						// alone never leaves the unit at 0.
						enemyUnits[currentTurn][1] = (enemyUnits[currentTurn][1] / 5) * 4;
						if (enemyUnits[currentTurn][1] <= 0)
							enemyUnits[currentTurn][1] = 1;
						String s2 = names[enemyUnits[currentTurn][15]] + ":"
								+ getDialogueLine(damage, 1);
						textChars = new char[s2.length()];
						s2.getChars(0, s2.length(), textChars, 0);
						nextState = 9986;
					} else
					if (enemyUnits[currentTurn][13] == 3) {
						String s3 = names[enemyUnits[currentTurn][15]]
								+ "\uFF1A\u5927\u5BB6\u51FA\u6765\u6DF7\u53E3\u996D\u5403\uFF0C\u5927\u4FA0\u5C31\u4E0D\u8981\u4E3A\u96BE\u5C0F\u7684\u4E86\u3002";
						textChars = new char[s3.length()];
						s3.getChars(0, s3.length(), textChars, 0);
						nextState = 9989;
					} else
					if (enemyUnits[currentTurn][13] == 4) {
						String s4 = names[enemyUnits[currentTurn][15]]
								+ "\uFF1A\u54FC\uFF01\u60F3\u6CE1\u7F8E\u5973\u6211\uFF0C\u8FD8\u6562\u8BB2\u7C97\u8BDD\uFF1F";
						textChars = new char[s4.length()];
						s4.getChars(0, s4.length(), textChars, 0);
						nextState = 9989;
					} else {
						String s5 = names[enemyUnits[currentTurn][15]] + "\uFF1A\u6218\u573A\u4E0A\u4F11\u8981\u80E1\u8A00\uFF01";
						textChars = new char[s5.length()];
						s5.getChars(0, s5.length(), textChars, 0);
						nextState = 9989;
					}
					break;

				case 3: // '\003'
					enemyHp = 0;
					textOffset = 0;
					textLength = 0;
					String s6 = "\u54C7~~\uFF01" + names[enemyUnits[currentTurn][15]]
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
			case -6: // '\0'
			case -5: // '\001'
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// The page threshold here is 315 pixels, and the width must exceed it rather than
				// reach it.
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
			case -6: // '\0'
			case -5: // '\001'
				int lineWidth = 0;
				for (int k = 0; k < textLength; k++) {
					char c = textChars[textOffset + k];
					lineWidth += font.charWidth(c);
				}

				// The page threshold here is 428 pixels.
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
			byte row = 0;
			byte col = 0;
			String s = "";
			// Each case consumes its own operands, so scriptPos ends on the next command byte.
			byte command = mapData[scriptPos++];
			// 脚本中的空格字节 (32) 表示数值 0
			switch (command) {
			case 0x61: // 'a'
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
				byte type = mapData[scriptPos];
				if (type == 32) {
					type = 0;
				}
				// Type 3 is stored as type 0 with sideFlag 1, which makes addEntry deploy the ally
				// with full HP. Every other type sets sideFlag 2.
				if (type == 3) {
					type = 0;
					sideFlag = 1;
				} else {
					sideFlag = 2;
				}
				if (type == 2 || type == 0 || type == 1) {
					if (type == 2) {
						// A type 2 id is a single ASCII digit. The byte after the level is
						// skipped.
						scriptPos++;
						id = mapData[scriptPos] - 48;
						scriptPos++;
						level = mapData[scriptPos];
						if (level == 32) {
							level = 0;
						}
						scriptPos += 2;
						row = mapData[scriptPos];
						if (row == 32) {
							row = 0;
						}
						scriptPos++;
						col = mapData[scriptPos];
						if (col == 32) {
							col = 0;
						}
						scriptPos++;
					} else if (type == 0 || type == 1) {
						scriptPos++;
						byte firstDigit = mapData[scriptPos];
						scriptPos++;
						// 一位或两位的 ASCII 数字编号
						if (mapData[scriptPos] > 0) {
							// Two ASCII digits, e.g. '1','2', give 10 * 1 + 2 = 12. A negative
							// next byte is the start of the name, so the id has one digit.
							id = 10 * (mapData[scriptPos - 1] - 48) + (mapData[scriptPos] - 48);
							scriptPos++;
						} else {
							id = firstDigit - 48;
						}
						// 名字为 UTF-8 编码的非 ASCII 字节
						while (mapData[scriptPos] < 0) {
							length++;
							scriptPos++;
						}
						byte[] bytes = new byte[length];
						for (int k = 0; k < length; k++) {
							bytes[k] = mapData[scriptPos - length + k];
						}
						try {
							if (bytes != null) {
								s = new String(bytes, 0, length, "UTF-8");
							}
						} catch (IOException e) {
							System.out.println("data error");
						}
						level = mapData[scriptPos];
						if (level == 32) {
							level = 0;
						}
						scriptPos++;
						kind = mapData[scriptPos];
						if (kind == 32) {
							kind = 0;
						}
						scriptPos++;
						row = mapData[scriptPos];
						if (row == 32) {
							row = 0;
						}
						scriptPos++;
						col = mapData[scriptPos];
						if (col == 32) {
							col = 0;
						}
						scriptPos++;
					}
					// Skips an ally type 0 entry whose id is already in units. Duplicates are
					// allowed only when jumpTarget is 10.
					if (jumpTarget != 10) {
						for (int k = 0; k < 20; k++) {
							if (type == 0 && id == units[k][7]) {
								exists = 1;
							}
						}
					}
					if (exists == 0) {
						addEntry(type, id, s, level, kind, row, col);
					}
				}
				// Type 5 sets the position of the next ally in allyWriteIndex order. row and col
				// stay 0, so the view below moves to the top-left corner.
				if (type == 5) {
					scriptPos += 3;
					units[allyWriteIndex][10] = mapData[scriptPos];
					scriptPos++;
					units[allyWriteIndex][11] = mapData[scriptPos];
					allyWriteIndex++;
					scriptPos++;
				}
				cursorX = row;
				cursorY = col;
				// Places the cursor 64 pixels (4 tiles) from the top-left and then clamps to the
				// 176x220 screen. For width 20 the lowest offset is 176 - 320 = -144, so cursor
				// column 15 (64 - 240 = -176) is clamped to -144. On a map narrower than the
				// screen the last clamp wins and the offset becomes positive.
				mapOffsetX = 64 - cursorX * 16;
				mapOffsetY = 64 - cursorY * 16;
				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
				if (mapOffsetY > 0) {
					mapOffsetY = 0;
				}
				if (mapOffsetX < 176 - width * 16) {
					mapOffsetX = 176 - width * 16;
				}
				if (mapOffsetY < 220 - height * 16) {
					mapOffsetY = 220 - height * 16;
				}
				break;
			}
			case 0x63: // 'c'
				pageIndex = 0;
				cursorRow = 0;
				lineIndex = 0;
				// delta is a signed byte, so a negative value lowers allyCount.
				delta = mapData[scriptPos++];
				allyCount += delta;
				nextState = 0xd000;
				break;
			case 0x64: // 'd'
			{
				byte target = mapData[scriptPos];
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
				// Removing the last enemy moves the game to state 0x4001.
				if (enemyCount == 0) {
					nextState = 0x4001;
				}
				break;
			}
			case 0x65: // 'e'
				actionCount = 0;
				// A returnPos of 0 means no saved script is waiting, so the script ends and its
				// data is released. Otherwise the saved script resumes where it left off.
				if (returnPos == 0) {
					jumpTarget = 1;
					names = null;
					mapData = null;
					itemTable2 = null;
					returnPos = 0;
					nextState = 0x1000;
					startMusicOne();
				} else {
					mapData = null;
					mapData = savedScript;
					scriptPos = returnPos;
					savedScript = null;
					returnPos = 0;
					nextState = 8965;
				}
				break;
			case 0x66: // 'f'
				deployUnits();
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
				if (mapOffsetX < 176 - width * 16) {
					mapOffsetX = 176 - width * 16;
				}
				if (mapOffsetY < 220 - height * 16) {
					mapOffsetY = 220 - height * 16;
				}
				nextState = 8965;
				break;
			case 0x68: // 'h'
			{
				byte target = mapData[scriptPos + 1];
				if (target == 32) {
					target = 0;
				}
				scriptPos += 2;
				byte high = mapData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				// Each field is two raw bytes read as high * 100 + low, e.g. 2 and 35 give 235. A
				// byte of 32 is rewritten to 0 in mapData itself, so later reads of the script see
				// 0.
				int attack = high * 100 + mapData[scriptPos + 1];
				scriptPos += 2;
				high = mapData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				int mobility = high * 100 + mapData[scriptPos + 1];
				scriptPos += 2;
				high = mapData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				int defense = high * 100 + mapData[scriptPos + 1];
				scriptPos += 2;
				high = mapData[scriptPos];
				if (high == 32) {
					high = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				int hp = high * 100 + mapData[scriptPos + 1];
				scriptPos++;
				// Only values above 0 overwrite a stat, so a 0 field keeps the current value.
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
			case 0x6c: // 'l'
			{
				armyCount = 0;
				tileMap = null;
				// Byte 32 darkens the screen without loading a map. Enemies are removed in both
				// cases, starting from the last index.
				byte mapId = mapData[scriptPos];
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
			case 0x6d: // 'm'
			{
				if (itemTable2 == null) {
					itemTable2 = new int[20][8];
				}
				byte slot = mapData[scriptPos];
				if (slot == 32) {
					slot = 0;
				}
				scriptPos++;
				for (int k = 0; k < 4; k++) {
					itemTable2[slot][k] = mapData[scriptPos];
					if (itemTable2[slot][k] == 32) {
						itemTable2[slot][k] = 0;
					}
					scriptPos++;
				}
				if (mapData[scriptPos] == 32) {
					mapData[scriptPos] = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				// Each 16-bit field is high * 256 + low, e.g. 1 and 44 give 300.
				itemTable2[slot][4] = mapData[scriptPos] * 256 + mapData[scriptPos + 1];
				scriptPos += 2;
				if (mapData[scriptPos] == 32) {
					mapData[scriptPos] = 0;
				}
				if (mapData[scriptPos + 1] == 32) {
					mapData[scriptPos + 1] = 0;
				}
				itemTable2[slot][5] = mapData[scriptPos] * 256 + mapData[scriptPos + 1];
				scriptPos += 2;
				itemTable2[slot][6] = mapData[scriptPos];
				scriptPos++;
				// itemCount grows even when a slot that is already filled is written again.
				itemCount++;
				break;
			}
			case 0x72: // 'r'
			{
				byte target = mapData[scriptPos];
				if (target == 32) {
					target = 0;
				}
				scriptPos++;
				byte byteValue = mapData[scriptPos];
				scriptPos++;
				byte rowValue = mapData[scriptPos];
				scriptPos++;
				// 编号 50 以上表示非将领对象
				if (target < 50) {
					// When several units match, the last match wins. An id present in both lists
					// ends up in enemy mode because that loop runs second.
					for (int k = 0; k < allyCount; k++) {
						if (target == units[k][7]) {
							moveMode = 0;
							selectedUnit = k;
							byteParam = byteValue;
							originRow = rowValue;
						}
					}
					for (int k = 0; k < enemyCount; k++) {
						if (target == enemyUnits[k][7]) {
							moveMode = 1;
							currentTurn = k;
							byteParam = byteValue;
							originRow = rowValue;
							enemyIndex = k;
						}
					}
				} else {
					moveMode = 2;
					// Targets from 50 upward address actors by target - 50, e.g. 53 gives 3.
					actorIndex = target - 50;
					byteParam = byteValue;
					originRow = rowValue;
				}
				nextState = 12290;
				break;
			}
			case 0x73: // 's'
			{
				textOffset = 0;
				textLength = 0;
				// The first byte selects the follow-up state. Codes 29 and 30 replace the default
				// 12288.
				enemyHp = mapData[scriptPos];
				if (enemyHp == 32) {
					enemyHp = 0;
				}
				scriptPos++;
				while (mapData[scriptPos] < 0) {
					length++;
					scriptPos++;
				}
				byte[] bytes = new byte[length];
				for (int k = 0; k < length; k++) {
					bytes[k] = mapData[scriptPos - length + k];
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
				if (enemyHp == 29) {
					nextState = 12291;
				}
				if (enemyHp == 30) {
					nextState = 12294;
				}
				break;
			}
			case 0x74: // 't'
				jumpTarget = mapData[scriptPos];
				nextState = 16386;
				break;
			default:
				break;
			}
		}

		protected void addEntry(int unitId, int name, String name2, int level, int kind, int row, int col) {
			// 分角色、妖军、兵种
			switch (unitId) {
			case 0: // '\0'
				// Opens a slot at allyCount by moving rows allyCount..8 down one place, all 18
				// fields each. Row 9 is overwritten, and rows above 9 are not moved.
				for (int i = 8; i >= allyCount; i--)
					System.arraycopy(units[i], 0, units[i + 1], 0, 18); // 数组拷贝
				// 己军正式开始出场
				units[allyCount][7] = name; // 名字
				units[allyCount][8] = level;
				units[allyCount][9] = kind;
				units[allyCount][5] = itemTable[kind][5];
				units[allyCount][10] = row;
				units[allyCount][11] = col;
				units[allyCount][0] = itemTable[kind][0];
				units[allyCount][3] = itemTable[kind][3] + level * 5;
				units[allyCount][4] = itemTable[kind][4];
				units[allyCount][6] = 0;
				units[allyCount][12] = 1;
				// damageTable is indexed by name - 1, so ids here must start at 1.
				units[allyCount][13] = damageTable[name - 1];
				units[allyCount][15] = nameCount;
				units[allyCount][16] = 0;
				units[allyCount][17] = sideFlag;
				names[nameCount] = name2;
				nameCount++;
				// Kinds below 9 gain 20 HP and 10 attack per level; the others gain 10 and 5. For
				// example, base HP 100 at level 3 gives 160 against 130. Defense gains 5 per level
				// in both cases, and [14] keeps the full value even when [1] starts at 0.
				if (kind < 9) {
					units[allyCount][14] = itemTable[kind][1] + level * 20; // 体力
					units[allyCount][2] = itemTable[kind][2] + level * 10; // 攻击力
					// A unit that is not deployed keeps [1] at 0 and does not raise allyCount. It
					// stays just past the deployed block, and the next type 0 entry shifts it
					// down.
					if (sideFlag == 1 || jumpTarget == 0x000a) {
						units[allyCount][1] = itemTable[kind][1] + level * 20; // 己军体力
						allyCount++;
					} else {
						units[allyCount][1] = 0;
					}
				} else {
					units[allyCount][14] = itemTable[kind][1] + level * 10;
					units[allyCount][2] = itemTable[kind][2] + level * 5;
					if (sideFlag == 1 || jumpTarget == 0x000a) {
						units[allyCount][1] = itemTable[kind][1] + level * 10;
						allyCount++;
					} else {
						units[allyCount][1] = 0;
					}
				}
				allyTotal++;
				break;
			case 1: // '\001'
				enemyUnits[enemyCount][7] = name;
				enemyUnits[enemyCount][8] = level;
				enemyUnits[enemyCount][9] = kind;
				enemyUnits[enemyCount][5] = itemTable[kind][5];
				enemyUnits[enemyCount][10] = row;
				enemyUnits[enemyCount][11] = col;
				enemyUnits[enemyCount][0] = itemTable[kind][0];
				enemyUnits[enemyCount][3] = itemTable[kind][3] + level * 5;
				enemyUnits[enemyCount][4] = itemTable[kind][4];
				enemyUnits[enemyCount][6] = 0;
				enemyUnits[enemyCount][12] = 1;
				enemyUnits[enemyCount][13] = damageTable[name - 1];
				names[nameCount] = name2;
				enemyUnits[enemyCount][15] = nameCount;
				enemyUnits[enemyCount][16] = 0;
				nameCount++;
				if (kind < 9) {
					enemyUnits[enemyCount][1] = itemTable[kind][1] + level * 20;
					enemyUnits[enemyCount][14] = itemTable[kind][1] + level * 20;
					enemyUnits[enemyCount][2] = itemTable[kind][2] + level * 10;
				} else {
					enemyUnits[enemyCount][1] = itemTable[kind][1] + level * 10;
					enemyUnits[enemyCount][14] = itemTable[kind][1] + level * 10;
					enemyUnits[enemyCount][2] = itemTable[kind][2] + level * 5;
				}
				enemyCount++;
				break;
			case 2: // '\002'
				armyRows[armyCount][0] = name; // 预备部队ID
				armyRows[armyCount][1] = level;
				armyRows[armyCount][2] = 0;
				armyRows[armyCount][3] = 16 * row;
				armyRows[armyCount][4] = 16 * col;
				armyCount++;
				break;
			case 3: // '\003'
				armyRows[armyCount][0] = name;
				armyRows[armyCount][1] = level;
				armyRows[armyCount][2] = 0;
				armyRows[armyCount][3] = row;
				armyRows[armyCount][4] = col;
				armyCount++;
				break;
			}
		}

		protected void advanceAnim() {
			// [8] counts 0 to 2 within a kind. Below 2 it steps up with small gains. At 2 it wraps
			// to 0 and [9] advances with larger gains. For example, kind 3 at count 2 becomes kind
			// 4 at 0 with HP +30, attack +10, defense +15 and mobility +5.
			if (units[selectedUnit][9] != 0) {
				if (units[selectedUnit][8] < 2) {
					units[selectedUnit][8]++;
					units[selectedUnit][6] = 0;
					// Kinds up to 8 use the same split as addEntry's kind < 9.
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
				// Records the time so the next state can measure elapsed time from this point.
				lastTime = currentTime;
				nextState = 8976;
			} else {
				// A unit whose kind is 0 is not advanced.
				nextState = 8969;
			}

		}

	}
}
