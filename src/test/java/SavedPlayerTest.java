/*
 * Runs two MIDlets one after the other in one JVM, both keeping record stores in files under a
 * temporary home. It checks that the name and email of a submit survive a restart and fill the
 * next submit form. The second start waits until the first MIDlet has ended.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 9, with the No(#) answer to the sound prompt: the last submit's player comes back after a restart. */
class SavedPlayerTest {
	static Process server;

	@BeforeAll
	static void start() throws IOException {
		// record stores in files, as the window keeps them, under a home of this test's own
		System.setProperty("user.home", Files.createTempDirectory("saved-player").toString());
		// The first run's submit must succeed to reach the main menu, so a server is needed.
		server = Game.startServer(Game.freePort());
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	@Test
	void theLastSubmittedNameAndEmailFillTheFormAfterARestart() {
		DressupDolls2 first = Game.start("--rms", "file");
		Game.toMainMenu(first, Game.POUND);
		assertEquals("Sound Off", first.stageCanvas.mainMenuItems[2]);
		assertEquals(1, first.musicMode);
		submit(first, "Ann Lee", "ann@example.com");
		Game.chooseMainMenu(first, 5);
		// Only one MIDlet runs per JVM, so the second start waits for the first to end.
		Game.waitFor("the first MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first);

		DressupDolls2 second = Game.start("--rms", "file");
		assertNotSame(first, second);
		Game.toMainMenu(second, Game.STAR);
		Game.startGame(second);
		Game.finishOutfit(second);
		Game.press(second.menuCanvas, Game.POUND);
		Game.waitFor("the submit form", () -> second.display.getCurrent() == second.submitForm);
		// Both fields come from the record the first run saved.
		assertEquals("Ann Lee", second.submitForm.nameField.getString());
		assertEquals("ann@example.com", second.submitForm.emailField.getString());
	}

	private static void submit(DressupDolls2 game, String name, String email) {
		Game.startGame(game);
		Game.finishOutfit(game);
		Game.press(game.menuCanvas, Game.POUND);
		Game.waitFor("the submit form", () -> game.display.getCurrent() == game.submitForm);
		game.submitForm.nameField.setString(name);
		game.submitForm.emailField.setString(email);
		Game.command(game.submitForm, "OK");
		Game.waitFor("the main menu", () -> DressupDolls2.state == 2 && game.display.getCurrent() == game.stageCanvas);
	}
}
