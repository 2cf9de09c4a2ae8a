/*
 * Drives one MIDlet in a fixed order, on shared state, from the sound prompt through the main
 * menu's Instructions, About and Sound entries to Exit. It also checks the bitmap font's anchor
 * handling and its loading from a slow stream. The stage canvas is painted before each read of the
 * page counters.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** Jobs 1 to 4 and 15 of one MIDlet: start-up with sound, the main menu's pages, sound, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartUpAndMenuTest {
	static DressupDolls2 game;

	@BeforeAll
	static void start() {
		game = Game.start();
	}

	@Test
	@Order(1)
	void startUpWithSoundReachesTheMainMenu() {
		Game.waitForState(101);
		Game.press(game.stageCanvas, Game.STAR);
		// STAR answers the prompt with sound on, which moves to state 1 at once with musicMode 0.
		assertEquals(1, DressupDolls2.state);
		assertEquals(0, game.musicMode);
		assertEquals("Sound On", game.stageCanvas.mainMenuItems[2]);
		Game.press(game.stageCanvas, Game.SELECT);
		Game.waitForState(11113);
		Game.press(game.stageCanvas, Game.SELECT);
		Game.waitForState(2);
		// Across these tests, entry 0 starts, 1 opens instructions, 2 toggles sound, 3 opens
		// designs, 4 opens about and 5 exits.
		assertEquals(6, game.stageCanvas.mainMenuItems.length);
		assertEquals(Player.STARTED, game.player.getState());
	}

	@Test
	@Order(2)
	void instructionsTurnPagesAndReturn() {
		int[] backKeys = { Game.STAR, Game.SELECT, Game.POUND };
		// Each of STAR, SELECT and POUND must leave the instructions, so the loop reopens them for
		// every key.
		for (int back : backKeys) {
			Game.chooseMainMenu(game, 1);
			assertEquals(21, DressupDolls2.state);
			Game.paint(game.stageCanvas);
			assertEquals(1, Game.intField(game.stageCanvas, "scrollPage"));
			// Thirteen lines at eight a page need two pages: eight lines on the first and five on
			// the second.
			assertEquals(2, Game.intField(game.stageCanvas, "pageCount"), "13 lines at 8 a page");
			Game.press(game.stageCanvas, Game.DOWN);
			Game.paint(game.stageCanvas);
			assertEquals(2, Game.intField(game.stageCanvas, "scrollPage"));
			Game.press(game.stageCanvas, back);
			assertEquals(2, DressupDolls2.state);
		}
	}

	@Test
	@Order(3)
	void pagesStopAtTheFirstAndLastPage() {
		Game.chooseMainMenu(game, 1);
		// Three DOWNs from page 1 stop at 2, and three UPs stop at 1, so paging does not wrap.
		Game.press(game.stageCanvas, Game.DOWN, Game.DOWN, Game.DOWN);
		Game.paint(game.stageCanvas);
		assertEquals(2, Game.intField(game.stageCanvas, "scrollPage"));
		Game.press(game.stageCanvas, Game.UP, Game.UP, Game.UP);
		Game.paint(game.stageCanvas);
		assertEquals(1, Game.intField(game.stageCanvas, "scrollPage"));
		Game.press(game.stageCanvas, Game.POUND);
		assertEquals(2, DressupDolls2.state);
	}

	@Test
	@Order(4)
	void aboutShowsItsPageAndReturns() {
		Game.chooseMainMenu(game, 4);
		assertEquals(24, DressupDolls2.state);
		Game.paint(game.stageCanvas);
		assertEquals(1, Game.intField(game.stageCanvas, "pageCount"));
		Game.press(game.stageCanvas, Game.STAR);
		assertEquals(2, DressupDolls2.state);
	}

	@Test
	@Order(5)
	void soundToggleFlipsTheLabelMusicModeAndPlayer() {
		Game.chooseMainMenu(game, 2);
		assertEquals("Sound Off", game.stageCanvas.mainMenuItems[2]);
		assertEquals(1, game.musicMode);
		assertNotEquals(Player.STARTED, game.player.getState());
		// The cursor stays on entry 2, so SELECT toggles sound back on.
		Game.press(game.stageCanvas, Game.SELECT);
		assertEquals("Sound On", game.stageCanvas.mainMenuItems[2]);
		assertEquals(0, game.musicMode);
		Game.paint(game.stageCanvas);
		assertEquals(Player.STARTED, game.player.getState());
	}

	@Test
	@Order(6)
	void bitmapFontPlacesTextByItsAnchor() {
		BitmapFont font = game.fontRenderer;
		int[] left = inkBounds(font, Graphics.TOP | Graphics.LEFT);
		assertTrue(left[0] >= 100 && left[0] <= 102, "LEFT starts at x");
		assertTrue(left[1] >= 100 && left[3] <= 115, "TOP keeps the 15 px line below y");
		int[] right = inkBounds(font, Graphics.TOP | Graphics.RIGHT);
		assertTrue(right[2] >= 97 && right[2] <= 100, "RIGHT ends at x");
		int[] center = inkBounds(font, Graphics.TOP | Graphics.HCENTER);
		// The centred text's shift from LEFT must be half of RIGHT's, to within one pixel. For
		// example, if RIGHT moves the ink 20 px left, HCENTER moves it 10.
		assertTrue(Math.abs((center[0] - left[0]) - (right[0] - left[0]) / 2) <= 1, "HCENTER moves half as far as RIGHT");
		int[] bottom = inkBounds(font, Graphics.BOTTOM | Graphics.LEFT);
		assertEquals(left[1] - 15, bottom[1], "BOTTOM moves up a line");
		int[] vcenter = inkBounds(font, Graphics.VCENTER | Graphics.LEFT);
		// Half of the 15 px line is taken as 7.
		assertEquals(left[1] - 7, vcenter[1], "VCENTER moves up half a line");
		// Anchors without a vertical part, or with two horizontal parts, draw nothing, so
		// inkBounds returns null.
		assertNull(inkBounds(font, Graphics.LEFT), "no vertical anchor draws nothing");
		assertNull(inkBounds(font, Graphics.TOP | Graphics.LEFT | Graphics.RIGHT), "two horizontal anchors draw nothing");
	}

	/** Draws "HI" at (100, 100) on black and returns the white pixels' x0, y0, x1, y1, or null. */
	private static int[] inkBounds(BitmapFont font, int anchor) {
		Image image = Image.createImage(200, 200);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 200, 200);
		font.drawString(g, "HI", 100, 100, anchor);
		int[] bounds = null;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// On the black ground, a pixel whose blue channel passes 0x80 counts as ink. The
				// right and bottom bounds are kept one past the last ink pixel.
				if ((Game.rgb(image, x, y) & 0xFF) > 0x80) {
					if (bounds == null) {
						bounds = new int[] { x, y, x + 1, y + 1 };
					}
					bounds[0] = Math.min(bounds[0], x);
					bounds[1] = Math.min(bounds[1], y);
					bounds[2] = Math.max(bounds[2], x + 1);
					bounds[3] = Math.max(bounds[3], y + 1);
				}
			}
		}
		return bounds;
	}

	@Test
	@Order(7)
	void bitmapFontReadsAResourceThatArrivesInPieces() throws Exception {
		// BitmapFont in a class loader of its own, whose resource stream says nothing is available
		// and gives at most 100 bytes a read, as some devices' streams do
		ClassLoader device = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Defining BitmapFont in this loader, rather than delegating, sends its resource
				// lookups through the getResourceAsStream below.
				if (!name.equals("BitmapFont")) {
					return super.loadClass(name, resolve);
				}
				try (InputStream in = getParent().getResourceAsStream("BitmapFont.class")) {
					byte[] code = in.readAllBytes();
					return defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			@Override
			public InputStream getResourceAsStream(String name) {
				// With available() at 0 and at most 100 bytes a read, the load only matches if
				// BitmapFont keeps reading until the whole resource is in.
				return new FilterInputStream(getParent().getResourceAsStream(name)) {
					@Override
					public int available() {
						return 0;
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		Object font = device.loadClass("BitmapFont").getMethod("load", String.class, int.class).invoke(null, "/15w.fnt", 15);
		// The glyph table and image width are compared with the game's own font, loaded the usual
		// way.
		assertArrayEquals((int[][]) Game.field(game.fontRenderer, "glyphs"), (int[][]) Game.field(font, "glyphs"));
		assertEquals(((Image) Game.field(game.fontRenderer, "fontImage")).getWidth(), ((Image) Game.field(font, "fontImage")).getWidth());
	}

	@Test
	@Order(8)
	void exitOnTheMainMenuEndsTheMidlet() {
		// Entry 5 is Exit, and destroyApp clears stageCanvas, which the final assert reads.
		Game.chooseMainMenu(game, 5);
		Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNull(game.stageCanvas, "destroyApp ran");
	}
}
