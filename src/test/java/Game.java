/*
 * Starts the MIDlet in a headless emulator, once per JVM, and exposes the GameCanvas to tests as a
 * JUnit rule that steps the game frame by frame. The emulator's loop and painting are stopped
 * while a test runs. Tests move the game forward with key, frame and story, and build on these
 * with scripted play helpers such as toBattle, move and endTurn. They read and write the canvas's
 * private fields and methods by reflection through get, i, set and call. Each frame paints through
 * Screen, which records the text and digit glyphs it draws so tests can check what was on screen.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts GameMIDlet once per JVM in a headless MicroEmulator and drives it for one test at a
 * time. While a test runs it holds the emulator's event-dispatcher lock, so the game's own loop
 * thread stops in repaint() and the event thread stops painting: only the test calls paint,
 * and it sets GameMIDlet.currentTime itself.
 */
public class Game implements TestRule {
	/** Lines of the stage-1 deployment list used by the tests (0 is the guest 燕青, 3 石岩). */
	public static final int NIU = 1, LIN = 2, SU = 4;

	/**
	 * Key codes handed straight to keyPressed and keyReleased.
	 */
	public static final int SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/**
	 * These statics are set once by start and shared by every rule instance in the JVM. A non-null
	 * canvas marks the emulator as already running.
	 */
	static GameMIDlet midlet;
	static GameMIDlet.GameCanvas canvas;
	static Object dispatcher;
	static Thread loop;

	/**
	 * Off-screen 176 x 220 image behind every Screen. It is created on the first frame and reused
	 * afterwards.
	 */
	Image screen;
	/** Text drawn (drawString and drawChar) during the last frame. */
	public final StringBuilder drawn = new StringBuilder();
	/** Digit glyphs (the game's 4 x 5 number cuts) drawn during the last frame, by "x,y". */
	public final Map<String, Integer> digits = new HashMap<String, Integer>();

	/**
	 * Order matters. The emulator must be running before the dispatcher exists to lock on. quiesce
	 * runs only after the lock is held, so it can see the loop thread blocked on that lock.
	 */
	public Statement apply(final Statement base, Description description) {
		return new Statement() {
			public void evaluate() throws Throwable {
				start();
				synchronized (dispatcher) {
					quiesce();
					// the free-running loop may have set the clock back behind the last test's timers
					GameMIDlet.currentTime = Math.max(GameMIDlet.currentTime, GameMIDlet.lastTime);
					try {
						// The test body runs inside the lock, so nothing but the test paints or
						// advances the game.
						base.evaluate();
					} finally {
						// leave a screen the free-running loop can paint without a map
						set("nextState", 0x1000);
					}
				}
			}
		};
	}

	/**
	 * The emulator's main call returns while the MIDlet is still starting. The loop below polls
	 * every 10 ms, up to 200 times (about 2 s), until the current Displayable is a GameCanvas.
	 */
	static void start() throws Exception {
		if (canvas != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		for (int i = 0; i < 200 && canvas == null; i++) {
			Object m = org.microemu.MIDletBridge.getCurrentMIDlet();
			if (m instanceof GameMIDlet && Display.getDisplay((GameMIDlet) m).getCurrent() instanceof GameMIDlet.GameCanvas) {
				midlet = (GameMIDlet) m;
				canvas = (GameMIDlet.GameCanvas) Display.getDisplay(midlet).getCurrent();
				// The Display's private eventDispatcher is the object apply synchronizes on.
				dispatcher = field(Display.class, "eventDispatcher").get(Display.getDisplay(midlet));
			} else {
				Thread.sleep(10);
			}
		}
		if (canvas == null) {
			throw new IllegalStateException("GameMIDlet did not start");
		}
		// Writes the music setting into record 1 of the music store before any test runs.
		putRecord("music", new byte[] {0}); // no music: this host has no sound line
	}

	/** Waits until the game loop is parked on the lock and the event thread is not painting. */
	static void quiesce() throws Exception {
		// Rechecks every 5 ms for up to 400 tries. In one pass the thread running GameCanvas.run
		// counts as idle only if it is BLOCKED with EventDispatcher.put on its stack. The
		// event-thread counts as idle whenever it is not RUNNABLE. loop is kept as the last thread
		// seen running GameCanvas.run.
		for (int i = 0; i < 400; i++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				StackTraceElement[] st = t.getStackTrace();
				String trace = java.util.Arrays.asList(st).toString();
				if (trace.contains("GameCanvas.run")) {
					loop = t;
					busy |= t.getState() != Thread.State.BLOCKED || !trace.contains("EventDispatcher.put");
				}
				if (t.getName().equals("event-thread")) {
					busy |= t.getState() == Thread.State.RUNNABLE;
				}
			}
			if (!busy && loop != null) {
				return;
			}
			Thread.sleep(5);
		}
		throw new IllegalStateException("game threads did not stop");
	}

