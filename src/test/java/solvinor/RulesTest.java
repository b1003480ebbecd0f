/*
 * Checks the game's rules on unhosted Speedoku and StatsHolder objects: the score ranking, that
 * every bundled board solves to a valid grid keeping its givens, that an opponent fills only a
 * forced cell, and where a digit button draws. assertValidGrid is shared with GameTest and walks
 * the game's baseIx units.
 */
package solvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Test;

/**
 * The rules that the game rests on: the ranking, the puzzle boards and the opponents' moves; and
 * where a digit button draws its digit.
 */
public class RulesTest {

	/** Fails unless g is a full grid whose every column, row and box holds 1 to 9. */
	static void assertValidGrid(Speedoku game, int[] g) {
		for (int[] unit : game.baseIx) {
			boolean[] seen = new boolean[10];
			for (int p : unit) {
				// The range test comes first, and && stops there, so seen is never indexed with a
				// digit outside 1 to 9.
				assertTrue("cell " + p + " holds " + g[p], g[p] >= 1 && g[p] <= 9 && !seen[g[p]]);
				seen[g[p]] = true;
			}
		}
	}

	@Test
	public void rankingOrdersByScoreKeepsTiesAndRanksFromTargetRows() {
		StatsHolder h = new StatsHolder(105, 8, null, null, null);
		h.adjustScore(0, 1);
		h.adjustScore(1, 1);
		assertEquals("a tie is not swapped", 1, h.getMyPos());
		h.adjustScore(3, 2);
		h.adjustScore(2, 5);
		// Rows are 27 pixels apart from 8: player 2 with 5 is on top, player 3 with 2 next, then
		// players 0 and 1, tied at 1, in their old order.
		assertArrayEquals(new int[] {8 + 54, 8 + 81, 8, 8 + 27}, h.pTargetY);
		// Target row 8 + 54 is the third row, so player 0 ranks 3.
		assertEquals("ranked from the target row before the rows move", 3, h.getMyPos());
	}

	@Test
	public void everyBoardFileSolvesToAFullGridThatKeepsItsGivens() {
		Speedoku game = new Speedoku();
		game.setUpIndices();
		for (int b = 0; b < 10; b++) {
			String s = game.getStringFromResource("/res/boards/board" + b + ".txt");
			int[] cells = new int[81];
			int n = 0, filled = 0;
			for (char c : s.toCharArray()) if (c >= '0' && c <= '9') {
				cells[n] = c - '0';
				if (cells[n++] > 0) filled++;
			}
			assertEquals("board" + b + " digits", 81, n);
			game.solved = false;
			// Solving a copy keeps cells as the givens for the check below; solved is cleared
			// first so the flag reports this board only.
			game.solveBoard(cells.clone(), filled);
			assertTrue("board" + b + " solved", game.solved);
			assertValidGrid(game, game.solution);
			for (int p = 0; p < 81; p++)
				assertTrue("board" + b + " cell " + p, cells[p] == 0 || cells[p] == game.solution[p]);
		}
	}

	@Test
	public void aBotFillsOnlyACellThatTheGridForces() {
		Speedoku game = new Speedoku();
		game.setUpIndices();
		// A seeded Random makes the bots' picks repeatable, and gridG gives their moves somewhere
		// to draw.
		game.rnd = new Random(7);
		game.gridG = new BufferedImage(298, 298, BufferedImage.TYPE_INT_RGB).getGraphics();
		game.statsHolder = new StatsHolder(105, 8, null, null, null);
		for (int p = 0; p < 81; p++) {
			int r = p / 9, c = p % 9;
			// Each row shifts the last by 3, each band by one more, giving a valid grid; row 1,
			// column 0 is (3 + 0 + 0) % 9 + 1 = 4.
			game.solution[p] = (r * 3 + r / 3 + c) % 9 + 1;
			// Cell 0 is forced by its full row; the empty bottom band leaves its own cells open.
			game.map[p] = (p == 0 || r >= 6) ? 0 : game.solution[p];
		}
		// With timers 1 and 2 at Long.MAX_VALUE, the one point scored is expected at pScore index
		// 1.
		game.botTimers[1] = game.botTimers[2] = Long.MAX_VALUE;
		for (int i = 0; i < 5000 && game.map[0] == 0; i++) {
			game.handleBots();
			// After each step, cells 54 to 80 must still be empty, since no full unit forces them.
			for (int p = 54; p < 81; p++) assertEquals("unforced cell " + p, 0, game.map[p]);
		}
		assertEquals(game.solution[0], game.map[0]);
		assertEquals(1, game.statsHolder.pScore[1]);
	}

	@Test
	public void aDigitButtonDrawsItsDigitOnItsImage() {
		Speedoku game = new Speedoku();
		BufferedImage key = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		BufferedImage screen = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = screen.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		key.getGraphics().fillRect(0, 0, 32, 32);
		SDigitButton.setFontAndFontMetrics(game.clockFont, game.clockFM);
		SDigitButton b = new SDigitButton(game, key, key, 7, 0);
		b.setPos(40, 40);
		b.setActive(true);
		b.draw(g);
		// Counts pure black pixels inside the 32 by 32 square at 40, 40 and outside it.
		int inside = 0, outside = 0;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 100; x++)
				if (screen.getRGB(x, y) == 0xFF000000) {
					if (x >= 40 && x < 72 && y >= 40 && y < 72) inside++;
					else outside++;
				}
		assertEquals("black pixels outside the button", 0, outside);
		assertTrue("the digit is drawn", inside > 0);
	}
}
