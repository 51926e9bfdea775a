/*
 * Calls GameCanvas rule methods directly on unit rows built by hand, on an open 8 x 8 map of tile
 * 1. Side codes are used throughout: 768 picks the ally table and 256 the enemy table for the
 * matching row index. The @Before board swaps in fresh unit, enemy, log and map arrays, so each
 * case starts from zeroed rows. The arrays stay shared with the canvas, so the rows written before
 * a call and the rows asserted after it are the game's own data. The cases cover damage formulas,
 * spell radius and healing caps, stepping past acted enemies, range cells, walkability, path
 * finding, removing units, levelling up, script parsing, stage loading and triggers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The rules the jobs rest on, on unit rows set up by hand on an open 8 x 8 map. */
public class RulesTest {
	@Rule
	public Game game = new Game();

	/**
	 * Live arrays handed to the canvas in board, so writes here are what the game reads.
	 */
	int[][] u = new int[20][18];
	int[][] e = new int[15][17];

	@Before
	public void board() {
		// title leaves the game on the title state, away from any stage, before its unit tables
		// are replaced.
		game.title();
		game.set("units", u);
		game.set("enemyUnits", e);
		game.set("actionLog", new int[8][2]);
		game.set("actionCount", 0);
		game.set("allyCount", 0);
		game.set("allyTotal", 0);
		game.set("enemyCount", 0);
		game.set("jumpTarget", 1);
		byte[][] map = new byte[8][8];
		for (byte[] row : map) {
			java.util.Arrays.fill(row, (byte) 1);
		}
		game.set("tileMap", map);
		game.set("mapWidth", (byte) 8);
		game.set("mapHeight", (byte) 8);
	}

	/** Fills power [0], strength [1], attack [2], defence [3], place [10]/[11], max [14]. */
	static void unit(int[] r, int x, int y, int power, int hp, int atk, int def, int max) {
		r[0] = power;
		r[1] = hp;
		r[2] = atk;
		r[3] = def;
		r[10] = x;
		r[11] = y;
		// [12] = 1 marks the unit ready.
		r[12] = 1;
		r[14] = max;
	}

	void counts(int allies, int enemies) {
		game.set("allyCount", allies);
		game.set("allyTotal", allies);
		game.set("enemyCount", enemies);
	}

	int[] log(int n) {
		return ((int[][]) game.get("actionLog"))[n];
	}

	@Test
	public void attackUnitScalesPowerByAttackOverDefenceBothWays() {
		unit(u[1], 1, 1, 20, 100, 130, 0, 100);
		unit(e[2], 2, 1, 0, 100, 0, 110, 100);
		unit(e[0], 5, 5, 30, 100, 100, 0, 100);
		unit(u[3], 5, 6, 0, 100, 0, 150, 100);
		counts(4, 3);

		// The attacker's power is scaled by attack minus defence. 20 + (130 - 110) × 20 / 100 =
		// 24, and 100 - 24 = 76. The second call, e[0] attacking u[3], gives 30 + (-50 × 30 / 100)
		// = 15, and 100 - 15 = 85.
		game.call("attackUnit", 1, 2, 768);
		assertEquals("20 + (130-110)*20/100", 76, e[2][1]);
		game.call("attackUnit", 0, 3, 256);
		assertEquals("30 + (100-150)*30/100", 85, u[3][1]);
		assertArrayEquals(new int[] {256, 2}, log(0));
		assertArrayEquals(new int[] {768, 3}, log(1));
		assertEquals(2, game.i("actionCount"));
	}

	@Test
	public void applyFixedDamageAddsHalfTheAttackAboveOrBelow100() {
		unit(u[0], 1, 1, 20, 100, 130, 0, 100);
		unit(e[0], 3, 1, 20, 100, 81, 0, 100);
		unit(u[1], 1, 2, 0, 100, 0, 0, 100);
		counts(2, 1);

		// Fixed damage adds half of (attack - 100): 20 + 30/2 = 35, and 100 - 35 = 65. For 81, 20
		// + (-19 / 2 = -9) = 11, and 100 - 11 = 89.
		game.call("applyFixedDamage", 0, 0, 768);
		assertEquals("20 + 30/2", 65, e[0][1]);
		game.call("applyFixedDamage", 0, 1, 256);
		assertEquals("20 - 19/2, truncated", 89, u[1][1]);
		assertArrayEquals(new int[] {768, 1}, log(1));
	}

