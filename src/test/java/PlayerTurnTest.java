/*
 * Plays the player's side of stage 1: cursor and view scrolling, the unit panel, moving,
 * attacking, skills and ending the turn. Each case starts with toBattle(LIN, SU). Most first set
 * the units up with lure or skirmish, which walk 林风, and in skirmish also 苏墨, beside 山贼. They then
 * check state codes and unit rows: strength [1], experience [6], place [10]/[11] and ready flag
 * [12].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Job 6: the player's turn on the stage-1 map, with 林风 and 苏墨 deployed beside the guest 燕青. */
public class PlayerTurnTest {
	@Rule
	public Game game = new Game();

	@Test
	public void cursorMovesOverTheMapAndTheViewFollowsIt() {
		game.toBattle(Game.LIN, Game.SU);
		game.cursorTo(4, 10);
		assertEquals(0, game.i("mapOffsetX"));
		game.key(Game.RIGHT);
		// One RIGHT from (4,10) scrolls the view a full 16 px tile.
		assertEquals(-16, game.i("mapOffsetX"));
		for (int n = 0; n < 15; n++) {
			game.key(Game.RIGHT, Game.DOWN);
		}
		// Fifteen RIGHT+DOWN pairs hit the edges of the 12 x 14 map at (11,13), where the view's y
		// offset stops at -4.
		assertEquals("last column and row", "11,13 -4", game.i("cursorX") + "," + game.i("cursorY") + " " + game.i("mapOffsetY"));
		for (int n = 0; n < 15; n++) {
			game.key(Game.LEFT, Game.UP);
		}
		// The cursor can go no higher than row 1, and both offsets return to 0.
		assertEquals("row 0 is never reached", "0,1 0,0", game.i("cursorX") + "," + game.i("cursorY") + " " + game.i("mapOffsetX") + "," + game.i("mapOffsetY"));
	}

	@Test
	public void fiveShowsThePanelOfTheAllyOrEnemyUnderTheCursor() {
		game.toBattle(Game.LIN, Game.SU);
		game.cursorTo(2, 11);
		game.key('5');
		assertEquals(0x2306, game.state());
		// Key '5' opens the panel (0x2306) showing the unit's name and its class name on separate
		// lines. A second '5' closes it, and SOFT_RIGHT in the enemy case below does the same.
		assertTrue(game.drawn.toString(), game.drawn.toString().contains("林风\n骑兵"));
		game.key('5');
		assertEquals(0x2305, game.state());

		game.cursorTo(7, 4);
		game.key('5');
		assertTrue(game.drawn.toString().contains("山贼\n民兵"));
		game.key(Game.SOFT_RIGHT);
		assertEquals(0x2305, game.state());
	}

	@Test
	public void moveStaysWithinTheRangeAndEndsTheUnitsAction() {
		game.toBattle(Game.LIN, Game.SU);
		game.act("林风", 0);
		assertEquals(0x2301, game.state());
		// From 林风's start (2,11), RIGHT stops at (5,11), 3 tiles away. UP would make 4, so the
		// cursor stays.
		for (int n = 0; n < 5; n++) {
			game.key(Game.RIGHT);
		}
		game.key(Game.UP);
		assertEquals("3 tiles: (5,11)", "5,11", game.i("cursorX") + "," + game.i("cursorY"));
		game.key(Game.FIRE);

		int[] lin = game.unit("林风");
		// An acted unit has [12] = -1. The cursor then jumps to the next ready ally.
		assertEquals("5,11 -1", lin[10] + "," + lin[11] + " " + lin[12]);
		assertEquals(0x2305, game.state());
		assertEquals("cursor on the next ready ally, 苏墨", "3,12", game.i("cursorX") + "," + game.i("cursorY"));
	}

	@Test
	public void aMoveNextToAnEnemyCanBeTakenBackOrEndInAnAttack() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		game.move("林风", 6, 6);
		assertEquals("enemy adjacent: attack choice", 0x2302, game.state());
		// SOFT_RIGHT in the attack choice undoes the move: 林风 goes back to (7,7) with [12] = 1,
		// and state 0x2300 follows.
		game.key(Game.SOFT_RIGHT);
		int[] lin = game.unit("林风");
		assertEquals("back on (7,7), ready", "7,7 1", lin[10] + "," + lin[11] + " " + lin[12]);
		assertEquals(0x2300, game.state());

