/*
 * Follows a new game from the title through opening script 10 and the deployment screen. It checks
 * the order of states the script goes through, its text, the places its actors walk to, and the
 * stage that loads afterwards. On the deployment screen it checks the quota, unmarking, paging and
 * the order of units after deployment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Jobs 4 and 5: the opening script 10 and the stage-1 deployment screen. */
public class NewGameTest {
	@Rule
	public Game game = new Game();

	@Test
	public void newGameRunsTheOpeningScriptAndJumpsToTheBattleStage() {
		game.title();
		game.set("titleCursor", 0);
		game.key(Game.FIRE);
		List<Integer> seen = new ArrayList<Integer>();
		StringBuilder texts = new StringBuilder();
		// Loops while jumpTarget is 10, the opening script, for at most 100 distinct states. A
		// state is added only when it differs from the one before. Text states get 2.25 s of
		// frames before FIRE, as in Game.story.
		while (game.i("jumpTarget") == 10 && seen.size() < 100) {
			int s = game.state();
			if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
				seen.add(s);
			}
			if (s == 0x3000 || s == 0x3003 || s == 0x3006) {
				game.frames(45, 50);
				// The captured text of each box is followed by '|', so the checks below can spot
				// where each box begins.
				texts.append(game.drawn).append('|');
				game.key(Game.FIRE);
			} else {
				game.frame(250);
			}
		}
		assertEquals("text over the picture, fade-in, two walks, lower box, middle box",
				"[4001, 3003, 3004, 4001, 3002, 4001, 3002, 4001, 3000, 3006]", hex(seen));
		String t = texts.toString();
		assertTrue(t, t.startsWith("乱世烽烟起") && t.contains("|林风：山贼来了") && t.contains("|三人结伴"));
		// armyRows holds pixel positions: 96,64 is tile (6,4) at 16 px per tile.
		assertEquals("actor walked to (6,4)", "96,64", ((int[][]) game.get("armyRows"))[0][3] + "," + ((int[][]) game.get("armyRows"))[0][4]);
		assertEquals("林风 walked to (5,10)", "5,10", game.units()[0][10] + "," + game.units()[0][11]);
		assertEquals(3, game.i("allyCount"));

		// The script has handed off to stage 1. The map, 12 x 14, and its 4 enemies exist only
		// after the deployment state is reached.
		assertEquals(1, game.i("jumpTarget"));
		game.story(0xD000);
		assertEquals("12x14 map", "12x14", game.i("mapWidth") + "x" + game.i("mapHeight"));
		assertEquals(4, game.i("enemyCount"));
	}

	private static String hex(List<Integer> states) {
		List<String> out = new ArrayList<String>();
		for (int s : states) {
			out.add(Integer.toHexString(s));
		}
		return out.toString();
	}

	int deployed() {
		return game.i("deployedCount");
	}

	@Test
	public void deploymentPicksUpToTheQuotaUnpicksPagesAndPutsTheDeployedFirst() {
		game.toDeployment();
		assertEquals("5 listed, 2 places", "5 2", game.i("allyTotal") + " " + game.i("deployQuota"));
		game.key(Game.FIRE);
		assertEquals("the guest is already in", 0, deployed());
		game.key(Game.DOWN, Game.FIRE);
		assertEquals(1, deployed());
		assertTrue(game.units()[1][1] > 0);
		game.key(Game.SOFT_RIGHT);
		assertEquals(0, deployed());
		assertEquals(0, game.units()[1][1]);

		game.key(Game.DOWN, Game.DOWN, Game.DOWN);
		assertEquals("page 2 shows 苏墨", "1 4", game.i("pageIndex") + " " + game.i("lineIndex"));
		assertFalse(game.drawn.toString().contains("燕青"));
		game.key(Game.UP, Game.UP, Game.UP, Game.UP);
		assertEquals("0 0", game.i("pageIndex") + " " + game.i("lineIndex"));

		game.key(Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE);
		game.story(0x2305);
		String[] order = new String[5];
		for (int i = 0; i < 5; i++) {
			order[i] = game.names()[game.units()[i][15]];
		}
		// The guest stays first, the marked lines follow in list order, then the unmarked ones.
		assertEquals("[燕青, 林风, 石岩, 阿牛, 苏墨]", java.util.Arrays.toString(order));
		assertEquals(3, game.i("allyCount"));
		assertEquals("placed", "2,10 2,11 3,12", game.units()[0][10] + "," + game.units()[0][11] + " "
				+ game.units()[1][10] + "," + game.units()[1][11] + " " + game.units()[2][10] + "," + game.units()[2][11]);
	}
}