	@Test
	public void applyBonusDamageAddsTenForSkill16AndTwentyForSkill17Only() {
		unit(u[0], 1, 1, 20, 100, 100, 100, 100);
		unit(e[0], 2, 1, 20, 100, 100, 100, 100);
		counts(1, 1);

		// With attack equal to defence the base is power 20. Skill 16 adds 10, taking 100 to 70.
		// Skill 17 adds 20, taking 70 to 30. Skill 15 changes nothing but still counts in
		// actionCount, which reaches 4.
		game.call("applyBonusDamage", 0, 0, 768, 16);
		assertEquals(70, e[0][1]);
		game.call("applyBonusDamage", 0, 0, 768, 17);
		assertEquals(30, e[0][1]);
		game.call("applyBonusDamage", 0, 0, 768, 15);
		assertEquals(30, e[0][1]);
		game.call("applyBonusDamage", 0, 0, 256, 17);
		assertEquals(60, u[0][1]);
		assertEquals(4, game.i("actionCount"));
	}

	@Test
	public void castSpellOnItsOwnSideHealsUpToTheMaximum() {
		unit(u[0], 1, 1, 20, 100, 0, 0, 100);
		unit(u[1], 4, 4, 0, 90, 0, 0, 100);
		unit(u[2], 4, 5, 0, 50, 0, 0, 100);
		unit(e[0], 6, 6, 20, 100, 0, 0, 100);
		unit(e[1], 6, 7, 0, 10, 0, 0, 100);
		counts(3, 2);

		// A skill-7 cast on the caster's own side heals 1.5 × power = 30. The caster is u[0]; u[1]
		// sits at (4,4) and u[2] at (4,5). 90 + 30 is capped at 100, and u[2], one tile away, is
		// not reached.
		game.call("castSpell", 0, 1, 768, 768, 7);
		assertEquals("90 + 30, capped", 100, u[1][1]);
		assertEquals("radius 0: neighbour untouched", 50, u[2][1]);
		game.call("castSpell", 0, 1, 256, 256, 7);
		assertEquals("10 + 1.5 * 20", 40, e[1][1]);
		e[1][1] = 90;
		game.call("castSpell", 0, 1, 256, 256, 7);
		assertEquals(100, e[1][1]);
	}

	@Test
	public void castSpellOnTheOtherSideHurtsEveryoneInItsRadiusUncapped() {
		unit(u[0], 1, 1, 20, 100, 0, 0, 100);
		unit(u[1], 5, 6, 0, 100, 0, 0, 100);
		unit(e[0], 6, 6, 20, 10, 0, 0, 100);
		unit(e[1], 6, 7, 0, 100, 0, 0, 100);
		unit(e[2], 7, 7, 0, 100, 0, 0, 100);
		counts(2, 3);

		// Skill 4 on the other side deals power × 1 to each enemy within distance 1 of (6,6). e[0]
		// drops to -10 with no floor, and e[1] to 80. e[2], two tiles away, and u[1], on the
		// caster's side, are not touched.
		game.call("castSpell", 0, 0, 768, 256, 4);
		assertEquals("fire attack: power x 1.00", -10, e[0][1]);
		assertEquals("distance 1 is inside the radius", 80, e[1][1]);
		assertEquals("distance 2 is outside", 100, e[2][1]);
		assertEquals("own side is spared", 100, u[1][1]);

		game.call("castSpell", 0, 1, 256, 768, 0);
		assertEquals("fireball: power x 1.5", 70, u[1][1]);
		// The count of 3 matches one log entry per unit hit: two from the first cast and one from
		// the second.
		assertEquals(3, game.i("actionCount"));
	}

	@Test
	public void stepUnitPassesOverEveryEnemyAlreadyMarkedAsActed() {
		unit(u[0], 3, 4, 0, 100, 0, 0, 100);
		unit(e[0], 1, 1, 20, 100, 100, 0, 100);
		unit(e[1], 3, 3, 20, 100, 100, 0, 100);
		e[0][12] = -1; // both stopped, as an area freeze leaves them
		e[1][12] = -1;
		counts(1, 2);
		game.set("currentEnemy", 0);

		// Starting at currentEnemy 0, both rows marked acted are passed in one call. The index
		// ends at enemyCount, 2, and u[0] is never attacked.
		game.call("stepUnit");
		assertEquals("the second stopped enemy does not strike", 100, u[0][1]);
		assertEquals("past the last enemy", 2, game.i("currentEnemy"));
	}

	@Test
	public void getRangeCellsListsEachCellWithinTheDistanceOnce() {
		// Each cell is {distance, x, y}. Manhattan radius 2 covers 1 + 4 + 8 = 13 distinct cells,
		// and radius 0 covers only the centre.
		int[][] cells = (int[][]) game.call("getRangeCells", 5, 5, 2);
		Set<String> seen = new HashSet<String>();
		for (int[] c : cells) {
			assertEquals(Math.abs(c[1] - 5) + Math.abs(c[2] - 5), c[0]);
			assertTrue(c[0] <= 2);
			seen.add(c[1] + "," + c[2]);
		}
		assertEquals(13, seen.size());
		assertTrue(seen.contains("5,3") && seen.contains("7,5") && seen.contains("6,6") && seen.contains("5,5"));
		assertEquals(1, ((int[][]) game.call("getRangeCells", 0, 0, 0)).length);
	}