		game.key(Game.SOFT_RIGHT);
		game.act("林风", 1);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		assertEquals(0x2307, game.state());
		game.story(0x2305);
		// 山贼's attack minus defence of 60 scales power 20 by 60%: 20 + 12 = 32, and 140 - 32 =
		// 108.
		assertEquals("140 - (20 + 60 * 20 / 100)", 108, game.unit("山贼")[1]);
		assertEquals("experience", 1, lin[6]);
		assertEquals(-1, lin[12]);
	}

	/** Rounds 1-4: 山贼 comes to (7,6) to strike 林风 on (7,7); 苏墨 follows him to (7,8). */
	private void skirmish() {
		game.toBattle(Game.LIN, Game.SU);
		game.move("林风", 5, 11);
		game.move("苏墨", 5, 12);
		game.endTurn();
		game.move("林风", 5, 8);
		game.move("苏墨", 5, 10);
		game.endTurn();
		game.move("林风", 7, 7);
		game.move("苏墨", 7, 10);
		game.endTurn();
		game.move("苏墨", 7, 8);
		game.endTurn();
	}

	/** 苏墨 casts the skill on the given row of her list at (x, y) and the animation plays out. */
	private void cast(int row, int x, int y) {
		game.act("苏墨", 2);
		assertEquals(0x2304, game.state());
		// Rows are counted from 1: row 1 needs no DOWN, row n needs n - 1.
		for (int n = 1; n < row; n++) {
			game.key(Game.DOWN);
		}
		game.key(Game.FIRE);
		game.cursorTo(x, y);
		game.key(Game.FIRE);
		assertEquals(0x2307, game.state());
		game.story(0x2305);
	}

	@Test
	public void fireballHurtsTheEnemyInRange() {
		skirmish();
		cast(2, 7, 6);
		// Fireball deals 1.5 × 苏墨's power of 20 = 30.
		assertEquals("140 - 1.5 * 20", 110, game.unit("山贼")[1]);
		assertEquals(1, game.unit("苏墨")[6]);
	}

	@Test
	public void healRestoresAnAllyUpToTheMaximumAndGivesNoExperience() {
		skirmish();
		// 林风 starts at 211 after 山贼's blow in round 3. The heal takes him to 220 and stops at the
		// maximum.
		assertEquals(211, game.unit("林风")[1]);
		cast(3, 7, 7);
		assertEquals(220, game.unit("林风")[1]);
		assertEquals(0, game.unit("苏墨")[6]);
		assertEquals(-1, game.unit("苏墨")[12]);
	}

	@Test
	public void freezeKeepsTheEnemyFromActingInItsNextPhase() {
		skirmish();
		game.unit("苏墨")[9] = 15; // stage 1 has no class with 霜冻, the sixth skill of class 15
		cast(6, 7, 6);
		// The freeze marks 山贼 as acted ([12] = -1) and does no damage. In the next enemy phase he
		// skips his turn and 林风 is not struck, so 林风 only recovers from 211 to the 220 cap.
		assertEquals(-1, game.unit("山贼")[12]);
		assertEquals("no damage", 140, game.unit("山贼")[1]);
		game.endTurn();
		assertEquals("林风 waited and was not struck", 220, game.unit("林风")[1]);
	}

	@Test
	public void tauntOnTheEnemysSoreTopicCutsItsStrengthAfterTheDialogue() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		game.act("林风", 2);
		// The first FIRE picks skill row 1, which opens the topic menu 0x230A. DOWN is pressed
		// until tauntTopic equals 山贼's [13].
		game.key(Game.FIRE);
		assertEquals("topic menu", 0x230A, game.state());
		while (game.i("tauntTopic") != game.unit("山贼")[13]) {
			game.key(Game.DOWN);
		}
		game.key(Game.FIRE);
		game.cursorTo(7, 6);
		game.key(Game.FIRE);
		assertEquals(0x2701, game.state());
		game.frames(45, 50);
		assertTrue(game.drawn.toString().startsWith("山贼"));
		game.story(0x2305);
		// After the dialogue (0x2701) the taunt cuts strength by a fifth: 140 / 5 × 4 = 112.
		assertEquals("140 / 5 * 4", 112, game.unit("山贼")[1]);
		assertEquals(-1, game.unit("林风")[12]);
	}

	@Test
	public void waitRecoversPowerUpToTheMaximum() {
		game.toBattle(Game.LIN, Game.SU);
		game.lure();
		int[] lin = game.unit("林风");
		assertEquals(211, lin[1]);
		game.act("林风", 3);
		// Waiting adds 20, but 211 + 20 = 231 is capped at the maximum of 220. The unit is marked
		// acted and does not move.
		assertEquals("211 + 20, capped", 220, lin[1]);
		assertEquals(-1, lin[12]);
		assertEquals("7,7", lin[10] + "," + lin[11]);
	}

	@Test
	public void endTurnFromTheSystemMenuEndsEveryAllysActionAndStartsTheEnemyPhase() {
		game.toBattle(Game.LIN, Game.SU);
		game.cursorTo(1, 13);
		game.key(Game.FIRE);
		assertEquals(0x230E, game.state());
		game.key(Game.UP, Game.UP, Game.UP, Game.UP);
		// Calling keyPressed with no frame afterwards leaves the state just after the menu choice,
		// before frame-driven processing moves on from 0x2100.
		Game.canvas.keyPressed(Game.FIRE); // no frame yet: the round trigger would take over
		assertEquals(0x2100, game.state());
		assertEquals("round count", 1, game.i("roundCount"));
		for (int i = 0; i < 3; i++) {
			// Ending the turn starts round 1 and marks every ally row ready ([12] = 1) again.
			assertEquals("ready again", 1, game.units()[i][12]);
		}
	}
}
