/*
 * Runs the menu, help, sound prompt and online design viewer screens from the integer
 * DressupDolls2.state. Keys change that state in keyPressed and handleSelect, and paint draws the
 * screen for it; some paint branches only change state, load images or switch the display, so
 * their effect shows on a later paint. startLoading runs an ActionRunnable with a mode number on
 * its own thread. The HTTP methods set busy while they run, parse '~'-separated records into
 * parallel per-design arrays, then move to state 230, which loads the selected design's layer
 * images and opens the viewer in state 2300. designCount doubles as a status: it is -1 after a
 * failure and 0 when nothing was found.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * A single Canvas whose look depends on the shared state value, so a paint call can change screens
 * or state as well as draw.
 */
public final class DressupCanvas2 extends Canvas {
	private DressupDolls2 midlet;
	private int pageCount;
	/**
	 * Counts paints on the not-found screen; it is reset to 0 wherever state 999 is entered.
	 */
	private int messageTimer;
	/**
	 * Most recent background loader; the viewer reads its action field to decide whether to draw
	 * the browse arrows.
	 */
	private ActionRunnable loader;
	private Image loadingImage;
	private Image introImage;
	private Image menuBackground;
	private Image selectedButton;
	private Image normalButton;
	private Image soundImage;
	private Image arrowUp;
	private Image arrowDown;
	private Image rankBackground;
	private Image backButton;
	private Image doneButton;
	private Image rateNowButton;
	/**
	 * 1-based page shown by drawTextPage; keys move it by one and drawTextPage clamps it to
	 * 1..pageCount, so the 0 stored after select keys means the first page.
	 */
	private int scrollPage;
	/**
	 * Score being chosen in rating mode, held within 1..10 by the up and down keys and sent by
	 * submitRating.
	 */
	private int rating;
	/**
	 * Number of parsed designs: 0 for an empty reply and -1 after a failed fetch or a bad record.
	 * Any value below 1 sends state 230 to the not-found screen.
	 */
	public int designCount;
	/**
	 * Index of the design on view into every per-design array built by parseDesigns.
	 */
	private int selectedIndex;
	/**
	 * Score of the design on view, replaced by the server's reply after a rating; a value of 0
	 * makes rating mode start at 1.
	 */
	private int currentRating;
	/**
	 * 0 while browsing designs in state 2300, 1 while choosing a rating.
	 */
	public int subState;
	private int subOffset;
	/**
	 * Width of the loading bar in pixels; it grows by 5 each paint and is reset at 120, which a
	 * byte holds without wrapping.
	 */
	private byte animOffset;
	/**
	 * Entry 0 reads Start Game or Continue, and entry 2 reads Sound On or Sound Off. The code
	 * compares these labels to pick actions, so they act as state and must match exactly.
	 */
	String[] mainMenuItems = new String[] { "Start Game", "Instructions", "Sound On", "View Designs", "About Nimbleware", "Exit" };
	private String[] pauseMenuItems = new String[] { "Continue", "New Game", "Main Menu", "Exit" };
	private String[] designMenuItems = new String[] { "Popular Designs", "Latest Designs", "My Designs", "Search" };
	String searchName = "";
	private int mainMenuIndex;
	private int designMenuIndex;
	int pauseMenuIndex;
	int canvasMode;
	/**
	 * 1 while a network request runs, else 0; select keys start no new load while it is 1, and the
	 * design menu shows Loading... instead of its buttons.
	 */
	int busy;
	/**
	 * Raw records cut from the reply on '~', one per design.
	 */
	private String[] designRecords;
	private String[] recordFields;
	private String[] layerCodes;
	private String[] designIds;
	private String[] designTitles;
	private String currentDesignId;
	/**
	 * Images for the seven costume slots of the design on view, null where a slot is empty;
	 * manLayers follows the same layout.
	 */
	private Image[] womanLayers = new Image[7];
	private Image[] manLayers = new Image[7];
	private Image leftArrow;
	private Image rightArrow;
	/**
	 * Per-design arrays of length designCount. The index arrays hold one code per slot,
	 * [design][slot], and -1 means no item.
	 */
	private int[] ratings;
	private int[][] womanLayerIndices;
	private int[][] manLayerIndices;
	/**
	 * Top of the design menu layout; together with menuSpacing it places the rows.
	 */
	private int mainMenuY = 125;
	private int menuSpacing = 34;
	private int textY = 110;
	private String[] introLines = new String[] {
			"Create your own",
			"Superhero couple",
			"with millions of",
			"combinations of",
			"costumes to choose",
			"from. The \'people\'s",
			"choice section lets",
			"the world vote on",
			"your creation and",
			"perhaps bestow on",
			"your superheroes",
			"the responsibility",
			"to save the world." };
	private String[] aboutLines = new String[] {
			"Did you know that Fugu",
			"is a fatal delicacy?",
			"Now experience the",
			"same heart pounding",
			"but yet deliciously",
			"prepared menu of games",
			"@ www.nimbleware.example",
			"What are you waiting",
			"for? Get Hooked!" };
	private String responseText;
	private String requestUrl;
	private HttpConnection connection;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Height of the black strip drawn behind the Back(*) label; drawTextPage keeps its arrows
	 * above it.
	 */
	private int softKeyBarHeight = 5;
	private int softKeyMargin = 5;