	// ---- driving ----

	/** Presses and releases each key, with one 50 ms frame after each as the game loop would. */
	public void key(int... keys) {
		// Press and release happen with no frame in between, so the press handler has run before
		// updateScrolling and paint see the result.
		for (int k : keys) {
			canvas.keyPressed(k);
			canvas.keyReleased(k);
			frame(50);
		}
	}

	/** One pass of the game loop: the clock advances, updateScrolling runs, then paint. */
	public void frame(int ms) {
		// The clock moves forward by ms before the update, so time-based waits in the game count
		// test frames, not wall time.
		GameMIDlet.currentTime += ms;
		call("updateScrolling");
		// Clears last frame's captures so drawn and digits hold only what this paint draws.
		drawn.setLength(0);
		digits.clear();
		if (screen == null) {
			screen = Image.createImage(176, 220);
		}
		canvas.paint(new Screen(screen.getGraphics(), drawn, digits));
	}

	public void frames(int n, int ms) {
		for (int i = 0; i < n; i++) {
			frame(ms);
		}
	}

	/**
	 * Plays on until the state is want: on a text box it lets the text type out and presses
	 * select, on a removal message it presses select, elsewhere it steps 250 ms frames.
	 */
	public void story(int want) {
		// Stops after 600 rounds. In the text states (0x3000, 0x3003, 0x3006 and any 0x27xx), 45
		// frames of 50 ms (2.25 s) pass before FIRE, so the text has finished typing when it is
		// dismissed.
		for (int n = 0; n < 600 && state() != want; n++) {
			int s = state();
			if (s == 0x3000 || s == 0x3003 || s == 0x3006 || (s & 0xFF00) == 0x2700) {
				frames(45, 50);
				key(FIRE);
			} else if (s == 0x2C00) {
				key(FIRE);
			} else {
				frame(250);
			}
		}
		if (state() != want) {
			throw new AssertionError("state " + hex(state()) + " never became " + hex(want));
		}
	}

	// ---- the battle of stage 1, played with keys ----

	/** A new game from the title, through the opening script, to the deployment screen. */
	public void toDeployment() {
		// title and titleCursor 0 pick the first title entry. The opening script then runs until
		// the deployment state 0xD000.
		title();
		set("titleCursor", 0);
		key(FIRE);
		story(0xD000);
	}

	/**
	 * A new game whose deployment marks the given list lines (0 燕青 the guest, 1 阿牛, 2 林风,
	 * 3 石岩, 4 苏墨), played on to the player's first turn.
	 */
	public void toBattle(int... lines) {
		toDeployment();
		int at = 0;
		for (int line : lines) {
			for (; at < line; at++) {
				key(DOWN);
			}
			key(FIRE);
		}
		story(0x2305);
	}

	/** The unit row, ally or enemy, whose name is given. */
	public int[] unit(String name) {
		// Allies are searched first, rows 0 to allyTotal - 1, then enemies, rows 0 to enemyCount -
		// 1. Each row's [15] indexes names. The row returned is the live array, so writes to it
		// change the game.
		for (int i = 0; i < i("allyTotal"); i++) {
			if (name.equals(names()[units()[i][15]])) {
				return units()[i];
			}
		}
		for (int i = 0; i < i("enemyCount"); i++) {
			if (name.equals(names()[enemies()[i][15]])) {
				return enemies()[i];
			}
		}
		throw new AssertionError("no unit " + name);
	}

	/** Moves whichever cursor is active with the arrow keys, columns first. */
	public void cursorTo(int x, int y) {
		// Each axis gets at most 20 key presses. A cursor that stops short because of a map edge
		// or a movement range fails the check below.
		for (int n = 0; n < 20 && i("cursorX") != x; n++) {
			key(i("cursorX") < x ? RIGHT : LEFT);
		}
		for (int n = 0; n < 20 && i("cursorY") != y; n++) {
			key(i("cursorY") < y ? DOWN : UP);
		}
		if (i("cursorX") != x || i("cursorY") != y) {
			throw new AssertionError("cursor stuck at " + i("cursorX") + "," + i("cursorY"));
		}
	}

