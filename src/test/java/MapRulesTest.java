/*
 * Plays stage 1 up to rules that fire outside a single action, then checks the game state those
 * rules leave. The rules covered are burn damage at the end of a round, removing a defeated enemy,
 * levelling up at the class limit, and the first class choice. Some cases edit a unit row
 * directly, such as strength or experience, to skip rounds of play. Timed displays are measured by
 * counting 50 ms frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Job 8: rules that act on the stage-1 map between and after actions. */
public class MapRulesTest {
	@Rule
	public Game game = new Game();

	@Test
	public void aBurningTileHurtsItsUnitAtTheEndOfTheRoundAndTheLossStaysShownForASecond() {
		// Only the player's side of round 3 is played here: the end-turn keys are sent without
		// story, so the game stops on the burn display.
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		game.endTurn();
		game.move("林风", 5, 8);
		game.endTurn();
		game.move("林风", 5, 6);
		game.cursorTo(1, 13);
		game.key(Game.FIRE, Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE);

		// (5,6) burns for 15: 220 becomes 205.
		assertEquals("220 - 15", 205, game.unit("林风")[1]);
		assertEquals("burn shown", 0x7000, game.state());
		// The FIRE key's own frame took 50 ms, and 18 × 50 ms adds 900 ms, for 950 ms in all. Two
		// more frames pass one second, and the phase moves to the enemy phase 0x2100.
		game.frames(18, 50);
		assertEquals("still shown after 0.95 s", 0x7000, game.state());
		game.frames(2, 50);
		assertEquals("then the enemy phase", 0x2100, game.state());
	}

	@Test
	public void anEnemyAtZeroIsRemovedWithItsMessage() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		game.unit("山贼")[1] = 30; // worn down, as four more rounds of blows would leave him
		game.act("林风", 1);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		// Advances 100 ms frames until the removal message state, at most 40 of them. The extra 50
		// ms frame makes sure the message has been painted into drawn.
		for (int n = 0; n < 40 && game.state() != 0x2C00; n++) {
			game.frame(100);
		}
		game.frame(50);
		assertEquals(0x2C00, game.state());
		assertTrue(game.drawn.toString().contains("山贼退出战斗"));
		game.key(Game.FIRE);

		assertEquals(0x2305, game.state());
		// Later rows move up: 弓手, once row 1, is now row 0 and keeps id 8.
		assertEquals(3, game.i("enemyCount"));
		for (int i = 0; i < 3; i++) {
			assertFalse(game.names()[game.enemies()[i][15]].equals("山贼"));
		}
		assertEquals("弓手", game.names()[game.enemies()[0][15]]);
		assertEquals(8, game.enemies()[0][7]);
	}

	@Test
	public void experienceAtTheClassLimitLevelsTheUnitUp() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		int[] lin = game.unit("林风");
		// The row is the live array, so this write and the later reads see the game's own data.
		lin[6] = 10; // one action short of class 5's limit of 11, as ten earlier actions would leave it
		int[] before = lin.clone();
		game.act("林风", 1);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		// Stops at the level-up state 0x2310 or after 40 frames of 100 ms. 12 × 50 ms later the
		// state has not changed, and after two more frames it returns to the player turn.
		for (int n = 0; n < 40 && game.state() != 0x2310; n++) {
			game.frame(100);
		}
		assertEquals("level-up arrow", 0x2310, game.state());
		assertEquals("class 6 at level count 0, experience 0", "6 0 0", lin[9] + " " + lin[8] + " " + lin[6]);
		assertEquals("strength and maximum +30", before[1] + 30, lin[1]);
		assertEquals(before[14] + 30, lin[14]);
		// Power [0], attack [2] and defence [3] all rise by a fixed amount.
		assertEquals("attack +10, defence +15, power +5", (before[2] + 10) + " " + (before[3] + 15) + " " + (before[0] + 5),
				lin[2] + " " + lin[3] + " " + lin[0]);
		game.frames(12, 50);
		assertEquals(0x2310, game.state());
		game.frames(2, 50);
		assertEquals(0x2305, game.state());
	}

	@Test
	public void theFirstClassReachingItsLimitChoosesANewClass() {
		game.toBattle(Game.NIU, Game.LIN);
		game.move("林风", 5, 11);
		game.move("阿牛", 3, 10);
		game.endTurn();
		game.move("林风", 5, 8);
		game.move("阿牛", 3, 8);
		game.endTurn();
		game.move("林风", 7, 7);
		game.move("阿牛", 5, 8);
		game.endTurn();
		game.move("阿牛", 6, 7);
		game.endTurn();
		int[] niu = game.unit("阿牛");
		niu[6] = 8; // one action short of class 0's limit of 9

		game.move("阿牛", 6, 6);
		// The move ends next to an enemy, so the game offers the attack choice 0x2302 instead of
		// ending the action.
		assertEquals(0x2302, game.state());
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		for (int n = 0; n < 40 && game.state() != 0x2309; n++) {
			game.frame(100);
		}
		assertEquals("class choice", 0x2309, game.state());
		// A 0 ms frame paints the class choice screen, so the digits map holds its numbers.
		game.frame(0);
		assertEquals("class 1's strength, attack, defence", "160 130 130", number(131) + " " + number(150) + " " + number(167));
		game.key(Game.RIGHT);
		// The choice starts on slot 1. RIGHT moves to slot 5 and then to slot 9. LEFT comes back
		// to 5, and FIRE takes it.
		assertEquals(5, game.i("selectedSlot"));
		assertEquals("class 5's", "160 130 130", number(131) + " " + number(150) + " " + number(167));
		game.key(Game.RIGHT);
		assertEquals("class 9's", "150 105 110", number(131) + " " + number(150) + " " + number(167));
		game.key(Game.LEFT);
		game.key(Game.FIRE);
		assertEquals(0x2305, game.state());
		// Reads class [9], power [0], attack [2], defence [3], maximum [14], [5] and experience
		// [6], which is reset to 0.
		assertEquals("骑兵: class 5 with its table row", "5 20 130 130 160 3 0",
				niu[9] + " " + niu[0] + " " + niu[2] + " " + niu[3] + " " + niu[14] + " " + niu[5] + " " + niu[6]);
	}

	/** The three digits drawn from x 111, 5 pixels apart, on row y. */
	private int number(int y) {
		// Joins the hundreds, tens and units digits drawn at x 111, 116 and 121 on row y, as
		// recorded by Screen.
		return game.digits.get("111," + y) * 100 + game.digits.get("116," + y) * 10 + game.digits.get("121," + y);
	}
}
