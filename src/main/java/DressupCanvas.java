/*
 * Runs a two-figure dress-up screen on a MIDP canvas. The user dresses a preview figure (editMode
 * 0, stored in wearIndices and the "worn" images) and then a main figure (editMode 1, stored in
 * itemIndices). For each figure the user picks a category, browses its items and selects one;
 * selecting stores the index, loads the item's image and may clear clashing items. keyPressed
 * changes the shared state (screenState, editMode, category, itemIndex, categoryMode, the index
 * arrays and images), and paint redraws from that state. loadImages must run before paint, because
 * paint draws the images it loads. The constructor builds the position tables and calls reset. The
 * second Done press computes a star rating and a score, then moves through the wait and result
 * screens to the submit form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dress-up screen with two figures: a preview figure (editMode 0, "worn*" images, wearIndices) and
 * a main figure (editMode 1, plain item images, itemIndices). screenState 0 is dressing, 1 is the
 * wait screen and 2 is the result screen.
 */
final class DressupCanvas extends Canvas {
	/**
	 * Owning midlet: it supplies the screen size, the display, the font renderer, the stage canvas
	 * used by Menu and the submit form filled on the result screen.
	 */
	DressupDolls2 app;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Number of filled stars on the result screen, from 0 to 10 as computed in the Done handler,
	 * and reset to 0 by reset.
	 */
	int rating;
	/**
	 * The wait screen moves on once this exceeds 15. In this class only the constructor (1) and
	 * the Done handler (0) write it.
	 */
	int frame;
	Image headingImage;
	/**
	 * Per category, then per preview item, the top-left position of that item's worn image. After
	 * construction these are absolute screen coordinates. Each row's length is that category's
	 * item count and bounds browsing in editMode 0.
	 */
	int[][] previewSlotX;
	int[][] previewSlotY;
	/**
	 * Main-figure counterpart of previewSlotX, indexed by category and item. Row lengths bound
	 * browsing in editMode 1 and equal itemCounts.
	 */
	int[][] slotX;
	int[][] slotY;
	/**
	 * Result-screen position for the preview figure's top-left corner. reset turns it into
	 * previewDx and previewDy.
	 */
	private int homeX;
	private int homeY;
	/**
	 * Result-screen position for the main figure's top-left corner. reset turns it into bodyDx and
	 * bodyDy.
	 */
	private int targetX;
	private int targetY;
	private Image background;
	private Image baseImage;
	private Image leftArrow;
	private Image rightArrow;
	private Image topImage;
	private Image panelTop;
	private Image panelRightArrow;
	private Image panelLeftArrow;
	Image endBackground;
	Image topMask;
	private Image bottomMask;
	Image emptyStar;
	Image filledStar;
	Image rateBackground;
	/**
	 * Labels in category-number order (0 accessories through 6 weapon). The array length 7 is also
	 * the wrap bound when cycling categories.
	 */
	private String[] categories;
	/**
	 * Anchor flag combinations passed to drawImage and to the font renderer's drawString.
	 */
	int anchorTopLeft;
	int anchorTopCenter;
	int anchorCenter;
	int anchorBottomLeft;
	int anchorBottomRight;
	private int anchorTopRight;
	Image manBody;
	Image underwear;
	private Image accessoriesImage;
	private Image bottoms;
	private Image gloves;
	Image hair;
	private Image shoes;
	private Image tops;
	private Image weapon;
	Image womanBody;
	Image underdress;
	private Image wornAccessories;
	private Image wornBottoms;
	private Image wornGloves;
	Image wornHair;
	private Image wornShoes;
	private Image wornTops;
	private Image wornWeapon;
	private Image playAgainButton;
	private Image getRatedButton;
	/**
	 * Pixels the bottom and top masks have moved off screen on the result screen. Both grow each
	 * paint until bottomSlide reaches 120.
	 */
	private int bottomSlide;
	private int topSlide;
	private int pointTotal;
	private int score;
	int screenState;
	/**
	 * Preview-figure item counts per category, equal to the row lengths of previewSlotX. Used only
	 * as divisors in the rating.
	 */
	private int[] wearCounts = { 11, 13, 11, 20, 21, 23, 13 };
	/**
	 * Main-figure item counts per category, equal to the row lengths of slotX. Each rating term is
	 * therefore at most 100.
	 */
	private int[] itemCounts;
	/**
	 * Chosen main-figure item per category, where -1 means none. paint indexes slotX with it
	 * whenever the matching image is non-null, so the image and the index must be set or cleared
	 * together.
	 */
	private int[] itemIndices;
	/**
	 * Chosen preview-figure item per category, where -1 means none, indexed into previewSlotX the
	 * same way.
	 */
	private int[] wearIndices;
	/**
	 * Category strip thumbnails: selectionThumbs are drawn while editing the main figure,
	 * previewThumbs while editing the preview figure.
	 */
	private Image[] selectionThumbs;
	private Image[] previewThumbs;
	/**
	 * True while left/right cycle categories; false while they browse items within the current
	 * category and the selected item is shown.
	 */
	private boolean categoryMode;
	/**
	 * 0 edits the preview figure, 1 edits the main figure. The first Done press is the only place
	 * that moves it from 0 to 1, and reset sets it back to 0.
	 */
	private int editMode;
	int previewX;
	int previewY;
	int bodyX;
	int bodyY;
	private int category;
	private int prevCategory;
	private int nextCategory;
	private int itemIndex;
	/**
	 * Offsets added in drawDressed to move the main figure from (bodyX, bodyY) to (targetX,
	 * targetY). With the values set by reset this is (-89, -27).
	 */
	int bodyDx;
	int bodyDy;
	int previewDx;
	int previewDy;
	/**
	 * Image of the item under the cursor, drawn by paint only when categoryMode is false.
	 */
	private Image selectedImage;
	/**
	 * Set after the first reset so the 70% scaling runs once. Later resets would otherwise scale
	 * tables that already hold absolute positions.
	 */
	private boolean initialized;

	/**
	 * Starts a new round on the preview figure's dressing screen. It scales the slot tables on
	 * first use, restores positions and slide state, recomputes the result-screen deltas and
	 * clears every item except hair. The constructor calls it, and Menu on the result screen calls
	 * it.
	 */
	public final void reset() {
		if (!initialized) {
			// Scale the slot offsets down to 70% once
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < slotX[y].length; x++) {
					// Integer division truncates toward zero. For example, 78 becomes 546 / 10 =
					// 54, and -9 becomes -63 / 10 = -6.
					slotX[y][x] = slotX[y][x] * 7 / 10;
					slotY[y][x] = slotY[y][x] * 7 / 10;
				}

				for (int x = 0; x < previewSlotX[y].length; x++) {
					previewSlotX[y][x] = previewSlotX[y][x] * 7 / 10;
					previewSlotY[y][x] = previewSlotY[y][x] * 7 / 10;
				}
			}

