/*
 * Plays one MIDlet through several dress-up rounds in a fixed order, and each test starts from the
 * screen and outfit the previous one left. Items are picked through Game.wear. Results are checked
 * against the canvas's private arrays: wearIndices for the woman and itemIndices for the man. The
 * last test leaves through the pause menu's Exit, so no test can follow it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** Jobs 5, 6 and 7: dressing both figures, the score, the pause menu and playing again. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DressUpTest {
	/**
	 * The outfit after a reset has seven slots, where -1 means nothing worn. Slot 3, which an
	 * accessory later clears as the hair, is the exception and starts on item 0.
	 */
	static final int[] FRESH = { -1, -1, -1, 0, -1, -1, -1 };
	static DressupDolls2 game;

	@BeforeAll
	static void start() {
		game = Game.start();
		Game.toMainMenu(game, Game.STAR);
		Game.startGame(game);
	}

	@Test
	@Order(1)
	void dressBothFiguresAndScore() {
		assertEquals(0, Game.intField(game.menuCanvas, "editMode"), "dressing starts on the woman");
		Game.wear(game, 0, 10);
		Game.wear(game, 1, 12);
		assertArrayEquals(new int[] { 10, 12, -1, 0, -1, -1, -1 }, Game.ints(game.menuCanvas, "wearIndices"));
		Game.press(game.menuCanvas, Game.POUND);
		assertEquals(1, Game.intField(game.menuCanvas, "editMode"), "Done moves to the man");
		Game.wear(game, 6, 17);
		assertArrayEquals(new int[] { -1, -1, -1, 0, -1, -1, 17 }, Game.ints(game.menuCanvas, "itemIndices"));
		Game.press(game.menuCanvas, Game.POUND);
		assertEquals(1, game.menuCanvas.screenState, "the wait screen");
		Game.waitFor("the result screen", () -> game.menuCanvas.screenState == 2);
		// (100 + 100 + 5 woman's hair + 100 + 7 man's hair + 50) / 140
		assertEquals(2, game.menuCanvas.rating);
		// Score reads as ten times the rating, here with 2 and in the third test with 3 giving 30.
		assertEquals(20, Game.intField(game.menuCanvas, "score"));
		// The test waits for bottomSlide to reach 120, because painting before the masks have slid
		// open would leave the stars hidden.
		Game.waitFor("the masks to open", () -> Game.intField(game.menuCanvas, "bottomSlide") >= 120);
		Image result = Game.paint(game.menuCanvas);
		for (int star = 0; star < 10; star++) {
			// Stars sit in one column at x 312 and climb 13 px each from y 199, so star 9 is at y
			// 82. With rating 2, only stars 0 and 1 are lit.
			int color = Game.rgb(result, 312, 199 - star * 13);
			assertEquals(star < 2 ? 0xFFD020 : 0x505050, color, "star " + star);
		}
	}

	@Test
	@Order(2)
	void menuOnTheResultScreenPlaysAgainWithAClearedOutfit() {
		assertEquals(2, game.menuCanvas.screenState, "the result screen of the outfit above");
		// STAR on the result screen plays again, putting both figures back to FRESH and editing
		// back on the woman.
		Game.press(game.menuCanvas, Game.STAR);
		assertEquals(0, game.menuCanvas.screenState);
		assertEquals(0, Game.intField(game.menuCanvas, "editMode"));
		assertArrayEquals(FRESH, Game.ints(game.menuCanvas, "wearIndices"));
		assertArrayEquals(FRESH, Game.ints(game.menuCanvas, "itemIndices"));
		Game.wear(game, 3, 4);
		// The reference is kept so assertNotSame can tell whether replaying makes a new Image
		// object for the hair.
		Image wornHair = game.menuCanvas.wornHair;
		Game.finishOutfit(game);
		Game.press(game.menuCanvas, Game.STAR);
		assertNotNull(game.menuCanvas.wornHair);
		assertNotSame(wornHair, game.menuCanvas.wornHair, "the worn hair's image is not kept");
	}

	@Test
	@Order(3)
	void ratingCountsEveryChoiceOfBothFigures() {
		Game.wear(game, 5, 22);
		Game.wear(game, 4, 20);
		Game.press(game.menuCanvas, Game.POUND);
		Game.wear(game, 5, 21);
		Game.wear(game, 2, 11);
		Game.finishOutfit(game);
		// (100 + 100 + 5 + 100 + 100 + 7 + 50) / 140 = 3.3
		assertEquals(3, game.menuCanvas.rating);
		assertEquals(30, Game.intField(game.menuCanvas, "score"));
		Game.press(game.menuCanvas, Game.STAR);
	}

	@Test
	@Order(4)
	void womanTopsThatCoverTheLegsAndBottomsExcludeEachOther() {
		// A bottom clears top 9, and top 11 clears the bottom, while top 3 sits together with a
		// bottom.
		Game.wear(game, 5, 9);
		Game.wear(game, 1, 0);
		int[] worn = Game.ints(game.menuCanvas, "wearIndices");
		assertEquals(-1, worn[5], "a bottom removes top 9");
		assertEquals(0, worn[1]);
		Game.wear(game, 5, 11);
		worn = Game.ints(game.menuCanvas, "wearIndices");
		assertEquals(-1, worn[1], "top 11 removes the bottom");
		Game.wear(game, 1, 0);
		Game.wear(game, 5, 3);
		worn = Game.ints(game.menuCanvas, "wearIndices");
		assertEquals(0, worn[1], "other tops keep the bottom");
		assertEquals(3, worn[5]);
	}

	@Test
	@Order(5)
	void manAccessoriesRemoveHairAndBottomsExcludeShoes() {
		Game.press(game.menuCanvas, Game.POUND);
		Game.wear(game, 0, 3);
		assertEquals(0, Game.ints(game.menuCanvas, "itemIndices")[3], "accessory 3 keeps the hair");
		// Five steps land on accessory 7, because 5 and 6 are skipped, as the next test checks
		// through itemIndex.
		Game.wear(game, 0, 5);
		int[] worn = Game.ints(game.menuCanvas, "itemIndices");
		assertEquals(7, worn[0]);
		assertEquals(-1, worn[3], "accessory 7 removes the hair");
		Game.wear(game, 1, 1);
		Game.wear(game, 4, 0);
		worn = Game.ints(game.menuCanvas, "itemIndices");
		assertEquals(-1, worn[1], "shoes remove bottom 1");
		assertEquals(0, worn[4]);
		Game.wear(game, 1, 4);
		worn = Game.ints(game.menuCanvas, "itemIndices");
		assertEquals(-1, worn[4], "bottom 4 removes the shoes");
		Game.wear(game, 1, 2);
		Game.wear(game, 4, 0);
		worn = Game.ints(game.menuCanvas, "itemIndices");
		assertEquals(2, worn[1], "bottom 2 and shoes go together");
		assertEquals(0, worn[4]);
	}

	@Test
	@Order(6)
	void manItemsSkipTheGapsAndBothFiguresWrap() {
		DressupCanvas canvas = game.menuCanvas;
		Game.wear(game, 0, 5);
		assertEquals(7, Game.intField(canvas, "itemIndex"), "accessories 5 and 6 are skipped forward");
		// LEFT steps forward and RIGHT steps back, so from 7 a RIGHT skips 6 and 5 and lands on 4.
		Game.press(canvas, Game.RIGHT);
		assertEquals(4, Game.intField(canvas, "itemIndex"), "and backward");
		Game.wear(game, 1, 7);
		assertEquals(8, Game.intField(canvas, "itemIndex"), "bottom 7 is skipped");
		Game.wear(game, 5, 8);
		assertEquals(9, Game.intField(canvas, "itemIndex"), "top 8 is skipped");
		// One RIGHT from item 0 wraps to 19, the man's last accessory, and one LEFT from 19 wraps
		// back to 0.
		Game.wear(game, 0, 0);
		Game.press(canvas, Game.RIGHT);
		assertEquals(19, Game.intField(canvas, "itemIndex"), "back from the first wraps to the last");
		Game.press(canvas, Game.LEFT);
		assertEquals(0, Game.intField(canvas, "itemIndex"), "on from the last wraps to the first");
		Game.finishOutfit(game);
		Game.press(canvas, Game.STAR);
		Game.wear(game, 0, 5);
		assertEquals(5, Game.intField(canvas, "itemIndex"), "the woman has no gaps");
		Game.wear(game, 0, 0);
		Game.press(canvas, Game.RIGHT);
		assertEquals(10, Game.intField(canvas, "itemIndex"), "the woman wraps too");
	}

	@Test
	@Order(7)
	void pauseMenuContinuesStartsAnewGoesToTheMenuAndExits() {
		Game.wear(game, 3, 4);
		int[] outfit = Game.ints(game.menuCanvas, "wearIndices");
		pause();
		Game.press(game.stageCanvas, Game.SELECT);
		Game.waitFor("Continue", () -> game.display.getCurrent() == game.menuCanvas);
		assertArrayEquals(outfit, Game.ints(game.menuCanvas, "wearIndices"), "the same outfit");
		pause();
		Game.press(game.stageCanvas, Game.DOWN, Game.SELECT);
		Game.waitFor("New Game", () -> game.display.getCurrent() == game.menuCanvas);
		// Waits out the outfit reset that keeps running while the switch to the dress-up screen
		// lands, before FRESH is checked.
		Game.sleep(300);
		assertArrayEquals(FRESH, Game.ints(game.menuCanvas, "wearIndices"), "a fresh outfit");
		pause();
		Game.press(game.stageCanvas, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(2, DressupDolls2.state, "Main Menu");
		// After Main Menu, the first entry reads Continue, which pause() then picks to return to
		// the dress-up screen.
		assertEquals("Continue", game.stageCanvas.mainMenuItems[0]);
		pause();
		Game.press(game.stageCanvas, Game.UP, Game.SELECT);
		Game.waitFor("Exit to end the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNull(game.stageCanvas, "destroyApp ran");
	}

	/**
	 * Main menu entry 0 leads back to the dress-up screen. STAR there sets state 100, and the
	 * stage canvas then shows the pause menu.
	 */
	private static void pause() {
		if (DressupDolls2.state == 2) {
			Game.chooseMainMenu(game, 0);
		}
		Game.waitFor("the dress-up screen", () -> game.display.getCurrent() == game.menuCanvas);
		Game.press(game.menuCanvas, Game.STAR);
		assertEquals(100, DressupDolls2.state);
		Game.waitFor("the pause menu", () -> game.display.getCurrent() == game.stageCanvas);
	}
}
