/*
 * Runs one MIDlet against the design server that Game.startServer runs, and each test relies on
 * what earlier tests sent or left on screen. Three designs go straight over HTTP before the game
 * starts, and the game submits a fourth in the second test. The browsing, searching and rating
 * tests check lists built from those four through the stage canvas's private fields. The last test
 * stops the server to reach the failure path.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 8 and 10 to 14 against the design server's stand-in, and their error paths. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineDesignsTest {
	static final String GAME = "&game=SuperHeroMagicMaker";
	/**
	 * Fourteen layer codes joined by URL-encoded bars, the length a design needs to be shown, as
	 * the test with three codes checks.
	 */
	static final String LAYERS = "&d=1%7C2%7C0%7C3%7C4%7C5%7C6%7C0%7C1%7C2%7C3%7C4%7C5%7C6";
	static DressupDolls2 game;
	static Process server;

	@BeforeAll
	static void start() throws IOException {
		// startServer points the JVM's HTTP proxy at this port, so both Game.get and the game's
		// own requests reach the server.
		server = Game.startServer(Game.freePort());
		// Ratings 9, 10 and 3 give the popular list its order, and sending these one by one gives
		// the latest list its order.
		Game.get("sub.aspx?name=Cara+Stone&email=cara%40example.com&rate=9" + LAYERS + GAME);
		Game.get("sub.aspx?name=Eve+Lee&email=eve%40example.com&rate=10" + LAYERS + GAME);
		Game.get("sub.aspx?name=Dan+Vale&email=dan%40example.com&rate=3" + LAYERS + GAME);
		game = Game.start();
		Game.toMainMenu(game, Game.STAR);
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	@Test
	@Order(0)
	void myDesignsBeforeAnySubmitShowDesignNotFound() {
		openDesignsMenu(2);
		Game.waitForState(999);
		Game.waitForState(23);
		// STAR on state 23 goes back to the main menu, which the next test's startGame needs.
		Game.press(game.stageCanvas, Game.STAR);
	}

	@Test
	@Order(1)
	void anEmptyNameOrEmailShowsTheAlertAndTheFormStays() {
		Game.startGame(game);
		// Nothing is worn, so the design sent in the next test is two untouched outfits.
		Game.finishOutfit(game);
		Game.press(game.menuCanvas, Game.POUND);
		Game.waitFor("the submit form", () -> game.display.getCurrent() == game.submitForm);
		game.submitForm.emailField.setString("ann@example.com");
		Game.command(game.submitForm, "OK");
		Game.waitFor("the alert", () -> game.display.getCurrent() instanceof Alert);
		assertEquals("Please fill the fields marked with '*'", ((Alert) game.display.getCurrent()).getString());
		assertEquals(2, game.menuCanvas.screenState, "nothing is sent");
		assertNotEquals(11, DressupDolls2.state);
	}

	@Test
	@Order(2)
	void okSavesThePlayerAndSendsTheDesign() throws IOException {
		game.submitForm.nameField.setString("Ann Lee");
		Game.command(game.submitForm, "OK");
		Game.waitFor("the main menu", () -> DressupDolls2.state == 2 && game.display.getCurrent() == game.stageCanvas);
		assertEquals("Ann Lee|ann@example.com", DesignStore.load());
		// MicroEmulator's connection lets go of its URLConnection when it is closed
		assertNull(Game.field(Game.field(game.pointsForm, "connection"), "cn"), "the submit's connection is closed");
		// The layers are the woman's FRESH outfit followed by the man's, fourteen codes in all,
		// because the outfit was finished untouched.
		assertEquals("4^Ann Lee^0^-1|-1|-1|0|-1|-1|-1|-1|-1|-1|0|-1|-1|-1",
				Game.get("myrecord.aspx?name=Ann+Lee&email=ann%40example.com&t=1" + GAME));
	}

	@Test
	@Order(3)
	void popularDesignsShowTheBestRatedFirstAndBrowseBothWays() {
		openDesigns(0);
		assertArrayEquals(new String[] { "Eve Lee", "Cara Stone", "Dan Vale", "Ann Lee" }, (String[]) Game.field(game.stageCanvas, "designTitles"));
		Image browser = Game.paint(game.stageCanvas);
		assertEquals(2300, DressupDolls2.state, "the browser drew without falling back");
		assertTrue(hasColor(browser, 0xE8B890) && hasColor(browser, 0xD09870), "both figures");
		for (int star = 0; star < 10; star++) {
			// Stars stand at x 312 from y 205 upward in 13 px steps, and a rating of 10 lights all
			// ten.
			assertEquals(0xFFD020, Game.rgb(browser, 312, 205 - star * 13), "ten stars for 10");
		}
		Game.press(game.stageCanvas, Game.RIGHT);
		assertEquals(1, Game.intField(game.stageCanvas, "selectedIndex"));
		Game.press(game.stageCanvas, Game.LEFT, Game.LEFT);
		assertEquals(3, Game.intField(game.stageCanvas, "selectedIndex"), "left from the first wraps");
		Game.press(game.stageCanvas, Game.RIGHT);
		assertEquals(0, Game.intField(game.stageCanvas, "selectedIndex"), "right from the last wraps");
		leaveBrowser();
	}

	@Test
	@Order(4)
	void latestDesignsShowTheNewestFirst() {
		openDesigns(1);
		assertArrayEquals(new String[] { "Ann Lee", "Dan Vale", "Eve Lee", "Cara Stone" }, (String[]) Game.field(game.stageCanvas, "designTitles"));
		leaveBrowser();
	}

	@Test
	@Order(5)
	void myDesignsShowTheSavedPlayersDesign() {
		openDesigns(2);
		assertEquals(1, game.stageCanvas.designCount);
		assertEquals("Ann Lee", ((String[]) Game.field(game.stageCanvas, "designTitles"))[0]);
		leaveBrowser();
	}

	@Test
	@Order(6)
	void searchFindsByPartOfTheName() {
		// A leading space and capitals in the query still match both names that contain the part.
		search(" LEE");
		Game.waitForState(2300);
		assertArrayEquals(new String[] { "Ann Lee", "Eve Lee" }, (String[]) Game.field(game.stageCanvas, "designTitles"));
		leaveBrowser();
	}

	@Test
	@Order(7)
	void searchWithNoMatchShowsDesignNotFound() {
		search("nobody");
		Game.waitForState(999);
		Game.waitForState(23);
	}

	@Test
	@Order(8)
	void rateADesignSendsTheVoteAndShowsTheNewRating() {
		openDesigns(0);
		Game.press(game.stageCanvas, Game.STAR);
		assertEquals(1, game.stageCanvas.subState);
		assertEquals(10, Game.intField(game.stageCanvas, "rating"), "rating starts at the design's own");
		// UP at 10 does nothing, so the two DOWNs give 8 rather than 9. Two UPs then bring it back
		// to 10 before SELECT votes.
		Game.press(game.stageCanvas, Game.UP, Game.DOWN, Game.DOWN);
		assertEquals(8, Game.intField(game.stageCanvas, "rating"));
		Game.press(game.stageCanvas, Game.UP, Game.UP, Game.SELECT);
		// The vote runs in the background, and subState 0 together with busy 0 marks it done.
		Game.waitFor("the vote", () -> game.stageCanvas.subState == 0 && game.stageCanvas.busy == 0);
		assertEquals(10, ((int[]) Game.field(game.stageCanvas, "ratings"))[0], "10 shows as 10");
		Game.press(game.stageCanvas, Game.STAR, Game.POUND);
		assertEquals(0, game.stageCanvas.subState, "Back leaves rating");
		assertEquals(2300, DressupDolls2.state);
		leaveBrowser();
	}

	@Test
	@Order(9)
	void aDesignWithFewerThan14LayerCodesIsNotFound() throws IOException {
		// Sent straight to the server with three codes, so the game finds the name but treats the
		// design as not found.
		Game.get("sub.aspx?name=Zed+Short&email=zed%40example.com&rate=5&d=1%7C2%7C3" + GAME);
		search("zed");
		Game.waitForState(999);
		Game.waitForState(23);
	}

	@Test
	@Order(10)
	void submittingWithTheServerDownShowsConnectionFailed() throws InterruptedException {
		// Waiting for the process to end closes its port before the game tries to connect.
		server.destroy();
		server.waitFor();
		Game.press(game.stageCanvas, Game.STAR);
		Game.startGame(game);
		Game.finishOutfit(game);
		Game.press(game.menuCanvas, Game.POUND);
		Game.waitFor("the submit form", () -> game.display.getCurrent() == game.submitForm);
		// The name comes back from DesignStore, so OK passes the form's check and reaches the
		// network.
		assertEquals("Ann Lee", game.submitForm.nameField.getString());
		Game.command(game.submitForm, "OK");
		// The failure replaces the points form's contents with one text item and keeps the form on
		// screen with a Try Again command.
		Game.waitFor("Connection Failed", () -> game.pointsForm.size() == 1
				&& ((StringItem) game.pointsForm.get(0)).getText().startsWith("Connection Failed"));
		assertNotNull(Game.findCommand(game.pointsForm, "Try Again"));
		assertEquals(game.pointsForm, game.display.getCurrent());
	}

	/** From the main menu or the designs menu, entry of the designs menu, to the browser. */
	private static void openDesigns(int entry) {
		openDesignsMenu(entry);
		Game.waitForState(2300);
	}

	/**
	 * Main menu entry 3 opens the designs menu, and from any other state the designs menu is taken
	 * to be showing already.
	 */
	private static void openDesignsMenu(int entry) {
		if (DressupDolls2.state == 2) {
			Game.chooseMainMenu(game, 3);
		}
		Game.choose(game, "designMenuIndex", entry);
	}

	private static void search(String name) {
		openDesignsMenu(3);
		Game.waitFor("the search form", () -> game.display.getCurrent() == game.searchForm);
		game.searchForm.nameField.setString(name);
		Game.command(game.searchForm, "OK");
	}

	private static void leaveBrowser() {
		Game.press(game.stageCanvas, Game.POUND);
		Game.waitForState(23);
	}

	private static boolean hasColor(Image image, int color) {
		// Every second pixel in each direction is enough to hit the figures' colour areas, and it
		// quarters the reads.
		for (int y = 0; y < 240; y += 2) {
			for (int x = 0; x < 320; x += 2) {
				if (Game.rgb(image, x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}
}
