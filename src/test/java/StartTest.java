/*
 * Checks that the logo screen stays up for a full second and then gives way to the title with
 * music off, as the stored byte 0 says. It also checks that calling startApp again leaves exactly
 * one game loop thread. Name order runs the logo test first, while the game is still on the logo.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: the logo screen (own JVM, and the logo test runs first, so the game is still on the logo). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Rule
	public Game game = new Game();

	@Test
	public void logoGivesWayToTitleAfterOneSecondWithStoredMusicSetting() throws Exception {
		assertEquals("still on the logo", 0, game.state());
		Game.putRecord("music", new byte[] {0});

		// At 999 ms after lastTime the logo stays, and the next frame, one millisecond later,
		// reaches the title.
		GameMIDlet.currentTime = GameMIDlet.lastTime + 999;
		game.frame(0);
		assertEquals(0, game.state());

		game.frame(1);
		assertEquals(0x1000, game.state());
		assertEquals("music off as stored", false, game.get("musicOn"));
	}

	@Test
	public void resumingAfterAPauseKeepsOneGameLoop() throws Exception {
		Game.midlet.startApp(); // the application manager calls startApp again on resume
		// The pause gives a second loop, if one was started, time to appear in the stack traces
		// counted below.
		Thread.sleep(200);
		int loops = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (java.util.Arrays.toString(t.getStackTrace()).contains("GameCanvas.run")) {
				loops++;
			}
		}
		assertEquals(1, loops);
	}
}