	/** Puts the cursor on the named unit, selects it and picks menu entry (0 move, 1 attack, 2 skill, 3 wait). */
	public void act(String name, int entry) {
		// The menu opens on entry 0, and each DOWN moves one entry.
		cursorTo(unit(name)[10], unit(name)[11]);
		key(FIRE);
		for (int n = 0; n < entry; n++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Moves the named ally to (x, y) and confirms. */
	public void move(String name, int x, int y) {
		act(name, 0);
		cursorTo(x, y);
		key(FIRE);
	}

	/**
	 * Rounds 1-3 after toBattle: 林风 rides to (5,11), (5,8) and (7,7); in the third enemy phase
	 * 山贼 walks from (7,4) to (7,6) and strikes him.
	 */
	public void lure() {
		move("林风", 5, 11);
		endTurn();
		move("林风", 5, 8);
		endTurn();
		move("林风", 7, 7);
		endTurn();
	}

	/** Ends the turn from the system menu, then plays the enemy phase to the next player turn. */
	public void endTurn() {
		cursorTo(1, 13);
		// FIRE on (1,13) opens the system menu (state 0x230E in PlayerTurnTest). Four UPs reach
		// the end-turn entry, and FIRE chooses it.
		key(FIRE, UP, UP, UP, UP, FIRE);
		story(0x2305);
	}

	public int state() {
		return i("nextState");
	}

	public static String hex(int v) {
		return "0x" + Integer.toHexString(v);
	}

	/** Brings the game from the logo to the title screen. */
	public void title() {
		// From the logo (state 0), moving the clock 1 s past lastTime and painting once gets the
		// game past the logo before the title state is forced.
		if (state() == 0) {
			GameMIDlet.currentTime = GameMIDlet.lastTime + 1000;
			frame(0);
		}
		set("nextState", 0x1000);
	}

	// ---- fields and methods by reflection ----

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public Object get(String name) {
		try {
			return field(GameMIDlet.GameCanvas.class, name).get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int i(String name) {
		return ((Number) get(name)).intValue();
	}

	public void set(String name, Object value) {
		try {
			field(GameMIDlet.GameCanvas.class, name).set(canvas, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int[][] units() {
		return (int[][]) get("units");
	}

	public int[][] enemies() {
		return (int[][]) get("enemyUnits");
	}

	public String[] names() {
		return (String[]) get("names");
	}

	/** Calls a GameCanvas method by name; int arguments only. */
	public Object call(String name, int... args) {
		try {
			// The first declared method with a matching name and parameter count wins. Arguments
			// are boxed as Integer. Errors thrown inside the game come out as RuntimeExceptions
			// wrapping the game's own exception.
			for (Method m : GameMIDlet.GameCanvas.class.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					Object[] a = new Object[args.length];
					for (int k = 0; k < args.length; k++) {
						a[k] = args[k];
					}
					return m.invoke(canvas, a);
				}
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	// ---- record stores ----

	public static byte[] record(String store, int id) throws Exception {
		// Returns null when the store is empty. The store is created if it does not exist.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			return rs.getNumRecords() == 0 ? null : rs.getRecord(id);
		} finally {
			rs.closeRecordStore();
		}
	}

	public static void putRecord(String store, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Only one record is kept: the first write adds it, and later writes overwrite id 1.
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	/** Draws through to the real graphics and keeps the text drawn. */
	static class Screen extends Graphics {
		final Graphics g;
		final StringBuilder text;
		final Map<String, Integer> digits;
		int clipX, clipY, clipW, clipH;

		Screen(Graphics g, StringBuilder text, Map<String, Integer> digits) {
			this.g = g;
			this.text = text;
			this.digits = digits;
		}

		public void drawString(String s, int x, int y, int a) { text.append(s).append('\n'); g.drawString(s, x, y, a); }
		public void drawChar(char c, int x, int y, int a) { text.append(c); g.drawChar(c, x, y, a); }
		public void drawImage(Image i, int x, int y, int a) {
			// A 4 x 5 clip marks a digit cut. Its value is the position of clipX - x, the image's
			// offset in the sheet, in the offset list, and -1 if the offset is not listed. The key
			// is the clip's x,y.
			if (clipW == 4 && clipH == 5) { // a digit: its place in the sheet tells which
				digits.put(clipX + "," + clipY, Arrays.asList(31, 36, 40, 45, 50, 55, 60, 65, 70, 75).indexOf(clipX - x));
			}
			g.drawImage(i, x, y, a);
		}
		public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
		public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
		public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
		public void drawLine(int x, int y, int x2, int y2) { g.drawLine(x, y, x2, y2); }
		public void setColor(int c) { g.setColor(c); }
		public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
		public int getColor() { return g.getColor(); }
		public void setFont(Font f) { g.setFont(f); }
		public Font getFont() { return g.getFont(); }
		/**
		 * The clip is recorded as set, because drawImage needs its size and position. The getClip
		 * methods below still report the wrapped Graphics.
		 */
		public void setClip(int x, int y, int w, int h) { clipX = x; clipY = y; clipW = w; clipH = h; g.setClip(x, y, w, h); }
		public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
		public int getClipX() { return g.getClipX(); }
		public int getClipY() { return g.getClipY(); }
		public int getClipWidth() { return g.getClipWidth(); }
		public int getClipHeight() { return g.getClipHeight(); }
		public void translate(int x, int y) { g.translate(x, y); }
		public int getTranslateX() { return g.getTranslateX(); }
		public int getTranslateY() { return g.getTranslateY(); }
	}
}
