/*
 * Chooses Quit from the title menu and checks that the emulator's current MIDlet is no longer the
 * one Game started.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Rule;
import org.junit.Test;

/** Job 2: Quit on the title menu ends the MIDlet (own JVM, since the MIDlet is gone after). */
public class QuitTest {
	@Rule
	public Game game = new Game();

	@Test
	public void quitEndsTheMidlet() {
		game.title();
		game.set("titleCursor", 0);
		// UP from entry 0, then FIRE, chooses Quit.
		game.key(Game.UP, Game.FIRE);
		assertNotSame(Game.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
