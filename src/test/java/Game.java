import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts DressupDolls2 in MicroEmulator's headless host (one MIDlet per JVM), gives
 * keys and commands the way the host does, waits for states, and runs the design server's
 * stand-in from stubs/.
 */
final class Game {
	/**
	 * Negative codes are the host's game keys (arrows and select). 42 and 35 are the '*' and '#'
	 * characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STAR = 42, POUND = 35;

	static DressupDolls2 start(String... hostArgs) {
		// With the system class loader the MIDlet's classes are the test's own, so the cast and
		// reflective field reads below work.
		List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader"));
		args.addAll(Arrays.asList(hostArgs));
		// A 320×240 screen, matching the image size paint uses and the pixel positions the tests
		// check.
		args.addAll(Arrays.asList("--resizableDevice", "320", "240", "DressupDolls2"));
		Headless.main(args.toArray(new String[0]));
		DressupDolls2 game = (DressupDolls2) MIDletBridge.getCurrentMIDlet();
		assertNotNull(game);
		return game;
	}

	/** The loading bar, the sound prompt answered with soundKey, the intro picture and text. */
	static void toMainMenu(DressupDolls2 game, int soundKey) {
		// The sound prompt (101), the intro picture (1), the intro text (11113), then the main
		// menu (2). Each key is only pressed once its state is reached.
		waitForState(101);
		press(game.stageCanvas, soundKey);
		waitForState(1);
		press(game.stageCanvas, SELECT);
		waitForState(11113);
		press(game.stageCanvas, SELECT);
		waitForState(2);
	}

	static void chooseMainMenu(DressupDolls2 game, int entry) {
		choose(game, "mainMenuIndex", entry);
	}

	/** Steps down the stage canvas's menu whose index is in menuIndex to entry, and selects it. */
	static void choose(DressupDolls2 game, String menuIndex, int entry) {
		// At most six DOWNs. The assert then names a menu that never reached entry.
		for (int i = 0; i < 6 && intField(game.stageCanvas, menuIndex) != entry; i++) {
			press(game.stageCanvas, DOWN);
		}
		assertEquals(entry, intField(game.stageCanvas, menuIndex), menuIndex + " in state " + DressupDolls2.state);
		press(game.stageCanvas, SELECT);
	}

	/** From the main menu to the dress-up screen on the woman. */
	static void startGame(DressupDolls2 game) {
		chooseMainMenu(game, 0);
		waitFor("the dress-up screen", () -> game.display.getCurrent() == game.menuCanvas);
		// state 7778 resets the outfit on every paint of the stage until the switch has landed
		sleep(300);
	}

	/** Opens category (stepping left from the current one) and wears the item steps to the left. */
	static void wear(DressupDolls2 game, int category, int steps) {
		DressupCanvas canvas = game.menuCanvas;
		// UP puts focus on the category row and DOWN returns it to the items, so LEFT steps
		// categories in between.
		press(canvas, UP);
		// Seven LEFTs cover the seven categories of a figure's outfit arrays.
		for (int i = 0; i < 7 && intField(canvas, "category") != category; i++) {
			press(canvas, LEFT);
		}
		assertEquals(category, intField(canvas, "category"), "category");
		press(canvas, DOWN);
		// Steps are counted from the item already selected in that category, not from its first
		// item.
		for (int i = 0; i < steps; i++) {
			press(canvas, LEFT);
		}
		press(canvas, SELECT);
	}

	/** Done(#) on both figures, then the wait screen until the result screen. */
	static void finishOutfit(DressupDolls2 game) {
		// editMode 0 is the woman. The first # moves to the man and the second ends the outfit.
		if (intField(game.menuCanvas, "editMode") == 0) {
			press(game.menuCanvas, POUND);
		}
		press(game.menuCanvas, POUND);
		waitFor("the result screen", () -> game.menuCanvas.screenState == 2);
	}

	/**
	 * keyPressed runs on this thread, so its effect on the fields is in place when press returns.
	 */
	static void press(DressupCanvas2 canvas, int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
		}
	}

	static void press(DressupCanvas canvas, int... keys) {
		for (int key : keys) {
			canvas.keyPressed(key);
		}
	}

	/** Fires the command labelled label on d, as the host does for a soft key. */
	static void command(Displayable d, String label) {
		assertNotNull(findCommand(d, label), label + " on " + d.getTitle());
		((CommandListener) d).commandAction(findCommand(d, label), d);
	}

	static Command findCommand(Displayable d, String label) {
		try {
			// The commands have no public getter in the MIDP API, so the method is reached by
			// reflection.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			for (Object c : (Vector<?>) getCommands.invoke(d)) {
				if (((Command) c).getLabel().equals(label)) {
					return (Command) c;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitForState(int state) {
		waitFor("state " + state, () -> DressupDolls2.state == state);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 s. The failure message carries the game's state at that moment.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (state " + DressupDolls2.state + ")");
			}
			sleep(20);
		}
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static Image paint(DressupCanvas2 canvas) {
		// Painted into an offscreen image so its pixels can be read back with getRGB.
		Image image = Image.createImage(320, 240);
		canvas.paint(image.getGraphics());
		return image;
	}

	static Image paint(DressupCanvas canvas) {
		Image image = Image.createImage(320, 240);
		canvas.paint(image.getGraphics());
		return image;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Alpha is dropped so colours compare as 0xRRGGBB.
		return pixel[0] & 0xFFFFFF;
	}

	static Object field(Object target, String name) {
		try {
			// getDeclaredField only finds fields declared on the target's own class, not inherited
			// ones.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int intField(Object target, String name) {
		return ((Number) field(target, name)).intValue();
	}

	static int[] ints(Object target, String name) {
		// A copy, so later presses cannot change an array a test has already read.
		return ((int[]) field(target, name)).clone();
	}

	/** Starts stubs/DesignServer.java on port and sends the game's HTTP requests to it. */
	static Process startServer(int port) throws IOException {
		// Launches the stub as a single-file source program with this JDK's java launcher.
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/DesignServer.java", String.valueOf(port));
		builder.redirectErrorStream(true).redirectOutput(new File("target/design-server-" + port + ".log"));
		Process server = builder.start();
		// Every HTTP URL in this JVM now goes to the stub as its proxy, whatever the URL's host.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Ready once a connect succeeds. A process that has died fails at once instead of waiting
		// out the timeout.
		waitFor("the design server", () -> {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 200);
				return true;
			} catch (IOException e) {
				if (!server.isAlive()) {
					fail("the design server stopped");
				}
				return false;
			}
		});
		return server;
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose a free loopback port. It is closed again before the stub
		// binds it.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** A request to the server under the game's own host name, through the same proxy setting. */
	static String get(String pathAndQuery) throws IOException {
		// The host name is handed to the proxy rather than resolved, so the stub answers for it.
		try (InputStream in = new URL("http://nimbleware.example/starcouple/" + pathAndQuery).openStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// ISO-8859-1 maps each byte to one char, so the body comes back byte for byte.
			return body.toString(StandardCharsets.ISO_8859_1.name());
		}
	}
}
