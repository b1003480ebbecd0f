/*
 * Drives one hosted Speedoku instance with synthetic AWT events and checks its public fields and
 * the pixels it renders, with the tests run in name order and sharing the static game, frame and
 * start time. host builds the game, stamps the time and hands it to AppletViewer.host, which
 * inits, starts and shows it. The helpers turn cell numbers and keypad digits into screen
 * coordinates and dispatch mouse and key events on the event thread. await polls a condition until
 * a deadline, for the changes the game makes on its own clock.
 */
package solvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.Clip;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import viewer.AppletViewer;

/**
 * One test for each thing a user does, in the order a user meets them, on one game hosted as its
 * users run it: each test leaves the game where the next one starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static Speedoku game;
	static Frame frame;
	/**
	 * Taken just before hosting, so the intro's length measured in test01 includes init and start.
	 */
	static long hostedAt;

	@BeforeClass
	public static void host() {
		game = new Speedoku();
		hostedAt = System.currentTimeMillis();
		frame = AppletViewer.host(game);
	}

	@AfterClass
	public static void close() {
		game.running = false;
		frame.dispose();
	}

	/**
	 * Checks done before each deadline test, so a condition already true returns at once without
	 * sleeping, and a late success still passes if it lands before the next check after the
	 * deadline.
	 */
	static void await(String what, BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * A button-1 event with one click and no modifiers, sent straight to the applet; invokeAndWait
	 * blocks until the game has handled it, so a test can assert on state right after.
	 */
	static void mouse(int id, int x, int y) throws Exception {
		EventQueue.invokeAndWait(() -> game.dispatchEvent(
				new MouseEvent(game, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	static void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	static void clickCell(int cell) throws Exception {
		// Cells are numbered row by row, 33 pixels apart, the first at 28, 152; cell 20 is row 2,
		// column 2, so the click lands at 94, 218.
		click(28 + 33 * (cell % 9), 152 + 33 * (cell / 9));
	}

	static void clickKey(int digit) throws Exception {
		// Digit d's button sits at index d - 1 of digitX and digitY, relative to the keypad's padX
		// and padY; adding 15 aims inside the button.
		click(game.padX + game.digitX[digit - 1] + 15, game.padY + game.digitY[digit - 1] + 15);
	}

	static void type(int keyCode) throws Exception {
		// Only KEY_PRESSED with CHAR_UNDEFINED is sent, so the game has to act on the key code,
		// not a typed character.
		EventQueue.invokeAndWait(() -> game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The first empty cell in the columns from to, or -1. */
	static int emptyCell(int from, int to) {
		// Scans row by row, so it gives the lowest-numbered empty cell; with from 2 and to 6, cell
		// 2 can match but cell 9, in column 0, cannot.
		for (int p = 0; p < 81; p++) if (game.map[p] == 0 && p % 9 >= from && p % 9 <= to) return p;
		return -1;
	}

	static void play() throws Exception {
		click(150, 300); // Practice
		assertEquals(Speedoku.STATE_GAME_INITIAL, game.state);
		click(160, 363); // GO
		await("the round", () -> game.state == Speedoku.STATE_GAME_RUNNING, 5000);
	}

	/** The pixels of the screen's frame, which background holds. */
	static int[] pixels(int x, int y, int w, int h) {
		// getRGB fills a fresh array with scansize w, so entry i is the pixel at x + i % w, y + i
		// / w.
		return ((BufferedImage) game.background).getRGB(x, y, w, h, null, 0, w);
	}

	static int[] screen() {
		return pixels(0, 0, 320, 480);
	}

	/**
	 * The 210 by 110 area where the statistics tabs draw their counters, compared between tabs in
	 * test08.
	 */
	static int[] plate() {
		return pixels(20, 156, 210, 110);
	}

	/**
	 * Clicks at x, y and tells whether the click clip played. It first lets the last play end by
	 * itself: a clip that ends stops itself once drained, which would stop a play started meanwhile.
	 */
	static boolean clickPlays(int x, int y) throws Exception {
		Clip clip = game.soundEffects[game.SOUND_CLICK];
		await("the last click's sound", () -> !clip.isRunning(), 2000);
		// Rewinding to 0 makes any later positive frame position proof that this click started the
		// clip.
		clip.setFramePosition(0);
		click(x, y);
		long end = System.currentTimeMillis() + 500;
		while (clip.getLongFramePosition() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
		return clip.getLongFramePosition() > 0;
	}

	@Test
	public void test01StartShowsTheIntroThenTheMenu() throws Exception {
		assertEquals(Speedoku.STATE_START, game.state);
		// The mask drops alpha; the intro's grey at 10, 10 turns lighter once the menu shows.
		assertEquals(0x909090, pixels(10, 10, 1, 1)[0] & 0xFFFFFF);
		await("the menu", () -> game.state == Speedoku.STATE_MENU, 8000);
		// The menu must not come before 2.5 seconds have passed since hosting.
		assertTrue(System.currentTimeMillis() - hostedAt > 2500);
		assertEquals(0xC8C8C8, pixels(10, 10, 1, 1)[0] & 0xFFFFFF);
		// On the menu, buttons 0 to 5 are active and every other is not.
		for (int i = 0; i < Speedoku.NUM_BUTTONS; i++) assertEquals("button " + i, i < 6, game.buttons[i].isActive);
	}

	@Test
	public void test02PracticeOpensTheGameScreen() throws Exception {
		click(150, 300);
		assertEquals(Speedoku.STATE_GAME_INITIAL, game.state);
		// A fresh practice game has all four scores at zero, 300 seconds on the clock, and only
		// buttons 6 and 7 active.
		assertArrayEquals(new int[4], game.statsHolder.pScore);
		assertEquals(300, game.secondsLeft);
		for (int i = 0; i < Speedoku.NUM_BUTTONS; i++) assertEquals("button " + i, i == 6 || i == 7, game.buttons[i].isActive);
	}

	@Test
	public void test03GoFlipsToABoardAndRunsTheClock() throws Exception {
		click(160, 363);
		// GO turns itself off at once, before the round starts running.
		assertFalse(game.buttons[7].isActive);
		await("the round", () -> game.state == Speedoku.STATE_GAME_RUNNING, 5000);
		// A reading from 291 to 298 shows the clock counting down from 300.
		await("the clock", () -> game.secondsLeft < 299 && game.secondsLeft > 290, 3000);
		assertTrue(game.solved);
		RulesTest.assertValidGrid(game, game.solution);
		// Every given on the board agrees with the solution the game found.
		for (int p = 0; p < 81; p++) assertTrue("cell " + p, game.map[p] == 0 || game.map[p] == game.solution[p]);
	}

	@Test
	public void test04KeypadEntersDigits() throws Exception {
		// Index 0 is the player's score; 1 to 3 belong to the opponents.
		int score = game.statsHolder.pScore[0];
		int cell = emptyCell(0, 8);
		clickCell(cell);
		assertTrue(game.keypadVisible);
		clickKey(game.solution[cell]);
		assertEquals(game.solution[cell], game.map[cell]);
		assertEquals(score + 1, game.statsHolder.pScore[0]);
		assertFalse(game.keypadVisible);

		cell = emptyCell(0, 8);
		clickCell(cell);
		// solution % 9 + 1 is always another digit from 1 to 9: 9 becomes 1, 4 becomes 5; a wrong
		// digit leaves the cell empty, costs a point and closes the keypad.
		clickKey(game.solution[cell] % 9 + 1);
		assertEquals(0, game.map[cell]);
		assertEquals(score - 1, game.statsHolder.pScore[0]);
		assertFalse(game.keypadVisible);

		clickCell(cell);
		assertTrue(game.keypadVisible);
		int filled = 0;
		while (game.map[filled] == 0 || Math.abs(filled / 9 - cell / 9) < 2) filled++;
		clickCell(filled);
		assertFalse(game.keypadVisible);
		assertEquals(score - 1, game.statsHolder.pScore[0]);
	}

	@Test
	public void test05KeyboardEntersDigits() throws Exception {
		int score = game.statsHolder.pScore[0];
		int cell = emptyCell(0, 8);
		clickCell(cell);
		// 0 and A are ignored: the keypad stays open and the cell stays empty.
		type(KeyEvent.VK_0);
		type(KeyEvent.VK_A);
		assertTrue(game.keypadVisible);
		assertEquals(0, game.map[cell]);
		// VK_0 to VK_9 are consecutive codes, so VK_0 + 7 is VK_7.
		type(KeyEvent.VK_0 + game.solution[cell]);
		assertEquals(game.solution[cell], game.map[cell]);
		assertEquals(score + 1, game.statsHolder.pScore[0]);
	}

	@Test
	public void test06OpponentsFillCellsWithTheirSolutionDigits() throws Exception {
		// s is the live array, so the lambda sees each new opponent score.
		int[] s = game.statsHolder.pScore;
		await("a bot's move", () -> s[1] + s[2] + s[3] > 0, 20000);
		for (int p = 0; p < 81; p++) assertTrue("cell " + p, game.map[p] == 0 || game.map[p] == game.solution[p]);
	}

	@Test
	public void test07RoundEndsByTimeOutAndBySolving() throws Exception {
		int matches = game.overallMatches;
		// Moving the end time 2 seconds into the past makes the clock run out on its next check.
		game.clockEndTime = System.currentTimeMillis() - 2000;
		await("the time out", () -> game.state == Speedoku.STATE_GAME_OVER, 2000);
		assertEquals(matches + 1, game.overallMatches);
		// lastMatches reads 1 after this round and 2 after the next.
		assertEquals(1, game.lastMatches);
		await("the info view", () -> game.state == Speedoku.STATE_GAME_INITIAL, 10000);
		assertFalse(game.firstRound);
		assertTrue(game.buttons[7].isActive);

		click(160, 363);
		await("the round", () -> game.state == Speedoku.STATE_GAME_RUNNING, 5000);
		// At most 200 entries; stops once the round ends or no cell is empty.
		for (int i = 0; i < 200 && game.state == Speedoku.STATE_GAME_RUNNING; i++) {
			int cell = emptyCell(0, 8);
			if (cell < 0) break;
			clickCell(cell);
			type(KeyEvent.VK_0 + game.solution[cell]);
		}
		await("the solved round", () -> game.state == Speedoku.STATE_GAME_OVER, 2000);
		assertArrayEquals(game.solution, game.map);
		// An end time still ahead proves that solving ended the round, not the clock.
		assertTrue("before the time out", game.clockEndTime > System.currentTimeMillis());
		assertEquals(2, game.lastMatches);
		await("the info view", () -> game.state == Speedoku.STATE_GAME_INITIAL, 10000);
	}

	@Test
	public void test08StatisticsShowThePracticeCounters() throws Exception {
		// From the game screen, back opens the statistics on tab 2.
		click(50, 40); // the game's back button
		assertEquals(Speedoku.STATE_STATS, game.state);
		assertEquals(2, game.tabNum);
		int[] practice = plate();
		click(40, 120);
		assertEquals(0, game.tabNum);
		int[] online = plate();
		click(140, 120);
		assertEquals(1, game.tabNum);
		// Tabs 0 and 1 draw the same counters, which differ from tab 2's; tab 2 at 260, 120 draws
		// them again.
		assertArrayEquals("no counters online or by bluetooth", online, plate());
		assertFalse("the practice counters", java.util.Arrays.equals(online, practice));
		click(260, 120);
		assertArrayEquals(practice, plate());
		click(50, 45); // the statistics' back button
		assertEquals(Speedoku.STATE_MENU, game.state);
	}

	@Test
	public void test09SoundToggleSilencesTheClicks() throws Exception {
		assertTrue(clickPlays(250, 145));
		// Toggles the sound at 50, 380; whether that click itself plays is not checked.
		clickPlays(50, 380);
		assertFalse(clickPlays(250, 145));
		clickPlays(50, 380);
		assertTrue(clickPlays(250, 145));
	}

	@Test
	public void test10InputStyleMovesTheKeypad() throws Exception {
		// Each style's keypad offset from its anchor, padX and padY minus the anchor; the anchor
		// is the cell's corner at 27 + 33 × column, 152 + 33 × row, except style 2, which uses 10,
		// 433.
		int[][] offsets = {{-50, -50}, {-65, -65}, {0, 0}, {-50, -152}};
		for (int press = 1; press <= 4; press++) {
			// Presses 1 to 4 give styles 1, 2, 3, 0, so the loop leaves style 0 set; for style 3
			// and a cell in row 0, column 4, padX is 159 - 50 = 109 and padY is 152 - 152 = 0.
			int style = press % 4;
			click(113, 438);
			assertEquals(style, game.keypadNum);
			play();
			// Columns 2 to 6, where no style pushes the keypad back from the edge.
			int cell = emptyCell(2, 6);
			clickCell(cell);
			assertTrue(game.keypadVisible);
			int x = 27 + 33 * (cell % 9), y = 152 + 33 * (cell / 9);
			if (style == 2) {
				x = 10;
				y = 433;
			}
			assertEquals("style " + style, x + offsets[style][0], game.padX);
			assertEquals("style " + style, y + offsets[style][1], game.padY);
			// Back twice: game to statistics, statistics to menu.
			click(50, 40);
			click(50, 45);
			assertEquals(Speedoku.STATE_MENU, game.state);
		}
	}

	@Test
	public void test11HelpAsksTheHostToShowHelp() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Prints are caught while help is clicked, and System.out is put back in finally even if
		// the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			click(250, 380);
		} finally {
			System.setOut(out);
		}
		assertEquals("javascript:showHelp();", printed.toString().trim());
	}

	@Test
	public void test12OnlineBluetoothAndGameCenterOnlyClick() throws Exception {
		int[] menu = screen();
		assertTrue(clickPlays(250, 145));
		// Both menu spots only play the click: the state stays the menu and the screen is
		// unchanged.
		assertTrue(clickPlays(150, 220));
		assertEquals(Speedoku.STATE_MENU, game.state);
		assertArrayEquals(menu, screen());

		// Practice, then back, reaches the statistics screen.
		click(150, 300);
		click(50, 40);
		int[] stats = screen();
		assertTrue(clickPlays(45, 440));
		assertEquals(Speedoku.STATE_STATS, game.state);
		assertArrayEquals(stats, screen());
	}
}