	/**
	 * Loads the images every screen shares. A failing load skips the rest of the list and leaves
	 * those fields null; only the trace is printed.
	 */
	public DressupCanvas2(DressupDolls2 midlet) {
		this.midlet = midlet;
		this.screenWidth = midlet.width;
		this.screenHeight = midlet.height;
		try {
			arrowUp = Image.createImage("/aru.png");
			arrowDown = Image.createImage("/ard.png");
			loadingImage = Image.createImage("/loading.png");
			introImage = Image.createImage("/intro.png");
			soundImage = Image.createImage("/sound.png");
			backButton = Image.createImage("/btn_back.png");
			doneButton = Image.createImage("/btn_done.png");
			rateNowButton = Image.createImage("/btn_ratenow.png");
			rankBackground = Image.createImage("/rankbg.png");
			leftArrow = Image.createImage("/panel_arr_l.png");
			rightArrow = Image.createImage("/panel_arr_r.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the loading, intro, menu and sound images so the collector can reclaim them before
	 * heavier screens. The arrows and buttons stay because drawTextPage and the viewer use them.
	 * Menu states that draw menuBackground need loadMenuImages first.
	 */
	public final void releaseImages() {
		loadingImage = null;
		introImage = null;
		menuBackground = null;
		selectedButton = null;
		normalButton = null;
		soundImage = null;
		System.gc();
	}

	/**
	 * Resumes music when the canvas becomes visible, but only if the sound label reads Sound On;
	 * the label is checked here, not musicMode.
	 */
	public final void showNotify() {
		if (mainMenuItems[2].equals("Sound On")) {
			try {
				midlet.player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses music on hide under the same label test as showNotify.
	 */
	public final void hideNotify() {
		if (mainMenuItems[2].equals("Sound On")) {
			try {
				midlet.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the three menu images, which releaseImages dropped.
	 */
	public final void loadMenuImages() {
		try {
			menuBackground = Image.createImage("/menubg.png");
			selectedButton = Image.createImage("/mbtn.png");
			normalButton = Image.createImage("/mbtn0.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the screen for the current state. States 15, 16, 230, 2301, 7778 and 11112 draw
	 * nothing themselves; they only load images, move state on or switch the display.
	 */
	public final void paint(Graphics g) {
		switch (DressupDolls2.state) {
		// Loading screen: each paint widens the red bar by 5 px inside a 120 px frame. After 24
		// paints the bar is full and the sound prompt, state 101, follows.
		case 0:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, 320);
			if (loadingImage != null) {
				g.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			g.setColor(255, 255, 255);
			g.fillRect(screenWidth / 2 - 60, screenHeight - 20, 120, 10);
			g.setColor(255, 0, 0);
			animOffset += 5;
			g.fillRect(screenWidth / 2 - 60, screenHeight - 20, animOffset, 10);
			g.setColor(0, 0, 0);
			g.drawRect(screenWidth / 2 - 60, screenHeight - 20, 120, 10);
			if (animOffset >= 120) {
				animOffset = 0;
				DressupDolls2.state = 101;
			}
			break;
		case 1:
			// Music plays only while musicMode is 0, the sound-on mode; a failure to start is
			// ignored.
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < mainMenuItems.length; i++) {
				if (i != mainMenuIndex) {
					// Buttons step down by the button height less 5 so they overlap. With a 30 px
					// button, item 3 sits at 60 + 3*25 - 10 = 125 and its label 5 px lower.
					g.drawImage(normalButton, screenWidth / 2, 60 + i * (normalButton.getHeight() - 5) - 10, Graphics.TOP | Graphics.HCENTER);
					midlet.fontRenderer.drawString(g, mainMenuItems[i], screenWidth / 2, 60 + i * (normalButton.getHeight() - 5) + 5 - 10, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(selectedButton, screenWidth / 2, 60 + i * (normalButton.getHeight() - 5) - 10, Graphics.TOP | Graphics.HCENTER);
					midlet.fontRenderer.drawString(g, mainMenuItems[i], screenWidth / 2, 60 + i * (normalButton.getHeight() - 5) + 5 - 10, Graphics.TOP | Graphics.HCENTER);
				}
			}
			break;
		default:
			break;
		// Enters the pause flow: the first main item becomes Continue, the pause menu (state 100)
		// starts on its first entry, and the display moves to stageCanvas.
		case 15:
			loadMenuImages();
			mainMenuItems[0] = "Continue";
			pauseMenuIndex = 0;
			DressupDolls2.state = 100;
			canvasMode = 0;
			midlet.display.setCurrent(midlet.stageCanvas);
			break;
		// Sets the first item back to Start Game and goes to the main menu, freeing images and
		// reloading the menu ones first.
		case 16:
			releaseImages();
			loadMenuImages();
			mainMenuItems[0] = "Start Game";
			DressupDolls2.state = 2;
			canvasMode = 0;
			midlet.display.setCurrent(midlet.stageCanvas);
			break;
		case 21:
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			midlet.fontRenderer.drawString(g, mainMenuItems[1], screenWidth / 2, textY - 25 - 15 - 12, Graphics.TOP | Graphics.HCENTER);
			// Instructions are eight lines a page, so the 13 intro lines make two pages.
			drawTextPage(g, introLines, screenWidth / 2, textY - 35, 8, midlet.fontSize + 1);
			g.setColor(0, 0, 0);
			g.fillRect(0, screenHeight - softKeyBarHeight, screenWidth, softKeyBarHeight);
			midlet.fontRenderer.drawString(g, "Back(*)", softKeyMargin, screenHeight - softKeyBarHeight, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 23:
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			// Menu images may have been released by an earlier screen, so they are reloaded if
			// missing.
			if (menuBackground == null) {
				loadMenuImages();
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			switch (busy) {
			case 0:
				for (int i = 0; i < designMenuItems.length; i++) {
					if (i != designMenuIndex) {
						// Rows are menuSpacing apart from y = mainMenuY - 46: row 0 at 79, row 1
						// at 113. Each label sits 3 px below its button top.
						g.drawImage(normalButton, screenWidth / 2, mainMenuY + i * menuSpacing - 6 - 40, Graphics.TOP | Graphics.HCENTER);
						midlet.fontRenderer.drawString(g, designMenuItems[i], screenWidth / 2, mainMenuY + i * menuSpacing - 40 - 3, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawImage(selectedButton, screenWidth / 2, mainMenuY + i * menuSpacing - 6 - 40, Graphics.TOP | Graphics.HCENTER);
						midlet.fontRenderer.drawString(g, designMenuItems[i], screenWidth / 2, mainMenuY + i * menuSpacing - 40 - 3, Graphics.TOP | Graphics.HCENTER);
					}
				}
				break;
			case 1:
				// While busy is 1 only Loading... is shown, because the fetch has not yet moved
				// the state on.
				midlet.fontRenderer.drawString(g, "Loading...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				break;
			}
			g.setColor(0, 0, 0);
			g.fillRect(0, screenHeight - softKeyBarHeight, screenWidth, softKeyBarHeight);
			midlet.fontRenderer.drawString(g, "Back(*)", softKeyMargin, screenHeight - softKeyBarHeight, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 24:
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			midlet.fontRenderer.drawString(g, mainMenuItems[4], screenWidth / 2, textY - 30 - 20, Graphics.TOP | Graphics.HCENTER);
			// All about lines fit on one page, so no scroll arrows appear.
			drawTextPage(g, aboutLines, screenWidth / 2, textY - 29, aboutLines.length, midlet.fontSize + 1);
			g.setColor(0, 0, 0);
			g.fillRect(0, screenHeight - softKeyBarHeight, screenWidth, softKeyBarHeight);
			midlet.fontRenderer.drawString(g, "Back(*)", softKeyMargin, screenHeight - softKeyBarHeight, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 25:
			// Stops music, then ends the MIDlet through destroyApp and notifyDestroyed.
			if (midlet.musicMode == 0) {
				try {
					midlet.player.stop();
				} catch (Exception e) {
				}
			}
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			break;
		case 100:
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < pauseMenuItems.length; i++) {
				if (i != pauseMenuIndex) {
					// Pause menu rows are menuSpacing - 5 = 29 px apart, starting at y = 85.
					g.drawImage(normalButton, screenWidth / 2, 85 + i * (menuSpacing - 5), Graphics.TOP | Graphics.HCENTER);
					midlet.fontRenderer.drawString(g, pauseMenuItems[i], screenWidth / 2, 85 + i * (menuSpacing - 5) + 5, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawImage(selectedButton, screenWidth / 2, 85 + i * (menuSpacing - 5), Graphics.TOP | Graphics.HCENTER);
					midlet.fontRenderer.drawString(g, pauseMenuItems[i], screenWidth / 2, 85 + i * (menuSpacing - 5) + 5, Graphics.TOP | Graphics.HCENTER);
				}
			}
			break;
		case 101:
			// Sound prompt: Yes(*) keeps sound on through handleSelect, and No(#) turns it off in
			// keyPressed. Both lead to the intro, state 1.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(soundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(0, 0, 0);
			g.fillRect(0, screenHeight - 22, screenWidth, 22);
			midlet.fontRenderer.drawString(g, "Yes(*)", softKeyMargin, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
			midlet.fontRenderer.drawString(g, "No(#)", screenWidth - softKeyMargin, screenHeight - 20, Graphics.TOP | Graphics.RIGHT);
			break;
		case 230:
			// Nothing to show (an empty reply, a failed fetch or a record with too few layer
			// codes) falls back to the not-found screen.
			if (designCount < 1) {
				messageTimer = 0;
				DressupDolls2.state = 999;
				break;
			}
			// Menu images are freed before the viewer loads its costume images; state 2301 reloads
			// them on the way back.
			releaseImages();
			try {
				// The heading depends on which list was fetched; search results (index 3) share
				// the popular heading.
				switch (designMenuIndex) {
				case 0:
				case 3:
					midlet.menuCanvas.headingImage = Image.createImage("/endbgtxt1.png");
					break;
				case 1:
					midlet.menuCanvas.headingImage = Image.createImage("/endbgtxt2.png");
					break;
				case 2:
					midlet.menuCanvas.headingImage = Image.createImage("/endbgtxt3.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			selectedIndex = 0;
			midlet.menuCanvas.frame = 1;
			subState = 0;
			// Loads the first design's layers and sets currentDesignId and currentRating before
			// the viewer paints.
			loadLayerImages();
			DressupDolls2.state = 2300;
			break;
		case 999:
			// Not-found screen: it shows for 16 paints, since messageTimer must exceed 15, and
			// then the design menu returns.
			if (midlet.menuCanvas.endBackground == null) {
				try {
					midlet.menuCanvas.endBackground = Image.createImage("/endbg.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			g.drawImage(midlet.menuCanvas.endBackground, 0, 5, midlet.menuCanvas.anchorTopLeft);
			midlet.fontRenderer.drawString(g, "Design Not Found", screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			messageTimer++;
			if (messageTimer > 15) {
				DressupDolls2.state = 23;
				messageTimer = 0;
			}
			break;
		case 2300:
			// Design viewer: layers are drawn back to front around two bodies. For some slots,
			// certain codes go behind the body and the rest in front.
			try {
				if (midlet.menuCanvas.endBackground == null) {
					try {
						midlet.menuCanvas.endBackground = Image.createImage("/endbg.png");
						midlet.menuCanvas.rateBackground = Image.createImage("/ratebg.png");
						midlet.menuCanvas.topMask = Image.createImage("/top_mask.png");
						midlet.menuCanvas.filledStar = Image.createImage("/star1.png");
						midlet.menuCanvas.emptyStar = Image.createImage("/star0.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				g.drawImage(midlet.menuCanvas.endBackground, 0, 5, midlet.menuCanvas.anchorTopLeft);
				
				// Man slot 6 with code 3, 10, 11 or 12 goes behind the body. The front draw below
				// takes every other code, so the slot is drawn once.
				if ((manLayers[6] != null) && (manLayerIndices[selectedIndex][6] != -1)
						&& ((manLayerIndices[selectedIndex][6] == 3) || (manLayerIndices[selectedIndex][6] == 10) 
						|| (manLayerIndices[selectedIndex][6] == 11) || (manLayerIndices[selectedIndex][6] == 12))) {
					g.drawImage(manLayers[6], midlet.menuCanvas.slotX[6][manLayerIndices[selectedIndex][6]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[6][manLayerIndices[selectedIndex][6]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				// In the same way, man slot 0 codes 0, 4, 5 and 11 go behind the body.
				if ((manLayers[0] != null) && (manLayerIndices[selectedIndex][0] != -1)
						&& ((manLayerIndices[selectedIndex][0] == 0) || (manLayerIndices[selectedIndex][0] == 4) 
						|| (manLayerIndices[selectedIndex][0] == 5) || (manLayerIndices[selectedIndex][0] == 11))) {
					g.drawImage(manLayers[0], midlet.menuCanvas.slotX[0][manLayerIndices[selectedIndex][0]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[0][manLayerIndices[selectedIndex][0]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				// Body images are loaded on first use and kept in menuCanvas.
				if (midlet.menuCanvas.manBody == null) {
					try {
						midlet.menuCanvas.manBody = Image.createImage("/man.png");
						midlet.menuCanvas.underwear = Image.createImage("/underwear.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The body sits at bodyX/bodyY shifted by bodyDx/bodyDy, and the underwear 38 px
				// right and 63 px down from it. Slot images use per-code positions from
				// slotX/slotY with the same shift.
				g.drawImage(midlet.menuCanvas.manBody, midlet.menuCanvas.bodyX + midlet.menuCanvas.bodyDx, midlet.menuCanvas.bodyY
						+ midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				g.drawImage(midlet.menuCanvas.underwear, midlet.menuCanvas.bodyX + midlet.menuCanvas.bodyDx + 38, midlet.menuCanvas.bodyY
						+ midlet.menuCanvas.bodyDy + 63, midlet.menuCanvas.anchorTopLeft);
				
				// Front layers follow the fixed order 3, 0, 1, 4, 5, 2, 6, so a later slot covers
				// an earlier one where they overlap.
				if ((manLayers[3] != null) && (manLayerIndices[selectedIndex][3] != -1)) {
					g.drawImage(manLayers[3], midlet.menuCanvas.slotX[3][manLayerIndices[selectedIndex][3]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[3][manLayerIndices[selectedIndex][3]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[0] != null) && (manLayerIndices[selectedIndex][0] != -1) 
						&& (manLayerIndices[selectedIndex][0] != 0) && (manLayerIndices[selectedIndex][0] != 4)
						&& (manLayerIndices[selectedIndex][0] != 5) && (manLayerIndices[selectedIndex][0] != 11)) {
					g.drawImage(manLayers[0], midlet.menuCanvas.slotX[0][manLayerIndices[selectedIndex][0]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[0][manLayerIndices[selectedIndex][0]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[1] != null) && (manLayerIndices[selectedIndex][1] != -1)) {
					g.drawImage(manLayers[1], midlet.menuCanvas.slotX[1][manLayerIndices[selectedIndex][1]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[1][manLayerIndices[selectedIndex][1]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[4] != null) && (manLayerIndices[selectedIndex][4] != -1)) {
					g.drawImage(manLayers[4], midlet.menuCanvas.slotX[4][manLayerIndices[selectedIndex][4]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[4][manLayerIndices[selectedIndex][4]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[5] != null) && (manLayerIndices[selectedIndex][5] != -1)) {
					g.drawImage(manLayers[5], midlet.menuCanvas.slotX[5][manLayerIndices[selectedIndex][5]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[5][manLayerIndices[selectedIndex][5]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[2] != null) && (manLayerIndices[selectedIndex][2] != -1)) {
					g.drawImage(manLayers[2], midlet.menuCanvas.slotX[2][manLayerIndices[selectedIndex][2]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[2][manLayerIndices[selectedIndex][2]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((manLayers[6] != null) && (manLayerIndices[selectedIndex][6] != -1) 
						&& (manLayerIndices[selectedIndex][6] != 3) && (manLayerIndices[selectedIndex][6] != 10) 
						&& (manLayerIndices[selectedIndex][6] != 11) && (manLayerIndices[selectedIndex][6] != 12)) {
					g.drawImage(manLayers[6], midlet.menuCanvas.slotX[6][manLayerIndices[selectedIndex][6]] + midlet.menuCanvas.bodyDx,
							midlet.menuCanvas.slotY[6][manLayerIndices[selectedIndex][6]] + midlet.menuCanvas.bodyDy, midlet.menuCanvas.anchorTopLeft);
				}
				// Woman slot 0 codes above 5 go behind her body and codes 0 to 5 in front; -1
				// fails the > 5 test, so an empty slot is skipped here too.
				if ((womanLayers[0] != null) && (womanLayerIndices[selectedIndex][0] > 5)) {
					g.drawImage(womanLayers[0], midlet.menuCanvas.previewSlotX[0][womanLayerIndices[selectedIndex][0]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[0][womanLayerIndices[selectedIndex][0]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if (midlet.menuCanvas.womanBody == null) {
					try {
						midlet.menuCanvas.womanBody = Image.createImage("/woman.png");
						midlet.menuCanvas.underdress = Image.createImage("/underdress.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The woman's body uses previewX/previewY and the preview offsets; the underdress
				// sits 7 px right and 35 px down.
				g.drawImage(midlet.menuCanvas.womanBody, midlet.menuCanvas.previewX + midlet.menuCanvas.previewDx, midlet.menuCanvas.previewY
						+ midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				g.drawImage(midlet.menuCanvas.underdress, midlet.menuCanvas.previewX + midlet.menuCanvas.previewDx + 7, midlet.menuCanvas.previewY
						+ midlet.menuCanvas.previewDy + 35, midlet.menuCanvas.anchorTopLeft);
				if ((womanLayers[0] != null) && (womanLayerIndices[selectedIndex][0] != -1) && (womanLayerIndices[selectedIndex][0] <= 5)) {
					g.drawImage(womanLayers[0], midlet.menuCanvas.previewSlotX[0][womanLayerIndices[selectedIndex][0]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[0][womanLayerIndices[selectedIndex][0]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				// After slot 0, the woman's front layers go in the order 1, 3, 5, 4, 2, 6.
				if ((womanLayers[1] != null) && (womanLayerIndices[selectedIndex][1] != -1)) {
					g.drawImage(womanLayers[1], midlet.menuCanvas.previewSlotX[1][womanLayerIndices[selectedIndex][1]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[1][womanLayerIndices[selectedIndex][1]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((womanLayers[3] != null) && (womanLayerIndices[selectedIndex][3] != -1)) {
					g.drawImage(womanLayers[3], midlet.menuCanvas.previewSlotX[3][womanLayerIndices[selectedIndex][3]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[3][womanLayerIndices[selectedIndex][3]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((womanLayers[5] != null) && (womanLayerIndices[selectedIndex][5] != -1)) {
					g.drawImage(womanLayers[5], midlet.menuCanvas.previewSlotX[5][womanLayerIndices[selectedIndex][5]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[5][womanLayerIndices[selectedIndex][5]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((womanLayers[4] != null) && (womanLayerIndices[selectedIndex][4] != -1)) {
					g.drawImage(womanLayers[4], midlet.menuCanvas.previewSlotX[4][womanLayerIndices[selectedIndex][4]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[4][womanLayerIndices[selectedIndex][4]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((womanLayers[2] != null) && (womanLayerIndices[selectedIndex][2] != -1)) {
					g.drawImage(womanLayers[2], midlet.menuCanvas.previewSlotX[2][womanLayerIndices[selectedIndex][2]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[2][womanLayerIndices[selectedIndex][2]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				if ((womanLayers[6] != null) && (womanLayerIndices[selectedIndex][6] != -1)) {
					g.drawImage(womanLayers[6], midlet.menuCanvas.previewSlotX[6][womanLayerIndices[selectedIndex][6]] + midlet.menuCanvas.previewDx,
							midlet.menuCanvas.previewSlotY[6][womanLayerIndices[selectedIndex][6]] + midlet.menuCanvas.previewDy, midlet.menuCanvas.anchorTopLeft);
				}
				// The top mask goes over the figures, and the design title is drawn on it near the
				// top edge.
				g.drawImage(midlet.menuCanvas.topMask, 0, -90, midlet.menuCanvas.anchorTopLeft);
				midlet.fontRenderer.drawString(g, designTitles[selectedIndex], screenWidth / 2, 10, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(midlet.menuCanvas.rateBackground, screenWidth - midlet.menuCanvas.rateBackground.getWidth() / 2,
						screenHeight / 2 - 8, midlet.menuCanvas.anchorTopCenter);
				// Browse arrows appear only when the loader's action is 0 or 1.
				if ((loader.action == 0) || (loader.action == 1)) {
					g.drawImage(leftArrow, screenWidth / 7, screenHeight / 2, midlet.menuCanvas.anchorTopCenter);
					g.drawImage(rightArrow, screenWidth / 7 * 6, screenHeight / 2, midlet.menuCanvas.anchorTopCenter);
				}
				switch (subState) {
				case 0:
					g.drawImage(midlet.menuCanvas.headingImage, screenWidth / 2, screenHeight - 65, Graphics.VCENTER | Graphics.HCENTER);
					// Ten stars stack upward from screenHeight - 41, each one star height less 1
					// apart. With a score of 4 the lowest four are filled; a score above 10 fills
					// all ten.
					for (int i = 0; i < 10; i++) {
						if (i < ratings[selectedIndex]) {
							g.drawImage(midlet.menuCanvas.filledStar, screenWidth - 8, screenHeight - 41 - i * (midlet.menuCanvas.filledStar.getHeight() - 1),
									midlet.menuCanvas.anchorTopCenter);
						} else {
							g.drawImage(midlet.menuCanvas.emptyStar, screenWidth - 8, screenHeight - 41 - i * (midlet.menuCanvas.filledStar.getHeight() - 1),
									midlet.menuCanvas.anchorTopCenter);
						}
					}
					g.drawImage(rateNowButton, 0, screenHeight, midlet.menuCanvas.anchorBottomLeft);
					g.drawImage(backButton, screenWidth, screenHeight, midlet.menuCanvas.anchorBottomRight);
					g.drawImage(rankBackground, screenWidth / 2, screenHeight - 35 + 15, midlet.menuCanvas.anchorTopCenter);
					// The stored score also appears as a number over the rank background.
					midlet.fontRenderer.drawString(g, new StringBuffer().append(ratings[selectedIndex]).toString(), screenWidth / 2, screenHeight - 40 + 15, Graphics.VCENTER | Graphics.HCENTER);
					break;
				case 1:
					// Rating mode shows the score being chosen instead of the stored one.
					for (int i = 0; i < 10; i++) {
						if (i < rating) {
							g.drawImage(midlet.menuCanvas.filledStar, screenWidth - 8, screenHeight - 41 - i * (midlet.menuCanvas.filledStar.getHeight() - 1),
									midlet.menuCanvas.anchorTopCenter);
						} else {
							g.drawImage(midlet.menuCanvas.emptyStar, screenWidth - 8, screenHeight - 41 - i * (midlet.menuCanvas.filledStar.getHeight() - 1),
									midlet.menuCanvas.anchorTopCenter);
						}
					}
					// Arrows appear only where a key can still change the value: up below 10, down
					// above 1.
					if (rating < 10) {
						g.drawImage(arrowUp, screenWidth - 15, 2, Graphics.TOP | Graphics.LEFT);
					}
					if (rating > 1) {
						g.drawImage(arrowDown, screenWidth - 15, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					}
					g.drawImage(doneButton, screenWidth / 2, screenHeight - 20, midlet.menuCanvas.anchorTopCenter);
				}
				return;
			} catch (Exception e) {
				DressupDolls2.state = 999;
				messageTimer = 0;
				busy = 0;
				designCount = -1;
				return;
			}
		case 2301:
			// Leaves the viewer: reloads the menu images and returns to the design menu.
			System.gc();
			loadMenuImages();
			DressupDolls2.state = 23;
			break;
		case 7778:
			// Starts a game: blanks the screen, stops music, loads the two hair images, sets
			// screenState 20 and canvasMode 2, then resets and shows menuCanvas.
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (midlet.musicMode == 0) {
				try {
					midlet.player.stop();
				} catch (Exception e) {
				}
			}
			midlet.menuCanvas.screenState = 20;
			try {
				midlet.menuCanvas.hair = Image.createImage("/md1.png");
				midlet.menuCanvas.wornHair = Image.createImage("/wd1.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			canvasMode = 2;
			midlet.menuCanvas.reset();
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		case 11112:
			// Sits between the intro image and the intro text: frees images, reloads the menu ones
			// and moves on to 11113.
			animOffset = 0;
			releaseImages();
			loadMenuImages();
			DressupDolls2.state = 11113;
			break;
		case 11113:
			// Shows the intro text over the menu background, eight lines a page; select returns to
			// the main menu.
			if (midlet.musicMode == 0) {
				try {
					midlet.player.start();
				} catch (Exception e) {
				}
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawTextPage(g, introLines, screenWidth / 2, textY - 25 - 10, 8, midlet.fontSize + 1);
		}
	}

	/**
	 * Maps raw key codes to actions, with several codes per action. Up, down, left and right
	 * return at once. The select and soft-key groups fall through to reset scrollPage, so a text
	 * screen reopens on its first page.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
		case 84:
		case 116:
			if (DressupDolls2.state == 2) {
				// Moving up from item 0 wraps to the last: in the main menu 0 + (6 - 1) = 5.
				mainMenuIndex = mainMenuIndex > 0 ? mainMenuIndex - 1 : mainMenuIndex + (mainMenuItems.length - 1);
			} else if (DressupDolls2.state == 100) {
				pauseMenuIndex = pauseMenuIndex > 0 ? pauseMenuIndex - 1 : pauseMenuIndex + (pauseMenuItems.length - 1);
			} else if (DressupDolls2.state == 23) {
				designMenuIndex = designMenuIndex > 0 ? designMenuIndex - 1 : designMenuIndex + (designMenuItems.length - 1);
			} else if ((DressupDolls2.state == 21) || (DressupDolls2.state == 11113)) {
				// Scrolls text pages; drawTextPage clamps the value.
				scrollPage -= 1;
			} else if ((DressupDolls2.state == 2300) && (subState == 1)
					&& (rating < 10)) {
				rating += 1;
			}
			return;
		case -2:
		case KEY_NUM8:
		case 66:
		case 98:
			if (DressupDolls2.state == 2) {
				// Moving down from the last item wraps back to 0.
				mainMenuIndex = mainMenuIndex < mainMenuItems.length - 1 ? mainMenuIndex + 1 : 0;
			} else if (DressupDolls2.state == 100) {
				pauseMenuIndex = pauseMenuIndex < pauseMenuItems.length - 1 ? pauseMenuIndex + 1 : 0;
			} else if (DressupDolls2.state == 23) {
				designMenuIndex = designMenuIndex < designMenuItems.length - 1 ? designMenuIndex + 1 : 0;
			} else if ((DressupDolls2.state == 21) || (DressupDolls2.state == 11113)) {
				scrollPage += 1;
			} else if ((DressupDolls2.state == 2300) && (subState == 1)
					&& (rating > 1)) {
				rating -= 1;
			}
			return;
		case -3:
		case KEY_NUM4:
		case 70:
		case 102:
			// Left and right browse designs only in browse mode with more than one design. Both
			// ends wrap, and the new design's layers load at once.
			if ((DressupDolls2.state == 2300) && (designCount > 1) && (subState == 0)) {
				if (selectedIndex > 0) {
					selectedIndex -= 1;
				} else {
					selectedIndex = (designCount - 1);
				}
				loadLayerImages();
			}
			return;
		case -4:
		case KEY_NUM6:
		case 72:
		case 104:
			if ((DressupDolls2.state == 2300) && (designCount > 1) && (subState == 0)) {
				if (selectedIndex < designCount - 1) {
					selectedIndex += 1;
				} else {
					selectedIndex = 0;
				}
				loadLayerImages();
			}
			return;
		case -5:
		case KEY_NUM5:
		case 71:
		case 103:
			// Centre select does nothing in states 10, 7, 11 and 9.
			if ((DressupDolls2.state == 10) || (DressupDolls2.state == 7) || (DressupDolls2.state == 11)
					|| (DressupDolls2.state == 9)) {
				return;
			}
			handleSelect();
			break;
		case -22:
		case -7:
		case 22:
		case KEY_POUND:
		case 74:
		case 106:
			// In the sound prompt this key means No: the label becomes Sound Off, musicMode 1,
			// then the intro. On text screens and the design menu it returns to the main menu. In
			// the viewer it leaves browsing (2301) or cancels rating mode without sending.
			if (DressupDolls2.state == 101) {
				mainMenuItems[2] = "Sound Off";
				midlet.musicMode = 1;
				DressupDolls2.state = 1;
			} else if ((DressupDolls2.state == 24) || (DressupDolls2.state == 21)
					|| (DressupDolls2.state == 23)) {
				DressupDolls2.state = 2;
			} else if (DressupDolls2.state == 2300) {
				switch (subState) {
				case 0:
					DressupDolls2.state = 2301;
					break;
				case 1:
					subOffset = 0;
					subState = 0;
				}
			}
			break;
		case -21:
		case -6:
		case 21:
		case KEY_STAR:
		case 85:
		case 117:
			// Star goes back from the design menu and enters rating mode in the viewer. Elsewhere
			// it acts as select, except in the listed states.
			if (DressupDolls2.state == 23) {
				DressupDolls2.state = 2;
			} else if (DressupDolls2.state == 2300) {
				if (designCount > 0) {
					switch (subState) {
					case 0:
						// A design with no score starts the rating at 1, so the 1..10 limits hold.
						if (currentRating == 0) {
							rating = 1;
						} else {
							rating = currentRating;
						}
						subOffset = 0;
						subState = 1;
					}
				}
			} else if ((DressupDolls2.state != 10) && (DressupDolls2.state != 7)
					&& (DressupDolls2.state != 11) && (DressupDolls2.state != 23)
					&& (DressupDolls2.state != 2300)) {
				handleSelect();
			}
			scrollPage = 0;
			break;
		default:
			return;
		}
		scrollPage = 0;
	}

	/**
	 * Performs the confirm action of the current state. The centre key calls it, and so does the
	 * star key outside the viewer and design menu.
	 */
	private void handleSelect() {
		if ((DressupDolls2.state == 24) || (DressupDolls2.state == 21)) {
			DressupDolls2.state = 2;
		} else if (DressupDolls2.state == 11113) {
			DressupDolls2.state = 2;
			scrollPage = 0;
		} else if (DressupDolls2.state == 101) {
			// Sound prompt Yes: keeps sound on and shows the intro.
			DressupDolls2.state = 1;
		} else if (DressupDolls2.state == 1) {
			// The intro image leads to 11112, which prepares the intro text.
			DressupDolls2.state = 11112;
		} else if (DressupDolls2.state == 2300) {
			// In rating mode select sends the rating by starting loader mode 3 unless a request is
			// running; in browse mode it does nothing.
			if (designCount > 0) {
				switch (subState) {
				case 1:
					if (busy == 0) {
						startLoading(3);
					}
					break;
				case 0:
				default:
					break;
				}
			}
		} else if (DressupDolls2.state == 2) {
			// Opening any main menu item resets the design menu to its first entry.
			designMenuIndex = 0;
			if (mainMenuIndex > 0) {
				if (mainMenuIndex == 2) {
					// Turning sound off stops the player while musicMode is still 0. Turning it on
					// finds musicMode still 1, so nothing starts here; the next main menu paint
					// starts the player because musicMode is then 0.
					if (mainMenuItems[2].equals("Sound On")) {
						mainMenuItems[2] = "Sound Off";
						if (midlet.musicMode == 0) {
							try {
								midlet.player.stop();
							} catch (Exception e) {
							}
						}
						midlet.musicMode = 1;
					} else if (mainMenuItems[2].equals("Sound Off")) {
						mainMenuItems[2] = "Sound On";
						if (midlet.musicMode == 0) {
							try {
								midlet.player.start();
							} catch (Exception e) {
							}
						}
						midlet.musicMode = 0;
					}
				} else if (mainMenuIndex == 1) {
					DressupDolls2.state = 21;
				} else if (mainMenuIndex == 5) {
					DressupDolls2.state = 25;
				} else if (mainMenuIndex == 4) {
					DressupDolls2.state = 24;
				} else if (mainMenuIndex == 3) {
					DressupDolls2.state = 23;
				}
			} else if (mainMenuItems[0].equals("Start Game")) {
				DressupDolls2.state = 7778;
				midlet.menuCanvas.loadImages();
				midlet.display.setCurrent(midlet.stageCanvas);
			} else if (mainMenuItems[0].equals("Continue")) {
				midlet.menuCanvas.loadImages();
				canvasMode = 2;
				midlet.display.setCurrent(midlet.menuCanvas);
			}
		} else if (DressupDolls2.state == 23) {
			// The first three design entries start loader modes 0, 1 and 2; Search opens the
			// search form with an empty name.
			if (busy == 0) {
				if (designMenuIndex < 3) {
					startLoading(designMenuIndex);
				} else {
					midlet.searchForm.nameField.setString("");
					midlet.display.setCurrent(midlet.searchForm);
				}
			}
		} else if (DressupDolls2.state == 100) {
			// Continue returns to menuCanvas, New Game goes through 7778, Main Menu goes to state
			// 2 and Exit to 25.
			switch (pauseMenuIndex) {
			case 0:
				midlet.menuCanvas.loadImages();
				canvasMode = 2;
				midlet.display.setCurrent(midlet.menuCanvas);
				break;
			case 1:
				DressupDolls2.state = 7778;
				midlet.display.setCurrent(midlet.stageCanvas);
				break;
			case 2:
				DressupDolls2.state = 2;
				midlet.display.setCurrent(midlet.stageCanvas);
				break;
			case 3:
				DressupDolls2.state = 25;
			}
		}
		scrollPage = 0;
	}

	/**
	 * Runs an ActionRunnable with the given mode on a new thread and keeps it in loader, whose
	 * action the viewer reads.
	 */
	final void startLoading(int mode) {
		loader = new ActionRunnable(this, mode);
		new Thread(loader).start();
	}

	/**
	 * Fetches the popular list (t=0), parses it and moves to state 230. On any exception
	 * designCount becomes -1, so state 230 forwards to the not-found screen; busy stays 1 until
	 * either path ends.
	 */
	public final void fetchPopularDesigns() {
		busy = 1;
		try {
			requestUrl = new StringBuffer("http://nimbleware.example/starcouple/record.aspx?game=").append(midlet.gameName).append("&t=").append(0).toString();
			connection = (HttpConnection) Connector.open(requestUrl);
			InputStream inputStream = connection.openInputStream();
			connection.getLength();
			connection.getResponseCode();
			responseText = "";
			int byteRead;
			// Each byte becomes one char, so the reply is read as single-byte text and a
			// multi-byte character arrives as several chars.
			while ((byteRead = inputStream.read()) != -1) {
				responseText += (char) byteRead;
			}
			inputStream.close();
			parseDesigns();
			busy = 0;
			DressupDolls2.state = 230;
		} catch (Exception e) {
			busy = 0;
			designCount = -1;
			DressupDolls2.state = 230;
			e.printStackTrace();
		} finally {
			try {
				// The connection is closed in finally on both paths and cleared before a
				// collection.
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same steps as fetchPopularDesigns, but it asks for the latest list with t=1.
	 */
	public final void fetchLatestDesigns() {
		busy = 1;
		try {
			requestUrl = new StringBuffer("http://nimbleware.example/starcouple/record.aspx?game=").append(midlet.gameName).append("&t=").append(1).toString();
			connection = (HttpConnection) Connector.open(requestUrl);
			InputStream inputStream = connection.openInputStream();
			connection.getLength();
			connection.getResponseCode();
			responseText = "";
			int byteRead;
			while ((byteRead = inputStream.read()) != -1) {
				responseText += (char) byteRead;
			}
			inputStream.close();
			parseDesigns();
			busy = 0;
			DressupDolls2.state = 230;
		} catch (Exception e) {
			busy = 0;
			designCount = -1;
			DressupDolls2.state = 230;
			e.printStackTrace();
		} finally {
			try {
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The request carries the stored user name and email. After parsing, designCount is capped at
	 * 1, so only the first returned record can be browsed; an empty reply keeps 0.
	 */
	public final void fetchMyDesigns() {
		busy = 1;
		try {
			// Name and email are URL-encoded for the query string.
			requestUrl = new StringBuffer("http://nimbleware.example/starcouple/myrecord.aspx?name=").append(UrlEncoder.encode(midlet.userName))
					.append("&email=").append(UrlEncoder.encode(midlet.userEmail))
					.append("&game=").append(midlet.gameName).append("&t=").append(1).toString();
			connection = (HttpConnection) Connector.open(requestUrl);
			InputStream inputStream = connection.openInputStream();
			connection.getLength();
			connection.getResponseCode();
			responseText = "";
			int byteRead;
			while ((byteRead = inputStream.read()) != -1) {
				responseText += (char) byteRead;
			}
			inputStream.close();
			parseDesigns();
			busy = 0;
			designCount = Math.min(designCount, 1);
			DressupDolls2.state = 230;
		} catch (Exception e) {
			busy = 0;
			designCount = -1;
			DressupDolls2.state = 230;
			e.printStackTrace();
		} finally {
			try {
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the chosen rating for currentDesignId and reads back the new score, the whole reply as
	 * a number. A parse failure leaves the old score and still leaves rating mode.
	 */
	public final void submitRating() {
		busy = 1;
		try {
			requestUrl = new StringBuffer("http://nimbleware.example/starcouple/rate.aspx?id=").append(currentDesignId)
					.append("&rate=").append(rating).append("&from=j2me&lite=0").toString();
			connection = (HttpConnection) Connector.open(requestUrl);
			InputStream inputStream = connection.openInputStream();
			connection.getLength();
			connection.getResponseCode();
			responseText = "";
			int byteRead;
			while ((byteRead = inputStream.read()) != -1) {
				responseText += (char) byteRead;
			}
			inputStream.close();
			currentRating = Integer.parseInt(responseText);
			// Storing the reply in ratings makes the browse screen show the new score once
			// subState is back at 0.
			ratings[selectedIndex] = currentRating;
			subState = 0;
			busy = 0;
		} catch (Exception e) {
			busy = 0;
			subState = 0;
			e.printStackTrace();
		} finally {
			try {
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up designs by the name in searchName. An empty reply or any failure goes straight to
	 * the not-found screen; otherwise the parsed list goes through state 230.
	 */
	public final void searchDesigns() {
		busy = 1;
		try {
			requestUrl = new StringBuffer("http://nimbleware.example/starcouple/search.aspx?name=").append(UrlEncoder.encode(searchName))
					.append("&game=").append(midlet.gameName).toString();
			connection = (HttpConnection) Connector.open(requestUrl);
			InputStream inputStream = connection.openInputStream();
			connection.getLength();
			connection.getResponseCode();
			responseText = "";
			int byteRead;
			while ((byteRead = inputStream.read()) != -1) {
				responseText += (char) byteRead;
			}
			inputStream.close();
			if (responseText.equals("")) {
				busy = 0;
				designCount = -1;
				messageTimer = 0;
				DressupDolls2.state = 999;
			} else {
				busy = 0;
				parseDesigns();
				DressupDolls2.state = 230;
			}
		} catch (Exception e) {
			busy = 0;
			designCount = -1;
			messageTimer = 0;
			DressupDolls2.state = 999;
			e.printStackTrace();
		} finally {
			try {
				connection.close();
				connection = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the per-design arrays from responseText. Each record is split by splitOnCaret into
	 * fields: 0 id, 1 title, 2 score, 3 layer codes. splitOnBar splits the codes; the first seven
	 * are the woman's slots and the next seven the man's.
	 */
	private void parseDesigns() {
		designCount = 0;
		if (responseText.length() != 0) {
			// records in the response are separated by '~'
			String input = responseText;
			int inputLength = input.length();
			int charIndex = -1;
			int tokenStart = 0;
			int segmentEnd = -1;
			Vector tokens = new Vector();
			// Scans once, and each '~' ends the current record. Empty records are skipped, so
			// 'a~~b~c' gives a, b and c; text after the last '~' is added after the loop.
			while (++charIndex < inputLength) {
				char currentChar = input.charAt(charIndex);
				if (currentChar == '~') {
					segmentEnd = charIndex + 1;
				}
				if (segmentEnd > 0) {
					int tokenEnd = segmentEnd;
					if (currentChar == '~') {
						tokenEnd--;
					}	
					if (tokenStart < tokenEnd) {
						tokens.addElement(input.substring(tokenStart, tokenEnd));
					}
					tokenStart = segmentEnd;
					segmentEnd = -1;
				}
			}	
			if (tokenStart < inputLength) {
				tokens.addElement(input.substring(tokenStart, inputLength));
			}
			String[] tokenArray = new String[tokens.size()];
			tokens.copyInto(tokenArray);
			designRecords = tokenArray;
			designCount = designRecords.length;
			selectedIndex = 0;
			designIds = new String[designCount];
			designTitles = new String[designCount];
			ratings = new int[designCount];
			womanLayerIndices = new int[designCount][7];
			manLayerIndices = new int[designCount][7];
		} else {
			designCount = 0;
		}
		for (int i = 0; i < designCount; i++) {
			recordFields = DressupDolls2.splitOnCaret(designRecords[i]);
			designIds[i] = recordFields[0];
			designTitles[i] = recordFields[1];
			// A non-numeric score or code throws NumberFormatException, which the calling fetch
			// catches and treats as a failure.
			ratings[i] = Integer.parseInt(recordFields[2]);
			layerCodes = DressupDolls2.splitOnBar(recordFields[3]);
			// Fewer than 14 codes marks the whole reply as failed, and designCount -1 also ends
			// this loop.
			if (layerCodes.length >= 14) {
				for (int layerIndex = 0; layerIndex < 7; layerIndex++) {
					womanLayerIndices[i][layerIndex] = Integer.parseInt(layerCodes[layerIndex]);
					manLayerIndices[i][layerIndex] = Integer.parseInt(layerCodes[layerIndex + 7]);
				}
			} else {
				busy = 0;
				designCount = -1;
				messageTimer = 0;
				DressupDolls2.state = 999;
			}
		}
	}

	/**
	 * Records the selected design's id and score, then loads the seven slot images for each
	 * figure. Code c in slot s loads the slot's prefix plus c + 1, so woman slot 1 with code 2
	 * loads /wb3.png. Negative codes clear the slot, and a failed load returns to the design menu
	 * via 2301.
	 */
	private void loadLayerImages() {
		if (designCount > 0) {
			currentDesignId = designIds[selectedIndex];
			currentRating = ratings[selectedIndex];
			try {
				String[] womanLayerNames = new String[] { "/wa", "/wb", "/wc", "/wd", "/we", "/wf", "/wg" };
				String[] manLayerNames = new String[] { "/ma", "/mb", "/mc", "/md", "/me", "/mf", "/mg" };
				for (int layerIndex = 0; layerIndex < 7; layerIndex++) {
					if (womanLayerIndices[selectedIndex][layerIndex] >= 0) {
						womanLayers[layerIndex] = Image.createImage(new StringBuffer().append(womanLayerNames[layerIndex])
								.append(womanLayerIndices[selectedIndex][layerIndex] + 1).append(".png").toString());
					} else {
						womanLayers[layerIndex] = null;
					}
					if (manLayerIndices[selectedIndex][layerIndex] >= 0) {
						manLayers[layerIndex] = Image.createImage(new StringBuffer().append(manLayerNames[layerIndex])
								.append(manLayerIndices[selectedIndex][layerIndex] + 1).append(".png").toString());
					} else {
						manLayers[layerIndex] = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				DressupDolls2.state = 2301;
			}
		}
	}

	private void drawTextPage(Graphics g, String[] lines, int centerX, int startY, int linesPerPage, int lineHeight) {
		if (lines.length % linesPerPage == 0) {
			pageCount = lines.length / linesPerPage;
		} else {
			pageCount = lines.length / linesPerPage + 1;
		}
		if (scrollPage < 1) {
			scrollPage = 1;
		}
		if (scrollPage > pageCount) {
			scrollPage = pageCount;
		}
		// Page p covers indices (p-1)*n to p*n-1, placed one lineHeight apart from startY. On a
		// short last page, setting i past the bound after the last line ends the loop.
		for (int i = scrollPage * linesPerPage - linesPerPage; i < scrollPage * linesPerPage; i++) {
			midlet.fontRenderer.drawString(g, lines[i], centerX, startY + (i - scrollPage * linesPerPage + linesPerPage)
					* lineHeight, Graphics.TOP | Graphics.HCENTER);
			if (i == lines.length - 1) {
				i = 100;
			}
		}
		// The first page shows only the down arrow and the last page only the up arrow, placed
		// above the down arrow's spot. Middle pages show both, and a single page shows none.
		if ((scrollPage == 1) && (pageCount != 1)) {
			g.drawImage(arrowDown, screenWidth / 2, screenHeight - softKeyBarHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((scrollPage == pageCount) && (pageCount != 1)) {
			g.drawImage(arrowUp, screenWidth / 2, screenHeight - softKeyBarHeight - 1 - 1 - arrowDown.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		} else if (pageCount > 1) {
			g.drawImage(arrowUp, screenWidth / 2, screenHeight - softKeyBarHeight - 1 - 1 - arrowDown.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(arrowDown, screenWidth / 2, screenHeight - softKeyBarHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
