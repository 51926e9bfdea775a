/*
 * Plays stage 1 to the point where a chosen enemy acts, then checks where it moved and what its
 * action did to the strength of the unit it targeted. Each case first walks 林风 into place over
 * several rounds with Game.move and Game.endTurn. It then ends the last turn through
 * endTurnWatching, which stops the enemy phase at the action under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Job 7: the enemy phase on the stage-1 map (enemy rows: 0 山贼, 1 弓手, 2 妖道, 3 黑虎). */
public class EnemyTurnTest {
	@Rule
	public Game game = new Game();

	/** Ends the turn from the system menu and returns the states the enemy phase passes through. */
	private List<Integer> endTurnWatching(int enemy, int action) {
		// The same system-menu entry Game.endTurn uses, but the enemy phase is stepped here by
		// hand rather than by Game.story, so the loop below can stop partway.
		game.cursorTo(1, 13);
		game.key(Game.FIRE, Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE);
		List<Integer> seen = new ArrayList<Integer>();
		// Steps 250 ms frames, at most 400 of them, until the player-turn state 0x2305 comes back,
		// and records each state the first time it appears.
		for (int n = 0; n < 400 && game.state() != 0x2305; n++) {
			if (!seen.contains(game.state())) {
				seen.add(game.state());
			}
			// Stops on the first frame in state 0x2400 whose currentEnemy and actionId both match.
			// Passing -1, -1 never matches, so the whole phase runs and every state it reaches is
			// returned.
			if (game.state() == 0x2400 && game.i("currentEnemy") == enemy && game.i("actionId") == action) {
				return seen;
			}
			game.frame(250);
		}
		return seen;
	}

	@Test
	public void closeFighterWalksUpToAnAllyAndStrikes() {
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		game.endTurn();
		game.move("林风", 5, 8);
		game.endTurn();
		game.move("林风", 7, 7);
		// 林風 now stands on (7,7), next to the tile 山贼 can reach from (7,4).
		List<Integer> seen = endTurnWatching(-1, -1);

		int[] bandit = game.unit("山贼");
		assertEquals("from (7,4) to (7,6)", "7,6", bandit[10] + "," + bandit[11]);
		// 林风 is struck for 15 + (100 - 145) * 15 / 100 = 15 - 6 = 9, since -675 / 100 truncates to
		// -6, which leaves 220 - 9 = 211.
		assertEquals("220 - (15 + (100 - 145) * 15 / 100)", 211, game.unit("林风")[1]);
		// Requires that state 0x2500 occurred at all, and that it first appeared before the first
		// 0x2400.
		assertTrue(seen.toString(), seen.indexOf(0x2500) >= 0 && seen.indexOf(0x2500) < seen.indexOf(0x2400));
	}

	@Test
	public void archerShootsAnAllyInRange() {
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		game.endTurn();
		game.move("林风", 5, 8);
		game.endTurn();
		game.move("林风", 8, 8);
		game.endTurn();
		game.move("林风", 9, 6);
		game.endTurn();
		game.endTurn();
		assertEquals("弓手 walked into range", "9,4", game.unit("弓手")[10] + "," + game.unit("弓手")[11]);
		int before = game.unit("林风")[1];

		// Stops with enemy row 1 (弓手) at action 18, so the shot has been applied by the time the
		// strength is read.
		endTurnWatching(1, 18);
		assertEquals(0x2400, game.state());
		// Before the shot, 林风 gains 20 from waiting. The shot takes 15 + (105 - 100) / 2 = 15 + 2
		// = 17, so the net change is +3.
		assertEquals("waited +20, then 15 + (105 - 100) / 2", before + 20 - 17, game.unit("林风")[1]);
	}

	@Test
	public void casterHealsItsWoundedSide() {
		game.toBattle(Game.LIN, Game.SU);
		game.endTurn();
		game.unit("弓手")[1] = 50; // wounded below half, as a few rounds of fighting would leave him
		// Stops with enemy row 2 (妖道) at action 7. In RulesTest that number is the skill castSpell
		// treats as a heal on its own side.
		endTurnWatching(2, 7);
		assertEquals(0x2400, game.state());
		// 50 + 15 from waiting = 65, and the heal adds 1.5 × 20 = 30, giving 95.
		assertEquals("50, +15 waiting, +1.5 * 20 healed", 95, game.unit("弓手")[1]);
	}
}
