/*
 * Saves a battle from the system menu, changes it, returns to the title and loads, then checks
 * that the unit rows, counts, names and map match what was saved. It also checks that a ten-byte
 * "Ress" record and a missing one both lead to the no-save state 0xA000. In the missing case the
 * game returns to the title after about two seconds. systemMenu selects a menu entry by counting
 * DOWN presses from the top entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;

/** Job 10: saving from the battle's system menu and loading from the title. */
public class SaveLoadTest {
	@Rule
	public Game game = new Game();

	/** Opens the system menu on an empty tile and picks entry n (0 end turn ... 4 title). */
	private void systemMenu(int n) {
		// Tile (1,13) is the empty tile, so FIRE opens the system menu and not a unit's menu.
		game.cursorTo(1, 13);
		// The UP presses put the highlight on entry 0, so the loop's n DOWN presses land on entry
		// n.
		game.key(Game.FIRE, Game.UP, Game.UP, Game.UP, Game.UP);
		for (int i = 0; i < n; i++) {
			game.key(Game.DOWN);
		}
		game.key(Game.FIRE);
	}

	@Test
	public void aGameSavedInBattleLoadsFromTheTitleWithItsUnitsAndMap() throws Exception {
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		// Each row is cloned so the snapshot stays apart from the arrays units() returns, which
		// the later move may change.
		int[][] units = new int[20][];
		for (int i = 0; i < 20; i++) {
			units[i] = game.units()[i].clone();
		}
		systemMenu(2);
		assertEquals(0x2305, game.state());
		assertNotNull(Game.record("Ress", 1));

		// Moving 苏墨 after saving makes the live battle differ from the save, so matching rows
		// after loading show the record was read.
		game.move("苏墨", 5, 12);
		systemMenu(4);
		assertEquals(0x1000, game.state());
		// One DOWN reaches title entry 1, the entry the other tests load from by setting
		// titleCursor to 1.
		game.key(Game.DOWN, Game.FIRE);
		assertEquals("loading", 0x230F, game.state());
		assertTrue(game.drawn.toString().contains("载入中"));
		game.frames(20, 50);
		assertEquals(0x2305, game.state());

		for (int i = 0; i < 20; i++) {
			assertArrayEquals("unit row " + i, units[i], game.units()[i]);
		}
		// The expected values are 3 allies, 4 enemies, 9 names and round 0.
		assertEquals("allies, enemies, names, round", "3 4 9 0",
				game.i("allyCount") + " " + game.i("enemyCount") + " " + game.i("nameCount") + " " + game.i("roundCount"));
		// Column 15 of a unit row indexes names().
		assertEquals("苏墨", game.names()[game.units()[2][15]]);
		assertEquals("黑虎", game.names()[game.enemies()[3][15]]);
		assertEquals("12x14 map with its fire", "12x14 50", game.i("mapWidth") + "x" + game.i("mapHeight") + " "
				+ ((byte[][]) game.get("tileMap"))[5][5]);
	}

	@Test
	public void aTruncatedSaveIsNotLoaded() throws Exception {
		// Ten zero bytes are shorter than a save, so loading must refuse the record and show the
		// no-save state instead.
		Game.putRecord("Ress", new byte[10]);
		game.title();
		game.set("titleCursor", 1);
		game.key(Game.FIRE);
		assertEquals("no save", 0xA000, game.state());
		RecordStore.deleteRecordStore("Ress"); // closed again, so a save can replace it
	}

	@Test
	public void loadingWithNoSaveShowsTheNoSaveMessageThenTheTitle() throws Exception {
		try {
			// deleteRecordStore throws when no store exists; that case already means there is no
			// save.
			RecordStore.deleteRecordStore("Ress");
		} catch (Exception none) {
			// nothing saved yet
		}
		game.title();
		game.set("titleCursor", 1);
		game.key(Game.FIRE);
		assertEquals(0xA000, game.state());
		assertTrue(game.drawn.toString().contains("无存档"));
		// The message lasts between 39 and 41 frames of 50 ms before the title returns.
		game.frames(39, 50);
		assertEquals(0xA000, game.state());
		game.frames(2, 50);
		assertEquals(0x1000, game.state());
	}
}
