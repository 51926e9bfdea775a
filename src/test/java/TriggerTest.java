/*
 * Plays stage-1 battles until each trigger row fires, and reads triggerTable, jumpTarget and the
 * counts through the Game rule. The position and no-enemy rows set jumpTarget to 2 and lead into
 * the closing stage, which ends on the title and clears names. The round and strength rows run
 * their scripts in place. Losing every ally offers a retry, and yes reloads the stage while no
 * goes to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/**
 * Job 9: the stage-1 trigger rows (0: no enemies left, jump to 2; 1: 林风 at column 10 or
 * more, jump to 2; 3: round 1, script 4 in place; 4: 黑虎 at 100 or less, script 3 in place).
 */
public class TriggerTest {
	@Rule
	public Game game = new Game();

	/**
	 * Returns the live row, so a test can check what it holds after firing, such as -1 at index 1
	 * once used.
	 */
	int[] row(int n) {
		return ((int[][]) game.get("triggerTable"))[n];
	}

	/** Plays the closing stage 2 (one text, then e) and checks it ends on the title. */
	private void closingStageToTitle() {
		game.story(0x3003);
		assertEquals(2, game.i("jumpTarget"));
		game.frames(45, 50);
		assertTrue(game.drawn.toString(), game.drawn.toString().startsWith("烽烟暂歇"));
		game.story(0x1000);
		// A null names array shows the game's data was released on reaching the title.
		assertNull("the game's data is let go", game.get("names"));
	}

	@Test
	public void positionRowJumpsOnceTheUnitReachesTheColumn() {
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		game.endTurn();
		game.move("林风", 8, 11);
		game.endTurn();
		game.move("林风", 9, 11);
		// Column 9 leaves the battle state unchanged, and column 10 then sets jumpTarget to 2, so
		// the threshold is 10.
		assertEquals("column 9: not yet", 0x2305, game.state());
		game.endTurn();
		game.move("林风", 10, 11);
		assertEquals(2, game.i("jumpTarget"));
		closingStageToTitle();
	}

	@Test
	public void roundRowRunsItsScriptInPlace() {
		game.toBattle(Game.LIN, Game.SU);
		game.cursorTo(1, 13);
		// With no DOWN presses the system menu picks entry 0, end turn, which starts round 1 and
		// fires row 3.
		game.key(Game.FIRE, Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE);
		game.story(0x3000);
		game.frames(45, 50);
		assertTrue(game.drawn.toString().startsWith("苏墨："));
		assertEquals(1, game.i("roundCount"));
		// Index 1 set to -1 marks the row spent, so round 1 cannot run its script again.
		assertEquals("fired once", -1, row(3)[1]);
		game.story(0x2305);
	}

	@Test
	public void strengthRowMakesTheBossFleeAndArmsTheLastStandRow() {
		game.toBattle(Game.LIN, Game.SU);
		game.unit("黑虎")[1] = 100; // beaten down to the row's threshold
		game.move("林风", 3, 11);
		game.story(0x3000);
		game.frames(45, 50);
		assertTrue(game.drawn.toString().startsWith("黑虎："));
		game.story(0x2305);

		// The boss has left, so three enemies remain and none of them has 10 at index 7.
		assertEquals(3, game.i("enemyCount"));
		for (int i = 0; i < 3; i++) {
			assertTrue(game.enemies()[i][7] != 10);
		}
		// The strength row arms row 2 with kind 2 and jump target 2 at index 6.
		assertEquals("kind 2 row jumping to stage 2", "2 2", row(2)[1] + " " + row(2)[6]);
	}

	@Test
	public void lastEnemyGoneJumpsToTheNextStage() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		for (String name : new String[] {"弓手", "妖道", "黑虎"}) {
			game.unit(name)[1] = 0; // already beaten, waiting for the next removal
		}
		// 山贼 at 1 means one hit from 林风's action 1, aimed at (7,6), empties the enemy side.
		game.unit("山贼")[1] = 1;
		game.act("林风", 1);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		closingStageToTitle();
	}

	/**
	 * With 燕青 and 苏墨 beaten to 0 and 林风 at 1, 林风's attack ends the round: the two are
	 * removed after it, and 山贼 strikes 林风 down in the enemy phase.
	 */
	private void loseEveryAlly() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		game.unit("燕青")[1] = 0;
		game.unit("苏墨")[1] = 0;
		game.unit("林风")[1] = 1;
		game.act("林风", 1);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		game.story(0x6000);
		// All three allies are gone once state 0x6000 is reached.
		assertEquals(0, game.i("allyCount"));
		game.frame(50);
		assertTrue(game.drawn.toString().startsWith("是否再试一次"));
	}

	@Test
	public void lostBattleRetryYesReloadsTheStage() {
		loseEveryAlly();
		game.key(Game.FIRE);
		game.story(0xD000);
		// Retrying restores five allies, the four enemies, and 山贼 at 140.
		assertEquals("the guest is back among the five", 5, game.i("allyTotal"));
		assertEquals(4, game.i("enemyCount"));
		assertEquals(140, game.unit("山贼")[1]);
	}

	@Test
	public void lostBattleRetryNoGoesBackToTheTitle() {
		loseEveryAlly();
		// RIGHT moves the retry choice from yes to no.
		game.key(Game.RIGHT);
		assertEquals(false, game.get("yesSelected"));
		game.key(Game.FIRE);
		assertEquals(0x1000, game.state());
	}
}