			initialized = true;
		}

		// Must come before the delta lines below, because those read the bodyX and previewX values
		// that resetLayout sets.
		resetLayout();
		homeX = 170;
		homeY = 53;
		targetX = 86;
		targetY = 45;
		editMode = 0;
		screenState = 0;
		rating = 0;
		bottomSlide = 0;
		topSlide = 0;
		// With bodyX 175, bodyY 72, previewX 204 and previewY 68, the deltas are (-89, -27) for
		// the main figure and (-34, -15) for the preview figure.
		bodyDx = targetX - bodyX;
		bodyDy = targetY - bodyY;
		previewDx = homeX - previewX;
		previewDy = homeY - previewY;

		// -1 means nothing worn in that category. Category 3 (Hair) starts at item 0 on both
		// figures, so hair is always indexed from a valid slot, and item 0's images are worn.
		for (int i = 0; i < itemIndices.length; i++) {
			if (i == 3) {
				itemIndices[i] = 0;
				wearIndices[i] = 0;
			} else {
				itemIndices[i] = -1;
				wearIndices[i] = -1;
			}
		}
		// Loads item 1's hair image for each figure, matching the index 0 set above (the file
		// number is index + 1). If the load fails, the hair fields keep their earlier images.
		try {
			hair = Image.createImage("/md1.png");
			wornHair = Image.createImage("/wd1.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Clears every non-hair item image on both figures. paint skips null images, so only the
		// bodies, underwear and hair are drawn after a reset.
		accessoriesImage = null;
		bottoms = null;
		gloves = null;
		shoes = null;
		tops = null;
		weapon = null;
		wornAccessories = null;
		wornBottoms = null;
		wornGloves = null;
		wornShoes = null;
		wornTops = null;
		wornWeapon = null;
	}

	/**
	 * Returns to category browsing at category 0 and item 0, and restores both figures' default
	 * positions. The first Done press also calls this when switching to the main figure.
	 */
	private void resetLayout() {
		category = 0;
		itemIndex = 0;
		previewX = 204;
		previewY = 68;
		bodyX = 175;
		bodyY = 72;
		categoryMode = true;
	}

	/**
	 * Fills the per-item position tables with raw offsets, and reset then scales them to 70%.
	 * Afterwards the base positions set by resetLayout are added, so the offsets are scaled but
	 * the base positions are not.
	 */
	public DressupCanvas(DressupDolls2 midlet) {
		frame = 1;
		// Rows built with new int[n] start at zero, so any entry not assigned below is an offset
		// of 0.
		previewSlotX = new int[7][];
		previewSlotX[0] = new int[] { 23, 19, 19, 19, 50, 18, -19, -9, -38, 1,
				-56 };
		previewSlotX[1] = new int[] { 8, 11, 9, 1, 9, 9, 10, 9, 6, 7, 9, 10,
				9 };
		previewSlotX[2] = new int[11];
		previewSlotX[2][5] = 4;
		previewSlotX[2][7] = 1;
		previewSlotX[3] = new int[] { 10, 5, 15, 10, 17, 11, 8, 14, 16, 8, 16,
				9, 3, 13, 10, 13, 14, 15, 16, 14 };
		previewSlotX[4] = new int[] { 15, 15, 15, 9, 12, 15, 15, 15, 15, 15,
				15, 15, 16, 16, 16, 16, 12, 15, 15, 11, 8 };
		previewSlotX[5] = new int[23];
		previewSlotX[5][0] = 9;
		previewSlotX[5][1] = 4;
		previewSlotX[5][2] = 1;
		previewSlotX[5][4] = 6;
		previewSlotX[5][5] = 8;
		previewSlotX[5][6] = 9;
		previewSlotX[5][7] = 5;
		previewSlotX[5][8] = 8;
		previewSlotX[5][9] = 3;
		previewSlotX[5][10] = 11;
		previewSlotX[5][11] = 3;
		previewSlotX[5][12] = 7;
		previewSlotX[5][13] = 7;
		previewSlotX[5][14] = 8;
		previewSlotX[5][15] = 4;
		previewSlotX[5][16] = 3;
		previewSlotX[5][17] = 3;
		previewSlotX[5][18] = 4;
		previewSlotX[5][19] = 1;
		previewSlotX[5][21] = 3;
		previewSlotX[5][22] = -5;
		previewSlotX[6] = new int[13];
		previewSlotX[6][0] = -29;
		previewSlotX[6][1] = 22;
		previewSlotX[6][2] = 13;
		previewSlotX[6][3] = -38;
		previewSlotX[6][4] = -9;
		previewSlotX[6][5] = -13;
		previewSlotX[6][7] = 34;
		previewSlotX[6][8] = -58;
		previewSlotX[6][9] = -21;
		previewSlotX[6][10] = -3;
		previewSlotX[6][11] = -50;
		previewSlotX[6][12] = 5;
		previewSlotY = new int[7][];
		previewSlotY[0] = new int[] { 33, 12, 14, 14, 98, 29, 40, 39, 40, 40, 9 };
		previewSlotY[1] = new int[] { 88, 74, 79, 80, 36, 84, 90, 74, 77, 91,
				86, 75, 75 };
		previewSlotY[2] = new int[] { 93, 89, 69, 72, 77, 77, 72, 61, 60, 94, 98 };
		previewSlotY[3] = new int[20];
		previewSlotY[3][0] = -6;
		previewSlotY[3][1] = -3;
		previewSlotY[3][2] = -2;
		previewSlotY[3][3] = -4;
		previewSlotY[3][4] = -7;
		previewSlotY[3][5] = -2;
		previewSlotY[3][6] = -4;
		previewSlotY[3][7] = -1;
		previewSlotY[3][8] = -2;
		previewSlotY[3][9] = -3;
		previewSlotY[3][11] = -2;
		previewSlotY[3][12] = -4;
		previewSlotY[3][13] = -1;
		previewSlotY[3][14] = -3;
		previewSlotY[3][15] = -1;
		previewSlotY[3][18] = -1;
		previewSlotY[3][19] = -4;
		previewSlotY[4] = new int[] { 185, 152, 193, 186, 157, 196, 193, 198,
				187, 147, 158, 149, 190, 160, 154, 186, 148, 183, 200, 146, 132 };
		previewSlotY[5] = new int[] { 37, 27, 31, 33, 36, 43, 31, 30, 32, 32,
				48, 33, 28, 35, 36, 30, 33, 33, 34, 36, 33, 39, 32 };
		previewSlotY[6] = new int[] { 62, 12, 95, 60, 106, 65, 108, 101, 103,
				97, 109, 88, 60 };
		slotX = new int[7][];
		slotX[0] = new int[] { -9, 78, 62, 66, -13, -22, 52, 65, 65,
				58, 62, -20, 63, 63, 63, 63, 59, 62, 64, 62 };
		slotX[1] = new int[] { 46, 33, 45, 44, 17, 42, 33, 45, 45, 45,
				40, 44, 42, 30, 32, 35, 44, 44, 44, 45 };
		slotX[2] = new int[12];
		slotX[2][0] = 1;
		slotX[2][2] = 6;
		slotX[2][3] = 5;
		slotX[2][4] = 1;
		slotX[2][5] = 16;
		slotX[2][6] = 5;
		slotX[2][9] = 8;
		slotX[2][11] = 10;
		slotX[3] = new int[] { 64, 59, 65, 65, 60, 59, 62, 57, 59, 65,
				63, 65, 64 };
		slotX[4] = new int[] { 33, 31, 32, 30, 29, 32, 32, 32, 32, 30,
				30, 32, 31, 29, 32, 32, 33 };
		slotX[5] = new int[23];
		slotX[5][0] = 17;
		slotX[5][1] = 23;
		slotX[5][2] = 15;
		slotX[5][3] = 47;
		slotX[5][4] = 42;
		slotX[5][6] = 53;
		slotX[5][7] = 23;
		slotX[5][8] = 49;
		slotX[5][9] = 8;
		slotX[5][10] = 43;
		slotX[5][11] = 24;
		slotX[5][12] = 16;
		slotX[5][13] = 13;
		slotX[5][14] = 24;
		slotX[5][15] = 53;
		slotX[5][17] = 17;
		slotX[5][18] = 12;
		slotX[5][20] = 35;
		slotX[5][21] = 16;
		slotX[5][22] = 35;
		slotX[6] = new int[18];
		slotX[6][1] = -33;
		slotX[6][2] = -16;
		slotX[6][3] = -8;
		slotX[6][4] = -28;
		slotX[6][5] = -37;
		slotX[6][6] = -43;
		slotX[6][7] = -73;
		slotX[6][8] = -65;
		slotX[6][9] = -70;
		slotX[6][10] = -25;
		slotX[6][11] = -28;
		slotX[6][12] = 7;
		slotX[6][13] = 80;
		slotX[6][14] = -17;
		slotX[6][15] = 17;
		slotX[6][16] = 80;
		slotX[6][17] = 70;
		slotY = new int[7][];
		slotY[0] = new int[20];
		slotY[0][0] = 36;
		slotY[0][1] = 14;
		slotY[0][2] = -2;
		slotY[0][3] = 14;
		slotY[0][4] = 32;
		slotY[0][5] = 35;
		slotY[0][6] = -15;
		slotY[0][7] = 1;
		slotY[0][8] = -4;
		slotY[0][9] = -17;
		slotY[0][10] = 1;
		slotY[0][11] = 22;
		slotY[0][12] = -1;
		slotY[0][13] = -6;
		slotY[0][15] = -2;
		slotY[0][16] = -6;
		slotY[0][17] = 1;
		slotY[0][18] = 2;
		slotY[0][19] = -2;
		slotY[1] = new int[] { 87, 90, 84, 88, 92, 89, 90, 90, 91, 87, 90,
				91, 86, 82, 79, 84, 91, 92, 84, 85 };
		slotY[2] = new int[] { 88, 96, 102, 74, 52, 88, 56, 93, 80, 60, 63, 85 };
		slotY[3] = new int[13];
		slotY[3][0] = -1;
		slotY[3][1] = -1;
		slotY[3][2] = -1;
		slotY[3][3] = -1;
		slotY[3][4] = -6;
		slotY[3][5] = -1;
		slotY[3][7] = -5;
		slotY[3][8] = -12;
		slotY[3][10] = -2;
		slotY[3][11] = 1;
		slotY[4] = new int[] { 170, 171, 166, 173, 182, 134, 160, 137, 179,
				176, 190, 203, 198, 144, 206, 200, 200 };
		slotY[5] = new int[] { 30, 31, 26, 32, 27, 22, 23, 31, 33, 22, 28,
				25, 28, 28, 26, 28, 24, 27, 27, 26, 34, 27, 29 };
		slotY[6] = new int[18];
		slotY[6][0] = 105;
		slotY[6][1] = 49;
		slotY[6][2] = 105;
		slotY[6][3] = 9;
		slotY[6][4] = 80;
		slotY[6][5] = 94;
		slotY[6][6] = 90;
		slotY[6][7] = 97;
		slotY[6][8] = 90;
		slotY[6][10] = -35;
		slotY[6][11] = -28;
		slotY[6][12] = -28;
		slotY[6][13] = 35;
		slotY[6][14] = 10;
		slotY[6][15] = 34;
		slotY[6][16] = 70;
		slotY[6][17] = 65;
		categories = new String[] { "Accesories", "Bottoms", "Gloves", "Hair",
				"Shoes", "Tops", "Weapon" };
		anchorTopLeft = Graphics.TOP | Graphics.LEFT;
		anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
		anchorCenter = Graphics.VCENTER | Graphics.HCENTER;
		anchorBottomLeft = Graphics.BOTTOM | Graphics.LEFT;
		anchorBottomRight = Graphics.BOTTOM | Graphics.RIGHT;
		anchorTopRight = Graphics.TOP | Graphics.RIGHT;
		itemCounts = new int[] { 20, 20, 12, 13, 17, 23, 18 };
		itemIndices = new int[] { -1, -1, -1, -1, -1, -1, -1 };
		wearIndices = new int[] { -1, -1, -1, -1, -1, -1, -1 };
		selectionThumbs = new Image[7];
		previewThumbs = new Image[7];
		categoryMode = true;
		category = 0;
		initialized = false;

		app = midlet;
		screenWidth = midlet.width;
		screenHeight = midlet.height;
		// Must run before the loop below: reset scales the raw offsets and sets bodyX, bodyY,
		// previewX and previewY, which the loop then adds.
		reset();

		// Turn the slot offsets into absolute positions
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < slotX[y].length; x++) {
				slotX[y][x] += bodyX;
				slotY[y][x] += bodyY;
			}

			for (int x = 0; x < previewSlotX[y].length; x++) {
				previewSlotX[y][x] += previewX;
				previewSlotY[y][x] += previewY;
			}
		}
	}

	/**
	 * Loads every image this screen draws, after asking the stage canvas to release its own
	 * images. An IOException stops the try block, so the images after the failing one keep their
	 * earlier values (null on a first load).
	 */
	public final void loadImages() {
		app.stageCanvas.releaseImages();

		try {
			background = Image.createImage("/gbg.png");
			baseImage = Image.createImage("/base.png");
			topImage = Image.createImage("/top.png");
			panelTop = Image.createImage("/toppanel.png");
			leftArrow = Image.createImage("/arr_l.png");
			rightArrow = Image.createImage("/arr_r.png");
			panelLeftArrow = Image.createImage("/panel_arr_l.png");
			panelRightArrow = Image.createImage("/panel_arr_r.png");
			previewThumbs[0] = Image.createImage("/waccesories.png");
			previewThumbs[1] = Image.createImage("/wbottom.png");
			previewThumbs[2] = Image.createImage("/wgloves.png");
			previewThumbs[3] = Image.createImage("/whair.png");
			previewThumbs[4] = Image.createImage("/wshoes.png");
			previewThumbs[5] = Image.createImage("/wtop.png");
			previewThumbs[6] = Image.createImage("/wweapon.png");
			selectionThumbs[0] = Image.createImage("/maccesories.png");
			selectionThumbs[1] = Image.createImage("/mbottom.png");
			selectionThumbs[2] = Image.createImage("/mgloves.png");
			selectionThumbs[3] = Image.createImage("/mhair.png");
			selectionThumbs[4] = Image.createImage("/mshoes.png");
			selectionThumbs[5] = Image.createImage("/mtop.png");
			selectionThumbs[6] = Image.createImage("/mweapon.png");
			manBody = Image.createImage("/man.png");
			womanBody = Image.createImage("/woman.png");
			underdress = Image.createImage("/underdress.png");
			underwear = Image.createImage("/underwear.png");
			endBackground = Image.createImage("/endbg.png");
			topMask = Image.createImage("/top_mask.png");
			bottomMask = Image.createImage("/btm_mask.png");
			emptyStar = Image.createImage("/star0.png");
			filledStar = Image.createImage("/star1.png");
			getRatedButton = Image.createImage("/btn_getrated1.png");
			playAgainButton = Image.createImage("/btn_playagain1.png");
			rateBackground = Image.createImage("/ratebg.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}

	/**
	 * Draws the current screenState. State 0 is the dressing screen (for the figure being edited),
	 * state 1 is the wait screen and state 2 is the result screen. Each result-screen paint also
	 * advances the mask slide.
	 */
	public final void paint(Graphics g) {
		switch (screenState) {
			case 0: {
				g.drawImage(background, 0, 0, anchorTopLeft);
				g.drawImage(baseImage, 0, screenHeight, anchorBottomLeft);
				g.drawImage(topImage, 5, panelTop.getHeight() + 5, anchorTopLeft);
				g.drawImage(panelTop, 0, 0, anchorTopLeft);
				g.drawImage(panelLeftArrow, 15, 10, anchorTopLeft);
				g.drawImage(panelRightArrow, screenWidth - 15, 10, anchorTopRight);

				if (editMode == 0) {
					// Neighbouring categories wrap around. At category 0 the strip shows 6, 0, 1;
					// at category 6 it shows 5, 6, 0.
					prevCategory = category - 1;
					nextCategory = category + 1;

					if (prevCategory < 0) {
						prevCategory = categories.length - 1;
					}

					if (nextCategory > categories.length - 1) {
						nextCategory = 0;
					}

					g.drawImage(previewThumbs[prevCategory], 114, 18, anchorCenter);
					g.drawImage(previewThumbs[category], 160, 18, anchorCenter);
					g.drawImage(previewThumbs[nextCategory], 204, 18, anchorCenter);
					app.fontRenderer.drawString(g, categories[category], screenWidth / 2, 51, anchorCenter);
				} else {
					prevCategory = category - 1;
					nextCategory = category + 1;

					if (prevCategory < 0) {
						prevCategory = categories.length - 1;
					}

					if (nextCategory > categories.length - 1) {
						nextCategory = 0;
					}

					g.drawImage(selectionThumbs[prevCategory], 114, 18, anchorCenter);
					g.drawImage(selectionThumbs[category], 160, 18, anchorCenter);
					g.drawImage(selectionThumbs[nextCategory], 204, 18, anchorCenter);
					app.fontRenderer.drawString(g, categories[category], screenWidth / 2, 51, anchorCenter);
				}

				// Centres the item under the cursor horizontally on the base panel. The y position
				// depends on figure, category and item so that each image sits inside the panel.
				if (!categoryMode) {
					switch (editMode) {
						case 0:
							switch (category) {
								case 0:
									if (itemIndex > 5) {
										g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									} else {
										g.drawImage(selectedImage, baseImage.getWidth() / 2, 150, anchorCenter);
									}
									break;

								case 1:
									if (itemIndex != 0 && itemIndex != 4 && itemIndex != 7 && itemIndex != 9 && itemIndex != 10) {
										g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									} else {
										g.drawImage(selectedImage, baseImage.getWidth() / 2, 150, anchorCenter);
									}
									break;

								case 2:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									break;

								case 3:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 120, anchorCenter);
									break;

								case 4:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									break;

								case 5:
									// These four top indices are also the tops that clear the
									// preview figure's bottoms when selected.
									if (itemIndex == 9 || itemIndex == 11 || itemIndex == 16 || itemIndex == 18) {
										g.drawImage(selectedImage, baseImage.getWidth() / 2 - 5, 146, anchorCenter);
									} else {
										g.drawImage(selectedImage, baseImage.getWidth() / 2 - 5, 130, anchorCenter);
									}
									break;

								case 6:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
							}

							break;

						case 1:
							switch (category) {
								case 0:
									// These are the four accessory indices that paint draws behind
									// the main body. Index 4 is shifted 8 left and the other three
									// 30 right.
									if (itemIndex == 0 || itemIndex == 4 || itemIndex == 5 || itemIndex == 11) {
										if (itemIndex == 4) {
											g.drawImage(selectedImage, baseImage.getWidth() / 2 - 8, 165, anchorCenter);
										} else {
											g.drawImage(selectedImage, baseImage.getWidth() / 2 + 30, 165, anchorCenter);
										}
									} else {
										g.drawImage(selectedImage, baseImage.getWidth() / 2, 140, anchorCenter);
									}
									break;

								case 1:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									break;

								case 2:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 140, anchorCenter);
									break;

								case 3:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 120, anchorCenter);
									break;

								case 4:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 160, anchorCenter);
									break;

								case 5:
									g.drawImage(selectedImage, baseImage.getWidth() / 2 - 5, 140, anchorCenter);
									break;

								case 6:
									g.drawImage(selectedImage, baseImage.getWidth() / 2, 150, anchorCenter);
							}

							break;
					}

					// Browse arrows are shown only while browsing items, not while choosing a
					// category.
					g.drawImage(leftArrow, 0, 130, anchorTopLeft);
					g.drawImage(rightArrow, baseImage.getWidth() - leftArrow.getWidth() + 5, 130, anchorTopRight);
				}

				// Only the figure being edited is drawn. Draw order sets the layering, so items
				// drawn before the body appear behind it and later items cover earlier ones.
				switch (editMode) {
					case 0:
						// Preview accessories with index above 5 go behind the body, and indices 0
						// to 5 go in front of it further down.
						if (wornAccessories != null && wearIndices[0] > 5) {
							g.drawImage(wornAccessories, previewSlotX[0][wearIndices[0]], previewSlotY[0][wearIndices[0]], anchorTopLeft);
						}

						g.drawImage(womanBody, previewX, previewY, anchorTopLeft);
						g.drawImage(underdress, previewX + 7, previewY + 35, anchorTopLeft);

						if (wornAccessories != null && wearIndices[0] <= 5) {
							g.drawImage(wornAccessories, previewSlotX[0][wearIndices[0]], previewSlotY[0][wearIndices[0]], anchorTopLeft);
						}

						// Each item is drawn only if its image is loaded, and the matching
						// wearIndices entry is then a valid row index.
						if (wornBottoms != null) {
							g.drawImage(wornBottoms, previewSlotX[1][wearIndices[1]], previewSlotY[1][wearIndices[1]], anchorTopLeft);
						}

						if (wornHair != null) {
							g.drawImage(wornHair, previewSlotX[3][wearIndices[3]], previewSlotY[3][wearIndices[3]], anchorTopLeft);
						}

						if (wornTops != null) {
							g.drawImage(wornTops, previewSlotX[5][wearIndices[5]], previewSlotY[5][wearIndices[5]], anchorTopLeft);
						}

						if (wornShoes != null) {
							g.drawImage(wornShoes, previewSlotX[4][wearIndices[4]], previewSlotY[4][wearIndices[4]], anchorTopLeft);
						}

						if (wornGloves != null) {
							g.drawImage(wornGloves, previewSlotX[2][wearIndices[2]], previewSlotY[2][wearIndices[2]], anchorTopLeft);
						}

						if (wornWeapon != null) {
							g.drawImage(wornWeapon, previewSlotX[6][wearIndices[6]], previewSlotY[6][wearIndices[6]], anchorTopLeft);
						}
						break;

					case 1:
						// Weapon indices 3, 10, 11 and 12 go behind the main body; the rest are
						// drawn last, in front of everything.
						if (weapon != null && (itemIndices[6] == 3 || itemIndices[6] == 10 || itemIndices[6] == 11 || itemIndices[6] == 12)) {
							g.drawImage(weapon, slotX[6][itemIndices[6]], slotY[6][itemIndices[6]], anchorTopLeft);
						}

						if (accessoriesImage != null && (itemIndices[0] == 0 || itemIndices[0] == 4 || itemIndices[0] == 5 || itemIndices[0] == 11)) {
							g.drawImage(accessoriesImage, slotX[0][itemIndices[0]], slotY[0][itemIndices[0]], anchorTopLeft);
						}

						// Underwear sits at a fixed (38, 63) offset from the body's top-left
						// corner, in both this view and drawDressed.
						g.drawImage(manBody, bodyX, bodyY, anchorTopLeft);
						g.drawImage(underwear, bodyX + 38, bodyY + 63, anchorTopLeft);

						// Hair is drawn before the front accessories, so those accessories cover
						// it.
						if (hair != null) {
							g.drawImage(hair, slotX[3][itemIndices[3]], slotY[3][itemIndices[3]], anchorTopLeft);
						}

						if (accessoriesImage != null && itemIndices[0] != 0 && itemIndices[0] != 4 && itemIndices[0] != 5 && itemIndices[0] != 11) {
							g.drawImage(accessoriesImage, slotX[0][itemIndices[0]], slotY[0][itemIndices[0]], anchorTopLeft);
						}

						if (bottoms != null) {
							g.drawImage(bottoms, slotX[1][itemIndices[1]], slotY[1][itemIndices[1]], anchorTopLeft);
						}

						if (shoes != null) {
							g.drawImage(shoes, slotX[4][itemIndices[4]], slotY[4][itemIndices[4]], anchorTopLeft);
						}

						if (tops != null) {
							g.drawImage(tops, slotX[5][itemIndices[5]], slotY[5][itemIndices[5]], anchorTopLeft);
						}

						if (gloves != null) {
							g.drawImage(gloves, slotX[2][itemIndices[2]], slotY[2][itemIndices[2]], anchorTopLeft);
						}

						if (weapon != null && itemIndices[6] != 3 && itemIndices[6] != 10 && itemIndices[6] != 11 && itemIndices[6] != 12) {
							g.drawImage(weapon, slotX[6][itemIndices[6]], slotY[6][itemIndices[6]], anchorTopLeft);
						}
						break;
				}

				app.fontRenderer.drawString(g, "Menu(*)", 5, screenHeight - 5, anchorBottomLeft);
				app.fontRenderer.drawString(g, "Done(#)", screenWidth - 5, screenHeight - 5, anchorBottomRight);
				break;
			}

			case 1:
				// The wait screen shows both dressed figures at their result positions between the
				// full masks.
				g.drawImage(endBackground, 0, 0, anchorTopLeft);
				drawDressed(g);
				g.drawImage(topMask, 0, 0, anchorTopLeft);
				g.drawImage(bottomMask, 0, screenHeight, anchorBottomLeft);
				app.fontRenderer.drawString(g, "Please wait...", screenWidth / 2, topMask.getHeight() - 70, anchorCenter);
				app.fontRenderer.drawString(g, "Caculate your style quotient", screenWidth / 2, topMask.getHeight() - 50, anchorCenter);

				// Checked on each paint. Once frame passes 15, the next paint shows the result
				// screen.
				if (frame > 15) {
					screenState = 2;
				}
				break;

			case 2:
				// Draws both figures, the buttons and the rating panel, then the masks offset by
				// their slide amounts.
				g.drawImage(endBackground, 0, 5, anchorTopLeft);
				drawDressed(g);
				g.drawImage(playAgainButton, 0, screenHeight, anchorBottomLeft);
				g.drawImage(getRatedButton, screenWidth, screenHeight, anchorBottomRight);
				g.drawImage(rateBackground, screenWidth - rateBackground.getWidth() / 2, screenHeight / 2 - 8, anchorCenter);
				g.drawImage(topMask, 0, -topSlide, anchorTopLeft);
				g.drawImage(bottomMask, 0, screenHeight + bottomSlide, anchorBottomLeft);

				// Slide the masks open before showing the score
				if (bottomSlide < 120) {
					// Each paint moves the bottom mask 10 and the top mask 8. After 12 paints
					// bottomSlide is 120 and topSlide is 96; until then the return skips the score
					// and stars.
					bottomSlide += 10;
					topSlide += 8;
					return;
				}

				app.fontRenderer.drawString(g, new StringBuffer("SCORE: ").append(score).toString(), screenWidth / 2, 8, anchorCenter);

				// Ten stars are stacked upward from screenHeight - 41, each star height minus 1
				// apart. The first rating positions, counted from the bottom, are filled. For
				// example, rating 3 fills the bottom three.
				for (int n = 0; n < 10; n++) {
					if (n < rating) {
						g.drawImage(filledStar, screenWidth - 8, screenHeight - 41 - n * (filledStar.getHeight() - 1), anchorCenter);
					} else {
						g.drawImage(emptyStar, screenWidth - 8, screenHeight - 41 - n * (filledStar.getHeight() - 1), anchorCenter);
					}
				}
		}
	}

	// Draws both dressed figures moved to their result-screen positions
	private void drawDressed(Graphics g) {
		// Uses the same layering as the dressing-screen paint, with every position shifted by the
		// reset deltas. Example: the main body lands at 175 - 89 = 86 and 72 - 27 = 45, which is
		// (targetX, targetY).
		if (weapon != null && (itemIndices[6] == 3 || itemIndices[6] == 10 || itemIndices[6] == 11 || itemIndices[6] == 12)) {
			g.drawImage(weapon, slotX[6][itemIndices[6]] + bodyDx, slotY[6][itemIndices[6]] + bodyDy, anchorTopLeft);
		}

		if (accessoriesImage != null && (itemIndices[0] == 0 || itemIndices[0] == 4 || itemIndices[0] == 5 || itemIndices[0] == 11)) {
			g.drawImage(accessoriesImage, slotX[0][itemIndices[0]] + bodyDx, slotY[0][itemIndices[0]] + bodyDy, anchorTopLeft);
		}

		g.drawImage(manBody, bodyX + bodyDx, bodyY + bodyDy, anchorTopLeft);
		g.drawImage(underwear, bodyX + bodyDx + 38, bodyY + bodyDy + 63, anchorTopLeft);

		if (hair != null) {
			g.drawImage(hair, slotX[3][itemIndices[3]] + bodyDx, slotY[3][itemIndices[3]] + bodyDy, anchorTopLeft);
		}

		if (accessoriesImage != null && itemIndices[0] != 0 && itemIndices[0] != 4 && itemIndices[0] != 5 && itemIndices[0] != 11) {
			g.drawImage(accessoriesImage, slotX[0][itemIndices[0]] + bodyDx, slotY[0][itemIndices[0]] + bodyDy, anchorTopLeft);
		}

		if (bottoms != null) {
			g.drawImage(bottoms, slotX[1][itemIndices[1]] + bodyDx, slotY[1][itemIndices[1]] + bodyDy, anchorTopLeft);
		}

		if (shoes != null) {
			g.drawImage(shoes, slotX[4][itemIndices[4]] + bodyDx, slotY[4][itemIndices[4]] + bodyDy, anchorTopLeft);
		}

		if (tops != null) {
			g.drawImage(tops, slotX[5][itemIndices[5]] + bodyDx, slotY[5][itemIndices[5]] + bodyDy, anchorTopLeft);
		}

		if (gloves != null) {
			g.drawImage(gloves, slotX[2][itemIndices[2]] + bodyDx, slotY[2][itemIndices[2]] + bodyDy, anchorTopLeft);
		}

		if (weapon != null && itemIndices[6] != 3 && itemIndices[6] != 10 && itemIndices[6] != 11 && itemIndices[6] != 12) {
			g.drawImage(weapon, slotX[6][itemIndices[6]] + bodyDx, slotY[6][itemIndices[6]] + bodyDy, anchorTopLeft);
		}

		// Preview figure, shifted by (-34, -15) so its corner lands at (homeX, homeY) = (170, 53).
		if (wornAccessories != null && wearIndices[0] > 5) {
			g.drawImage(wornAccessories, previewSlotX[0][wearIndices[0]] + previewDx, previewSlotY[0][wearIndices[0]] + previewDy, anchorTopLeft);
		}

		g.drawImage(womanBody, previewX + previewDx, previewY + previewDy, anchorTopLeft);
		g.drawImage(underdress, previewX + previewDx + 7, previewY + previewDy + 35, anchorTopLeft);

		if (wornAccessories != null && wearIndices[0] <= 5) {
			g.drawImage(wornAccessories, previewSlotX[0][wearIndices[0]] + previewDx, previewSlotY[0][wearIndices[0]] + previewDy, anchorTopLeft);
		}

		if (wornBottoms != null) {
			g.drawImage(wornBottoms, previewSlotX[1][wearIndices[1]] + previewDx, previewSlotY[1][wearIndices[1]] + previewDy, anchorTopLeft);
		}

		if (wornHair != null) {
			g.drawImage(wornHair, previewSlotX[3][wearIndices[3]] + previewDx, previewSlotY[3][wearIndices[3]] + previewDy, anchorTopLeft);
		}

		if (wornTops != null) {
			g.drawImage(wornTops, previewSlotX[5][wearIndices[5]] + previewDx, previewSlotY[5][wearIndices[5]] + previewDy, anchorTopLeft);
		}

		if (wornShoes != null) {
			g.drawImage(wornShoes, previewSlotX[4][wearIndices[4]] + previewDx, previewSlotY[4][wearIndices[4]] + previewDy, anchorTopLeft);
		}

		if (wornGloves != null) {
			g.drawImage(wornGloves, previewSlotX[2][wearIndices[2]] + previewDx, previewSlotY[2][wearIndices[2]] + previewDy, anchorTopLeft);
		}

		if (wornWeapon != null) {
			g.drawImage(wornWeapon, previewSlotX[6][wearIndices[6]] + previewDx, previewSlotY[6][wearIndices[6]] + previewDy, anchorTopLeft);
		}
	}

	/**
	 * Maps several key codes per action (negative soft-key codes, number keys and letter codes)
	 * onto Done, Menu, select, previous, next, open list and back.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			// Done (#)
			case -22:
			case -7:
			case 22:
			case KEY_POUND:
			case 74:
			case 106: {
				if (screenState == 0) {
					// The first Done finishes the preview figure and moves on to the main figure,
					// starting again at category 0 in category mode.
					if (editMode == 0) {
						editMode = 1;
						resetLayout();
						return;
					}

					// Adds index + 1 for every index above 0 on both figures to pointTotal, which
					// reset does not clear.
					for (int i = 0; i < itemIndices.length; i++) {
						if (itemIndices[i] > 0) {
							pointTotal += (itemIndices[i] + 1);
						}

						if (wearIndices[i] > 0) {
							pointTotal += (wearIndices[i] + 1);
						}
					}

					// Each of the 14 indices adds (index + 1) * 100 / count with integer division,
					// so none adds 0 and the last item adds 100. Adding 50 and dividing by 140
					// gives at most 1450 / 140, which truncates to 10. Example: only hair on both
					// figures gives 100 / 20 = 5 plus 100 / 13 = 7, and (12 + 50) / 140 truncates
					// to 0.
					rating = (int) (((wearIndices[0] + 1) * 100 / wearCounts[0] + (wearIndices[1] + 1) * 100 / wearCounts[1]
							+ (wearIndices[2] + 1) * 100 / wearCounts[2] + (wearIndices[3] + 1) * 100 / wearCounts[3]
							+ (wearIndices[4] + 1) * 100 / wearCounts[4] + (wearIndices[5] + 1) * 100 / wearCounts[5]
							+ (wearIndices[6] + 1) * 100 / wearCounts[6] + (itemIndices[0] + 1) * 100 / itemCounts[0]
							+ (itemIndices[1] + 1) * 100 / itemCounts[1] + (itemIndices[2] + 1) * 100 / itemCounts[2]
							+ (itemIndices[3] + 1) * 100 / itemCounts[3] + (itemIndices[4] + 1) * 100 / itemCounts[4]
							+ (itemIndices[5] + 1) * 100 / itemCounts[5] + (itemIndices[6] + 1) * 100 / itemCounts[6] + 50.0F)
							/ 140.0F);
					// The score shown on the result screen, ranging from 0 to 100.
					score = rating * 10;
					screenState = 1;
					// Restarts the wait-screen count that paint compares with 15.
					frame = 0;
					return;
				}

				if (screenState == 2) {
					// Builds the design string: the 7 preview indices, each followed by "|", then
					// the 7 main indices joined by "|". The result is 14 fields, for example
					// "-1|-1|-1|0|-1|-1|-1|-1|-1|-1|0|-1|-1|-1" when only hair is worn.
					app.submitForm.design = "";

					for (int part = 0; part < 2; part++) {
						switch (part) {
							case 0:
								for (int i = 0; i < wearIndices.length; i++) {
									app.submitForm.design = new StringBuffer(String.valueOf(app.submitForm.design)).append(wearIndices[i]).append("|").toString();
								}

								break;

							case 1:
								for (int i = 0; i < itemIndices.length; i++) {
									if (i < itemIndices.length - 1) {
										app.submitForm.design = new StringBuffer(String.valueOf(app.submitForm.design)).append(itemIndices[i]).append("|").toString();
									} else {
										app.submitForm.design = new StringBuffer(String.valueOf(app.submitForm.design)).append(itemIndices[i]).toString();
									}
								}

								break;
						}
					}

					// Pre-fills the form with the midlet's stored name and email before showing
					// it.
					app.submitForm.nameField.setString(app.userName);
					app.submitForm.emailField.setString(app.userEmail);
					app.display.setCurrent(app.submitForm);
				}

				break;
			}

			// Menu (*)
			case -21:
			case -6:
			case 21:
			case KEY_STAR:
			case 85:
			case 117: {
				// On the dressing screen, hands control to the stage canvas menu with its first
				// entry relabelled "Continue". This canvas's state is left as is.
				if (screenState == 0) {
					app.stageCanvas.loadMenuImages();
					app.stageCanvas.mainMenuItems[0] = "Continue";
					app.stageCanvas.pauseMenuIndex = 0;
					DressupDolls2.state = 100;
					app.stageCanvas.canvasMode = 0;
					app.display.setCurrent(app.stageCanvas);
					return;
				}

				// On the result screen, Menu starts a new round on the preview figure. Images
				// loaded by loadImages stay loaded.
				if (screenState == 2) {
					reset();
					return;
				}

				break;
			}

			// Select
			case -5:
			case KEY_NUM5:
			case 71:
			case 103: {
				if (screenState == 0) {
					// In category mode, select opens the current category's item list at item 0.
					// In item mode, it wears the item under the cursor.
					if (categoryMode) {
						categoryMode = false;
						itemIndex = 0;
						loadSelectedImage();
					} else {
						// The file name is "/w" or "/m" for the figure, a letter a to g for
						// categories 0 to 6, and itemIndex + 1. For example, editMode 1, category
						// 4 and item 2 give "/me3.png". This is the same name loadSelectedImage
						// used.
						try {
							switch (editMode) {
								case 0:
									switch (category) {
										case 0:
											wornAccessories = Image.createImage(new StringBuffer("/wa").append(itemIndex + 1).append(".png").toString());
											break;

										case 1:
											wornBottoms = Image.createImage(new StringBuffer("/wb").append(itemIndex + 1).append(".png").toString());
											break;

										case 2:
											wornGloves = Image.createImage(new StringBuffer("/wc").append(itemIndex + 1).append(".png").toString());
											break;

										case 3:
											wornHair = Image.createImage(new StringBuffer("/wd").append(itemIndex + 1).append(".png").toString());
											break;

										case 4:
											wornShoes = Image.createImage(new StringBuffer("/we").append(itemIndex + 1).append(".png").toString());
											break;

										case 5:
											wornTops = Image.createImage(new StringBuffer("/wf").append(itemIndex + 1).append(".png").toString());
											break;

										case 6:
											wornWeapon = Image.createImage(new StringBuffer("/wg").append(itemIndex + 1).append(".png").toString());
											break;
									}

									break;

								case 1:
									switch (category) {
										case 0:
											accessoriesImage = Image.createImage(new StringBuffer("/ma").append(itemIndex + 1).append(".png").toString());
											break;

										case 1:
											bottoms = Image.createImage(new StringBuffer("/mb").append(itemIndex + 1).append(".png").toString());
											break;

										case 2:
											gloves = Image.createImage(new StringBuffer("/mc").append(itemIndex + 1).append(".png").toString());
											break;

										case 3:
											hair = Image.createImage(new StringBuffer("/md").append(itemIndex + 1).append(".png").toString());
											break;

										case 4:
											shoes = Image.createImage(new StringBuffer("/me").append(itemIndex + 1).append(".png").toString());
											break;

										case 5:
											tops = Image.createImage(new StringBuffer("/mf").append(itemIndex + 1).append(".png").toString());
											break;

										case 6:
											weapon = Image.createImage(new StringBuffer("/mg").append(itemIndex + 1).append(".png").toString());
											break;
									}

									break;
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}

						// Store the choice and drop items that clash with it
						switch (editMode) {
							case 0:
								switch (category) {
									case 1:
										wearIndices[1] = itemIndex;

										// Choosing bottoms removes a preview top with index 9, 11,
										// 16 or 18. Choosing one of those tops removes the
										// bottoms.
										if (wearIndices[5] == 9 || wearIndices[5] == 11 || wearIndices[5] == 16 || wearIndices[5] == 18) {
											wearIndices[5] = -1;
											wornTops = null;
										}
										break;

									case 5:
										wearIndices[5] = itemIndex;

										if (wearIndices[5] == 9 || wearIndices[5] == 11 || wearIndices[5] == 16 || wearIndices[5] == 18) {
											wearIndices[1] = -1;
											wornBottoms = null;
										}
										break;
								}

								// Records the choice for every preview category. For categories 1
								// and 5 this repeats the assignment made above.
								wearIndices[category] = itemIndex;
								break;

							case 1:
								switch (category) {
									case 0:
										itemIndices[0] = itemIndex;

										// Main-figure accessories 6 to 10 and 12 to 19 remove the
										// hair, so the hair image and its index are both cleared.
										if (itemIndices[0] >= 6 && itemIndices[0] <= 10 || itemIndices[0] >= 12 && itemIndices[0] <= 19) {
											itemIndices[3] = -1;
											hair = null;
										}
										break;

									case 1:
										itemIndices[1] = itemIndex;

										// Bottoms 1, 4, 6, 13 and 14 remove the shoes. The shoes
										// case below does the reverse, removing such bottoms when
										// shoes are chosen.
										if (itemIndices[1] == 1 || itemIndices[1] == 4 || itemIndices[1] == 6 || itemIndices[1] == 13 || itemIndices[1] == 14) {
											itemIndices[4] = -1;
											shoes = null;
										}
										break;

									case 4:
										itemIndices[category] = itemIndex;

										if (itemIndices[1] == 1 || itemIndices[1] == 4 || itemIndices[1] == 6 || itemIndices[1] == 13 || itemIndices[1] == 14) {
											itemIndices[1] = -1;
											bottoms = null;
										}
										break;

									default:
										itemIndices[category] = itemIndex;
								}

								break;
						}
					}
				}

				break;
			}

			// Previous category or item
			case -4:
			case KEY_NUM6:
			case 72:
			case 104: {
				// Steps back through categories or items, wrapping at the start. It does not check
				// screenState.
				if (categoryMode) {
					category--;

					if (category < 0) {
						category = categories.length - 1;
					}
				} else {
					itemIndex--;

					if (editMode == 0) {
						if (itemIndex < 0) {
							// Wraps item -1 to the last item of the preview row, for example 10
							// for preview accessories.
							itemIndex = previewSlotX[category].length - 1;
						}

						loadSelectedImage();
					} else if (editMode == 1) {
						// Skips main-figure items that cannot be browsed to: accessories 5 and 6,
						// bottoms 7 and tops 8. For example, stepping back from accessory 7 lands
						// on 4.
						switch (category) {
							case 0:
								if (itemIndex == 6 || itemIndex == 5) {
									itemIndex = 4;
								}

								break;

							case 1:
								if (itemIndex == 7) {
									itemIndex = 6;
								}

								break;

							case 5:
								if (itemIndex == 8) {
									itemIndex = 7;
								}

								break;
						}

						// The wrap runs after the skip, so going back from item 0 lands on the
						// row's last item, for example 19 for accessories.
						if (itemIndex < 0) {
							itemIndex = slotX[category].length - 1;
						}

						loadSelectedImage();
					}
				}

				break;
			}

			// Next category or item
			case -3:
			case KEY_NUM4:
			case 70:
			case 102: {
				if (screenState == 0) {
					if (categoryMode) {
						// Steps forward through categories or items, wrapping to 0 past the end.
						category++;

						if (category == categories.length) {
							category = 0;
						}
					} else {
						itemIndex++;

						if (editMode == 0) {
							if (itemIndex == previewSlotX[category].length) {
								itemIndex = 0;
							}

							loadSelectedImage();
						} else if (editMode == 1) {
							// Forward counterpart of the skip. For example, accessory 4 goes to 5,
							// which jumps to 7, and tops 7 goes to 8, which jumps to 9.
							switch (category) {
								case 0:
									if (itemIndex == 6 || itemIndex == 5) {
										itemIndex = 7;
									}

									break;

								case 1:
									if (itemIndex == 7) {
										itemIndex = 8;
									}

									break;

								case 5:
									if (itemIndex == 8) {
										itemIndex = 9;
									}

									break;
							}

							// Wraps once the index reaches the row length, for example from
							// slotX[2] item 11 to 0.
							if (itemIndex == slotX[category].length) {
								itemIndex = 0;
							}

							loadSelectedImage();
						}
					}
				}

				break;
			}

			// Open the item list
			case -2:
			case KEY_NUM8:
			case 66:
			case 98: {
				// Opens the current category's item list at item 0 from either mode, without going
				// through select.
				if (screenState == 0) {
					categoryMode = false;
					itemIndex = 0;
					loadSelectedImage();
				}

				break;
			}

			// Back to category selection
			case -1:
			case KEY_NUM2:
			case 84:
			case 116: {
				if (screenState == 0) {
					// Returns to category browsing. itemIndex is left as is, but opening a list
					// again restarts at 0.
					categoryMode = true;
				}

				break;
			}
		}
	}

	/**
	 * Loads the image for the item at itemIndex into selectedImage, for the figure being edited
	 * and the current category. The file names match the ones select uses, so the item shown is
	 * the one that gets worn.
	 */
	private void loadSelectedImage() {
		try {
			if (editMode == 0) {
				switch (category) {
					case 0:
						selectedImage = Image.createImage(new StringBuffer("/wa").append(itemIndex + 1).append(".png").toString());
						return;

					case 1:
						selectedImage = Image.createImage(new StringBuffer("/wb").append(itemIndex + 1).append(".png").toString());
						return;

					case 2:
						selectedImage = Image.createImage(new StringBuffer("/wc").append(itemIndex + 1).append(".png").toString());
						return;

					case 3:
						selectedImage = Image.createImage(new StringBuffer("/wd").append(itemIndex + 1).append(".png").toString());
						return;

					case 4:
						selectedImage = Image.createImage(new StringBuffer("/we").append(itemIndex + 1).append(".png").toString());
						return;

					case 5:
						selectedImage = Image.createImage(new StringBuffer("/wf").append(itemIndex + 1).append(".png").toString());
						return;

					case 6:
						selectedImage = Image.createImage(new StringBuffer("/wg").append(itemIndex + 1).append(".png").toString());
						break;
				}
			} else {
				switch (category) {
					case 0:
						selectedImage = Image.createImage(new StringBuffer("/ma").append(itemIndex + 1).append(".png").toString());
						return;

					case 1:
						selectedImage = Image.createImage(new StringBuffer("/mb").append(itemIndex + 1).append(".png").toString());
						return;

					case 2:
						selectedImage = Image.createImage(new StringBuffer("/mc").append(itemIndex + 1).append(".png").toString());
						return;

					case 3:
						selectedImage = Image.createImage(new StringBuffer("/md").append(itemIndex + 1).append(".png").toString());
						return;

					case 4:
						selectedImage = Image.createImage(new StringBuffer("/me").append(itemIndex + 1).append(".png").toString());
						return;

					case 5:
						selectedImage = Image.createImage(new StringBuffer("/mf").append(itemIndex + 1).append(".png").toString());
						return;

					case 6:
						selectedImage = Image.createImage(new StringBuffer("/mg").append(itemIndex + 1).append(".png").toString());
						break;
				}
			}
		} catch (IOException ex) {
			// On a failed load, selectedImage keeps the previous item's image.
			ex.printStackTrace();
		}
	}
}