	@Test
	public void isWalkableNeedsAPositiveTileInsideTheMap() {
		// Rows are y and columns are x, so (1,0) reads map[0][1].
		byte[][] map = {{1, 0, -5}, {126, 50, 1}};
		game.set("tileMap", map);
		game.set("mapWidth", (byte) 3);
		game.set("mapHeight", (byte) 2);

		assertTrue(walkable(0, 0));
		assertTrue(walkable(1, 1));
		assertFalse("tile 0", walkable(1, 0));
		assertFalse("negative tile", walkable(2, 0));
		assertFalse("tile 126", walkable(0, 1));
		// Checking tile 126 also writes 0 into that map cell.
		assertEquals("126 is cleared to 0", 0, map[1][0]);
		assertFalse(walkable(-1, 0));
		assertFalse(walkable(3, 0));
		assertFalse(walkable(0, 2));
	}

	boolean walkable(int x, int y) {
		return (Boolean) game.call("isWalkable", x, y);
	}

	@Test
	public void findPathReachesTheTargetBelowItsLimitAndNeverDetours() {
		// From (2,2) to (4,2) with limit 3, the route lists {3,2} and {4,2}, then a {0,0} row.
		// With limit 2 the same two steps return null.
		int[][] route = (int[][]) game.call("findPath", 2, 2, 4, 2, 3);
		assertArrayEquals(new int[][] {{3, 2}, {4, 2}, {0, 0}}, route);
		assertNull("2 steps need a limit above 2", game.call("findPath", 2, 2, 4, 2, 2));

		unit(e[0], 3, 2, 0, 1, 0, 0, 1);
		e[0][7] = 9;
		counts(0, 1);
		// An enemy row on (3,2) blocks the only straight route, and findPath returns null instead
		// of going around.
		assertNull("an enemy in the way", game.call("findPath", 2, 2, 4, 2, 3));

		byte[][] map = (byte[][]) game.get("tileMap");
		// map[y][x]: tile (3,2) becomes 0, which is not walkable.
		map[2][3] = 0;
		counts(0, 0);
		assertNull("a wall in the way", game.call("findPath", 2, 2, 4, 2, 3));
	}

	@Test
	public void removeUnitKeepsNamesAndIdsTogether() {
		game.set("names", new String[] {"A", "E0", "B", "E1", "E2", null, null, null});
		game.set("nameCount", 5);
		// Rows alternate sides in name order. Each row has [15] pointing at its own name and id
		// [7] = 10 plus its place in that order.
		int[][] rows = {u[0], e[0], u[1], e[1], e[2]};
		for (int n = 0; n < rows.length; n++) {
			rows[n][7] = 10 + n;
			rows[n][15] = n;
			rows[n][12] = 1;
		}
		counts(2, 3);

		// Removing enemy 0 (E0) sets the message and the removal state 0x2C00. It drops E0 from
		// names, so nameCount goes from 5 to 4. The later enemy rows move up one place, and every
		// row's [15] is re-pointed so names and ids still match.
		game.call("removeUnit", 0, 256);
		assertEquals("E0退出战斗", game.get("message"));
		assertEquals(0x2C00, game.state());
		assertEquals(2, game.i("enemyCount"));
		assertEquals(4, game.i("nameCount"));
		assertName("E1", 13, e[0]);
		assertName("E2", 14, e[1]);
		assertName("A", 10, u[0]);
		assertName("B", 12, u[1]);

		// Removing ally 0 moves its row behind the remaining ally with [12] = 0 instead of
		// clearing it. allyCount falls to 1.
		game.call("removeUnit", 0, 768);
		assertEquals("A退出战斗", game.get("message"));
		assertEquals(1, game.i("allyCount"));
		assertName("B", 12, u[0]);
		assertName("A", 10, u[1]);
		assertEquals("marked out", 0, u[1][12]);
	}

	void assertName(String name, int id, int[] row) {
		assertEquals(id, row[7]);
		assertEquals(name, game.names()[row[15]]);
	}

