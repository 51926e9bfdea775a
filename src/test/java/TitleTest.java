/*
 * Each test starts on the title with the cursor at entry 0. The tests check that the four-entry
 * menu wraps and that '*' flips the music and writes the new setting to the "music" record. They
 * also check that the help screen scrolls only while a key is held, stays within 0 to -300, and is
 * reset by the right soft key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Jobs 2 and 3: the title menu and the help screen. */
public class TitleTest {
	@Rule
	public Game game = new Game();

	@Before
	public void toTitle() {
		game.title();
		game.set("titleCursor", 0);
	}

	@Test
	public void choiceWrapsAtBothEnds() {
		// UP from 0 wraps to 3 and DOWN from 3 wraps to 0, so the menu has four entries.
		game.key(Game.UP);
		assertEquals(3, game.i("titleCursor"));
		game.key(Game.DOWN);
		assertEquals(0, game.i("titleCursor"));
	}

	@Test
	public void starFlipsMusicAndSavesTheSetting() throws Exception {
		boolean on = (Boolean) game.get("musicOn");
		game.key('*');
		assertEquals(!on, game.get("musicOn"));
		// The record holds the new setting as one byte: 1 for on, 0 for off.
		assertArrayEquals(new byte[] {(byte) (on ? 0 : 1)}, Game.record("music", 1));
		game.key('*');
		assertEquals(on, game.get("musicOn"));
		assertArrayEquals(new byte[] {(byte) (on ? 1 : 0)}, Game.record("music", 1));
	}

	@Test
	public void helpScrollsWhileHeldWithinBoundsAndRightSoftKeyReturns() {
		// Entry 2 opens the help screen, state 0xB000.
		game.key(Game.DOWN, Game.DOWN, Game.FIRE);
		assertEquals(0xB000, game.state());

		Game.canvas.keyPressed(Game.DOWN);
		game.frames(3, 50);
		// Three held frames give -15, which is 5 pixels per 50 ms frame.
		assertEquals(-15, game.i("scrollY"));
		game.frames(100, 50);
		// A hundred frames would reach -500, but scrolling stops at -300.
		assertEquals("stops at the bottom", -300, game.i("scrollY"));

		Game.canvas.keyReleased(Game.DOWN);
		Game.canvas.keyPressed(Game.UP);
		game.frame(50);
		// One UP frame moves from -300 to -295.
		assertEquals(-295, game.i("scrollY"));
		Game.canvas.keyReleased(Game.UP);
		game.frames(5, 50);
		assertEquals("released: no scrolling", -295, game.i("scrollY"));

		Game.canvas.keyPressed(Game.UP);
		game.frames(100, 50);
		Game.canvas.keyReleased(Game.UP);
		assertEquals("stops at the top", 0, game.i("scrollY"));

		Game.canvas.keyPressed(Game.DOWN);
		game.frames(4, 50);
		Game.canvas.keyReleased(Game.DOWN);
		game.key(Game.SOFT_RIGHT);
		assertEquals(0x1000, game.state());
		// The screen was left at -20 after four frames, so 0 shows that leaving resets the scroll.
		assertEquals(0, game.i("scrollY"));
	}
}