	@Test
	public void checkStageEndLevelsUpOnlyOnceExperienceReachesTheClassLimit() {
		// Empties the trigger table, so checkStageEnd can act only on the level-up rule.
		game.call("clearTriggers");
		unit(u[0], 1, 1, 20, 100, 100, 100, 100);
		u[0][9] = 1;
		u[0][6] = 10;
		unit(u[1], 2, 2, 20, 100, 100, 100, 100);
		counts(2, 0);
		game.set("selectedUnit", 0);
		game.set("nextState", 0x2305);

		// u[0] has class 1. At experience 10 nothing happens and the state stays 0x2305. At 11 the
		// call returns true and sets state 0x230D.
		assertEquals(false, game.call("checkStageEnd"));
		assertEquals(0x2305, game.state());
		u[0][6] = 11;
		assertEquals(true, game.call("checkStageEnd"));
		assertEquals(0x230D, game.state());
	}

	@Test
	public void runScriptSkipsAnUnknownCommandByte() {
		// Reading starts at index 3. 'x' is not a command, so only its byte is passed over and the
		// state stays 0x4001. The next call reads 't' 7, which sets jumpTarget 7 and state 0x4002.
		game.set("scriptData", new byte[] {0, 0, 0, 'x', 't', 7});
		game.set("scriptPos", 3);
		game.set("nextState", 0x4001);

		game.call("runScript");
		assertEquals(4, game.i("scriptPos"));
		assertEquals(0x4001, game.state());
		game.call("runScript");
		assertEquals(7, game.i("jumpTarget"));
		assertEquals(0x4002, game.state());
	}

	@Test
	public void runScriptReadsTheCommandRightAfterTheStrengthPairOfH() {
		unit(e[0], 9, 4, 20, 150, 100, 100, 160);
		e[0][7] = 10;
		counts(0, 1);
		// BOM, h: skipped byte, id 10, attack 1|20, power 0|0, defence 1|10, strength 1|50; then t 7
		game.set("scriptData", new byte[] {-17, -69, -65, 'h', 32, 10, 1, 20, 32, 32, 1, 10, 1, 50, 't', 7});
		// Starts right after the three byte-order-mark bytes.
		game.set("scriptPos", 3);

		// One call handles h for the enemy with id 10. The second call must find 't' straight
		// after h's last pair, which shows h reads exactly its own bytes.
		game.call("runScript");
		assertEquals("attack 120, power kept, defence 110, strength 150", "120 20 110 150",
				e[0][2] + " " + e[0][0] + " " + e[0][3] + " " + e[0][1]);
		game.call("runScript");
		assertEquals("t runs next", 7, game.i("jumpTarget"));
	}

	@Test
	public void stageLoadDropsTheGuestAndTheEnemiesButKeepsEachAllysName() {
		// names in script order: ally, guest, enemy, an ally recruited after the enemy
		game.set("names", new String[] {"甲", "客", "敌", "乙", null, null});
		game.set("nameCount", 4);
		int[][] rows = {u[0], u[1], e[0], u[2]};
		for (int n = 0; n < 4; n++) {
			rows[n][7] = n + 1;
			rows[n][15] = n;
			rows[n][1] = 100;
		}
		u[0][17] = 2;
		// [17] = 2 marks an ally, 1 the guest.
		u[1][17] = 1; // the guest
		u[2][17] = 2;
		u[2][15] = 3;
		counts(3, 1);
		game.set("jumpTarget", 2);
		game.set("nextState", 0x4002);
		// State 0x4002 with jumpTarget 2 makes this frame load stage 2. The guest and the enemy
		// are dropped, and the two allies keep their names, now compacted to indices 0 and 1.
		game.frame(0);

		assertEquals("2 0", game.i("allyTotal") + " " + game.i("enemyCount"));
		assertEquals(2, game.i("nameCount"));
		assertEquals("甲", game.names()[u[0][15]]);
		assertEquals("乙", game.names()[u[1][15]]);
		assertTrue("name index inside the list", u[1][15] < game.i("nameCount"));
	}

	@Test
	public void aJumpFiringWithAnInPlaceRowLeavesNoScriptToReturnTo() {
		game.call("clearTriggers");
		int[][] rows = (int[][]) game.get("triggerTable");
		// Rows of eight ints. Both fire in round 1: the first runs script 4 in place, the second
		// jumps to stage 2.
		rows[0] = new int[] {0, 5, 0, 0, 1, 1, 4, 0}; // round 1: script 4 in place
		rows[1] = new int[] {0, 5, 0, 0, 1, 0, 2, 0}; // round 1: jump to stage 2
		game.set("roundCount", 1);
		game.set("scriptData", new byte[40]);
		game.set("scriptPos", 30);
		counts(1, 0);

		// Both rows fire in this one call. The jump's state 0x4002 is what remains.
		game.call("checkTriggers");
		assertEquals(0x4002, game.state());
		game.frame(0);
		assertEquals("stage 2 loaded", 0x4001, game.state());
		// After the stage 2 load, returnPos is 0 instead of a place in stage 1's script.
		assertEquals("its e must end the game, not resume stage 1's script", 0, game.i("returnPos"));
	}
}
