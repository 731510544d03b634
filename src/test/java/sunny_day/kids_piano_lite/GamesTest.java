/*
 * Drives the games menu and the three game modes through Robolectric with native graphics,
 * checking each game by what it draws and which sounds it plays. TestSupport.draw renders one
 * frame, and in these games each draw advances the play one step, so helpers loop over draws until
 * the picture changes. Each test reads exact pixel colours at fixed screen spots to find a mouse,
 * a card or a falling note. TestSupport.tap feeds touches, and played counts sound plays per raw
 * resource until clearPlayed resets them, so hits, misses and matches are checked by those counts.
 * Settings are read back with Util.getIntValue under the keys the games store.
 */
package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunny_day.kids_piano_lite.PianoScreenTest.COLUMN;
import static sunny_day.kids_piano_lite.PianoScreenTest.NEWEST_BRICK_Y;
import static sunny_day.kids_piano_lite.TestSupport.clearPlayed;
import static sunny_day.kids_piano_lite.TestSupport.draw;
import static sunny_day.kids_piano_lite.TestSupport.onCurrentTarget;
import static sunny_day.kids_piano_lite.TestSupport.piano;
import static sunny_day.kids_piano_lite.TestSupport.played;
import static sunny_day.kids_piano_lite.TestSupport.tap;
import static sunny_day.kids_piano_lite.TestSupport.view;
import static sunny_day.kids_piano_lite.TestSupport.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
	/**
	 * Exact ARGB colours the frames are compared with: the mouse body, the back of a closed card
	 * and the pass banner shown after a solved board. Any change to these drawing colours in the
	 * skin fails the pixel checks.
	 */
	static final int MOUSE = 0xFF757575;
	static final int CLOSED_CARD = 0xFF9E9E9E;
	static final int PASS = 0xFFFFC400;

	// ---- Games menu

	@Test
	public void gamesMenuLoadsAndStartsEachGameAndTheOtherApp() throws Exception {
		// setup runs create, start and resume, so the menu's loading dialog is already up here;
		// idling the main looper 3 s lets its delayed dismissal run.
		GameModeStartupActivity menu = Robolectric.buildActivity(GameModeStartupActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(loading.isShowing());

		// Button order matters: mouse, match and shoot must send modes 4, 5 and 6 (4 + i) in the
		// "mode" extra.
		int[] buttons = {R.id.mouseMode, R.id.matchMode, R.id.shootMode};
		for (int i = 0; i < 3; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Idling runs the click's posted work before reading; getNextStartedActivity removes
			// the intent it returns, so each pass sees only its own button's intent.
			shadowOf(Looper.getMainLooper()).idle();
			Intent game = shadowOf(menu).getNextStartedActivity();
			assertEquals(KidsPiano.class.getName(), game.getComponent().getClassName());
			assertEquals(4 + i, game.getIntExtra("mode", 0));
		}

		// The promoted app may show any of four pictures; the test finds which drawable made the
		// background and expects the click to open the market link paired with it.
		View other = menu.findViewById(R.id.referenceGame);
		int picture = shadowOf(other.getBackground()).getCreatedFromResId();
		int[][] pictureToLink = {{R.drawable.kidsmathref, R.string.kidsmath_ver_market},
				{R.drawable.kaleidoref, R.string.kalido_ver_market},
				{R.drawable.kidspuzzleref, R.string.kidspuzzle_ver_market},
				{R.drawable.foxvstigerref, R.string.catvsdog_ver_market}};
		other.performClick();
		String link = shadowOf(menu).getNextStartedActivity().getDataString();
		boolean matched = false;
		for (int[] pair : pictureToLink) {
			// With |= one matching pair is enough; for example a kaleidoref background with the
			// kalido market link sets matched, while any picture opening another app's link leaves
			// it false.
			matched |= pair[0] == picture && menu.getString(pair[1]).equals(link);
		}
		assertTrue(matched);
		// Each game button's loading dialog closes 3 s later.
		waitUntil(() -> {
			// Every dialog shown during the test must be closed, not only the latest.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) return false;
			}
			return true;
		});
	}

	// ---- Hit the mouse

	private static Rect mouseKeyRect(int key) {
		// Key rects come from the Piano singleton for keys 1 to 8, in the view's pixels.
		return Piano.getInstance().get8PianoKeyRect(key);
	}

	/** The key the mouse stands at in this frame, 0 while it hides. */
	private static int mouseKey(Bitmap frame) {
		// The probe sits at the key's horizontal middle, 30 px above its bottom; the first key
		// whose probe is exactly MOUSE wins.
		for (int key = 1; key <= 8; key++) {
			Rect rect = mouseKeyRect(key);
			if (frame.getPixel(rect.centerX(), rect.bottom - 30) == MOUSE) {
				return key;
			}
		}
		return 0;
	}

	private static int nextMouse(KidsPiano activity, int notAt) {
		// Up to 300 frames; frames with no mouse, or the mouse still at notAt, are skipped. With
		// notAt 0 any mouse is accepted, since a visible mouse never yields 0.
		for (int frame = 0; frame < 300; frame++) {
			int key = mouseKey(draw(activity));
			if (key != 0 && key != notAt) {
				return key;
			}
		}
		throw new AssertionError("no mouse comes up");
	}

	/** How many frames the next mouse to come up stays at its key before it leaves. */
	private static int framesUp(KidsPiano activity) {
		// Starting from the key already up makes nextMouse wait for a fresh mouse, so a mouse seen
		// partway through its stay is never measured. frames starts at 1 for the frame nextMouse
		// found; a mouse seen there and in 4 more frames, then gone, gives 5.
		int key = nextMouse(activity, mouseKey(draw(activity)));
		int frames = 1;
		while (mouseKey(draw(activity)) == key) {
			frames++;
		}
		return frames;
	}

	private static void hitMouse(KidsPiano activity, int key) {
		Rect rect = mouseKeyRect(key);
		// The tap lands 25 px above the rect's bottom, close to the spot mouseKey probes.
		tap(activity, rect.centerX(), rect.bottom - 25);
	}

	@Test
	@Config(qualifiers = "land")
	public void hitTheMouseRedrawsItselfAndPlaysTheHitKey() throws Exception {
		KidsPiano activity = piano(KidsPiano.MOUSE_GAME_MODE).get();
		View view = view(activity);
		assertTrue(view instanceof GamePianoView);
		// Clearing first and idling 100 ms means only the view's own 30 ms redraw loop can set the
		// flag; with no loop running the assertion fails.
		shadowOf(view).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(view).wasInvalidated());

		int key = nextMouse(activity, 0);
		Rect rect = mouseKeyRect(key);
		boolean up = false;
		boolean down = false;
		// This probe is 41 px above the bottom, higher than mouseKey's; over six frames the mouse
		// must reach it in some and not in others, so it bobs while up.
		for (int frame = 0; frame < 6; frame++) {
			boolean top = draw(activity).getPixel(rect.centerX(), rect.bottom - 41) == MOUSE;
			up |= top;
			down |= !top;
		}
		assertTrue(up && down);

		hitMouse(activity, key);
		// Key k plays R.raw.key1 + k - 1, taking the key sounds as consecutive ids: key 3 plays
		// key3.
		assertEquals(1, played(R.raw.key1 + key - 1));
		// A hit pushes a brick in the key's column colour as the newest brick, as free play does.
		assertEquals(COLUMN[key], draw(activity).getPixel(20, NEWEST_BRICK_Y));
		nextMouse(activity, key);

		// (300, 30) is treated as a spot with no mouse, so the tap counts as a miss.
		tap(activity, 300, 30);
		assertEquals(1, played(R.raw.miss_mouse));
	}

	@Test
	@Config(qualifiers = "land")
	public void hitStreaksMakeTheMouseLeaveSoonerAndMissStreaksLater() throws Exception {
		KidsPiano activity = piano(KidsPiano.MOUSE_GAME_MODE).get();
		// The first mouse of a game may stay up one bob longer; the speed is read from the next.
		framesUp(activity);
		// The second mouse's stay is the baseline speed.
		int slow = framesUp(activity);
		// Three misses at the slowest speed keep it there.
		for (int i = 0; i < 3; i++) {
			tap(activity, 300, 30);
		}
		assertEquals(slow, framesUp(activity));
		// Four hits in a row; each waits for a mouse at a different key than the last hit, and key
		// 0 at the start accepts any.
		int key = 0;
		for (int i = 0; i < 4; i++) {
			key = nextMouse(activity, key);
			hitMouse(activity, key);
		}
		int fast = framesUp(activity);
		assertTrue(fast < slow);
		// Four misses after the streak undo the speed-up, and the check at the end requires
		// exactly the baseline, so it is the slowest speed.
		for (int i = 0; i < 4; i++) {
			tap(activity, 300, 30);
		}
		int slower = framesUp(activity);
		assertTrue(slower > fast);
		assertEquals(slow, slower);
	}

	// ---- Card matching: 12 cards of 70x72 in 4 columns from (166, 52) at the first level

	private static int cardX(int card) {
		// Card centre x: left edge 166, columns 70 wide, plus half a card. Card 5 is in column 1:
		// 166 + 70 + 35 = 271.
		return 166 + 70 * (card % 4) + 35;
	}

	private static int cardY(int card) {
		// Card 5 is in row 1: 52 + 72 + 36 = 160.
		return 52 + 72 * (card / 4) + 36;
	}

	private static void tapCard(KidsPiano activity, int card) {
		tap(activity, cardX(card), cardY(card));
	}

	/**
	 * Opens the cards two by two, as a player finds them out: a pair that matches stays open
	 * with the match sound, others close a few frames later. Then opens every other pair.
	 */
	private static void solveBoard(KidsPiano activity) throws Exception {
		// colours keeps each card's face colour as first seen; open marks cards left open as part
		// of a matched pair.
		int[] colours = new int[12];
		boolean[] open = new boolean[12];
		// First pass opens 0-1, 2-3 and so on; the match count is read before so the change shows
		// whether this pair matched.
		for (int card = 0; card < 12; card += 2) {
			int matches = played(R.raw.match);
			tapCard(activity, card);
			tapCard(activity, card + 1);
			Bitmap frame = draw(activity);
			colours[card] = frame.getPixel(cardX(card), cardY(card));
			colours[card + 1] = frame.getPixel(cardX(card + 1), cardY(card + 1));
			// Equal face colours mean a match, and exactly one more match sound is expected.
			open[card] = open[card + 1] = colours[card] == colours[card + 1];
			assertEquals(open[card] ? matches + 1 : matches, played(R.raw.match));
			// After six frames an unmatched pair must show CLOSED_CARD again; a matched one keeps
			// its face colour.
			for (int i = 0; i < 6; i++) {
				frame = draw(activity);
			}
			assertEquals(open[card] ? colours[card] : CLOSED_CARD, frame.getPixel(cardX(card), cardY(card)));
		}
		// Second pass pairs each still-closed card with a later closed card of the same colour
		// seen in the first pass; the inner loop stops once the card is open. Cards 0 and 5 with
		// one colour, both unmatched in pass one, are tapped together here.
		for (int card = 0; card < 12; card++) {
			for (int other = card + 1; other < 12 && !open[card]; other++) {
				if (!open[other] && colours[other] == colours[card]) {
					tapCard(activity, card);
					tapCard(activity, other);
					open[card] = open[other] = true;
				}
			}
		}
		// Twelve cards make six pairs; with no clearPlayed in between, the count covers matches
		// from both passes.
		assertEquals(6, played(R.raw.match));
	}

	@Test
	@Config(qualifiers = "land")
	public void cardMatchingKeepsPairsOpenAndGoesUpALevel() throws Exception {
		KidsPiano activity = piano(KidsPiano.FANFANLE_GAME_MODE).get();
		View banner = activity.findViewById(R.id.admob_layout_1);
		// The board starts closed and the banner stays hidden during play.
		assertEquals(CLOSED_CARD, draw(activity).getPixel(cardX(0), cardY(0)));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		solveBoard(activity);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Counts are cleared so only sounds from the 60 frames after solving are counted.
		clearPlayed();
		Bitmap frame = null;
		for (int i = 0; i < 60; i++) {
			frame = draw(activity);
		}
		assertEquals(1, played(R.raw.pass));
		// Key sounds are summed over all eight keys; 12 notes in total, whichever keys they are.
		int notes = 0;
		for (int key = 1; key <= 8; key++) {
			notes += played(R.raw.key1 + key - 1);
		}
		assertEquals(12, notes);
		assertEquals(PASS, frame.getPixel(210, 60));

		// The tap near the top starts the next level: stored level 1, a closed board again and the
		// banner hidden.
		tap(activity, 300, 5);
		assertEquals(1, Util.getIntValue(activity, "FaFaLe Level", 0));
		assertEquals(CLOSED_CARD, draw(activity).getPixel(cardX(0), cardY(0)));
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void levelButtonsStopAtTheFirstLevelAndLaterLevelsHave16Cards() throws Exception {
		KidsPiano activity = piano(KidsPiano.FANFANLE_GAME_MODE).get();
		// (60, 50) lowers the level and (60, 170) raises it; at level 0 lowering leaves 0.
		tap(activity, 60, 50);
		assertEquals(0, Util.getIntValue(activity, "FaFaLe Level", 0));
		for (int level = 1; level <= 6; level++) {
			tap(activity, 60, 170);
			assertEquals(level, Util.getIntValue(activity, "FaFaLe Level", 0));
		}
		// 16 cards in 4 rows from y 13 + (294 - 288) / 2.
		assertEquals(CLOSED_CARD, draw(activity).getPixel(166 + 35, 16 + 72 * 3 + 36));
		// From level 6 one lower tap gives 5.
		tap(activity, 60, 50);
		assertEquals(5, Util.getIntValue(activity, "FaFaLe Level", 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void cardMatchingBannerNeverShowsInBabyMode() throws Exception {
		KidsPiano activity = piano(KidsPiano.FANFANLE_GAME_MODE).get();
		View banner = activity.findViewById(R.id.admob_layout_1);
		// The first selection turns baby mode on, so a solved board keeps the banner hidden; the
		// second turns it off and the banner of the solved board appears.
		activity.onOptionsItemSelected(new RoboMenuItem(KidsPiano.MENU_BABY_MODE));
		solveBoard(activity);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		activity.onOptionsItemSelected(new RoboMenuItem(KidsPiano.MENU_BABY_MODE));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void shootingAndCardMatchingStoreTheirSettingsOnACurrentTarget() throws Exception {
		// The same setting writes as the other tests, run after onCurrentTarget.
		onCurrentTarget();
		KidsPiano shooting = piano(KidsPiano.SHOOT_GAME_MODE).get();
		tap(shooting, 280, 15);
		assertEquals(0, Util.getIntValue(shooting, "Shoot Type", -1));
		// The card board is laid out for landscape, so the qualifiers switch to landscape before
		// that screen is built; "+" adds to the current qualifiers.
		RuntimeEnvironment.setQualifiers("+land");
		KidsPiano cards = piano(KidsPiano.FANFANLE_GAME_MODE).get();
		tap(cards, 60, 170);
		assertEquals(1, Util.getIntValue(cards, "FaFaLe Level", 0));
	}

	// ---- Note shooting, portrait 320x470: the sky is 374 high, the 7 panel keys 45 wide

	/** The key, a column and the top of the lowest note in the sky, or null. */
	private static int[] lowestNote(Bitmap frame) {
		// Scans rows upward from the sky's bottom in 3 px steps and columns in 4 px steps, so the
		// first pixel in a key colour belongs to the lowest note; then it climbs that column to
		// the note's top. Only keys 1 to 7 are looked for, as the panel has seven keys.
		for (int y = 372; y >= 32; y -= 3) {
			for (int x = 0; x < 320; x += 4) {
				int pixel = frame.getPixel(x, y);
				for (int key = 1; key <= 7; key++) {
					if (pixel == COLUMN[key]) {
						int top = y;
						while (top > 0 && frame.getPixel(x, top - 1) == pixel) top--;
						return new int[] {key, x, top};
					}
				}
			}
		}
		return null;
	}

	/** Draws until a note falls in the upper sky; it is also the lowest one, the first to shoot. */
	private static int[] nextFallingNote(KidsPiano activity) {
		for (int frame = 0; frame < 300; frame++) {
			int[] note = lowestNote(draw(activity));
			// The top must lie strictly between 32 and 250, leaving room below for the next
			// frame's fall to be measured.
			if (note != null && note[2] > 32 && note[2] < 250) {
				return note;
			}
		}
		throw new AssertionError("no note falls");
	}

	/** How far the note fell in one frame. */
	private static int fallInOneFrame(KidsPiano activity) {
		int[] note = nextFallingNote(activity);
		Bitmap frame = draw(activity);
		// The walk starts 10 px above the old top and goes down the same column to the note's
		// colour; old top 100 and new top 102 give 2.
		int top = note[2] - 10;
		while (frame.getPixel(note[1], top) != COLUMN[note[0]]) top++;
		return top - note[2];
	}

	/** Draws until the app has played the sound of a note reaching the bottom this often. */
	private static Bitmap drawUntilMissed(KidsPiano activity, int missed) throws Exception {
		// At most 2000 frames; the assert fails if the miss count never got there. Counts are
		// cumulative, so asking for 2 after 1 waits for one more miss.
		for (int frame = 0; frame < 2000 && played(R.raw.hit_piano) < missed; frame++) {
			draw(activity);
		}
		assertEquals(missed, played(R.raw.hit_piano));
		return draw(activity);
	}

	private static void pressPanelKey(KidsPiano activity, int key) {
		// Key k's tap is 20 px into its 45 px slot at y 430; key 3 is tapped at x 110.
		tap(activity, (key - 1) * 45 + 20, 430);
	}

	@Test
	public void shootingNotesScoresAndSpeedsUp() throws Exception {
		KidsPiano activity = piano(KidsPiano.SHOOT_GAME_MODE).get();
		// Notes start falling 2 px per frame.
		assertEquals(2, fallInOneFrame(activity));

		for (int hits = 1; hits <= 8; hits++) {
			int[] note = nextFallingNote(activity);
			// Shooting the lowest note with its own key plays that key; the hit sound follows on
			// the next draw.
			pressPanelKey(activity, note[0]);
			assertEquals(1, played(R.raw.key1 + note[0] - 1));
			// Clearing each round keeps the key and hit counts at exactly 1 per shot.
			clearPlayed();
			draw(activity);
			assertEquals(1, played(R.raw.hit_note));
			// The shot note flies out of the sky sideways.
			for (int frame = 0; frame < 20; frame++) {
				draw(activity);
			}
		}
		// Past a score of 7: level 3, where notes fall 3 px a frame.
		assertEquals(3, fallInOneFrame(activity));
	}

	@Test
	public void missedNotesCostLivesUntilGameOverThenReplayOrReturn() throws Exception {
		KidsPiano activity = piano(KidsPiano.SHOOT_GAME_MODE).get();
		// Lives are read at (80, 390) and (240, 390): the first miss greys the one at 80, the
		// second greys the one at 240 and brings the game-over screen, checked at (160, 140).
		int yellow = 0xFFFFEB3B;
		int grey = 0xFF757575;
		Bitmap frame = draw(activity);
		assertEquals(yellow, frame.getPixel(240, 390));
		assertEquals(yellow, frame.getPixel(80, 390));
		frame = drawUntilMissed(activity, 1);
		assertEquals(yellow, frame.getPixel(240, 390));
		assertEquals(grey, frame.getPixel(80, 390));
		frame = drawUntilMissed(activity, 2);
		assertEquals(grey, frame.getPixel(240, 390));
		assertEquals(0xFF4A148C, frame.getPixel(160, 140));

		// (200, 220) replays: the game-over colour is gone and the lives are back.
		tap(activity, 200, 220);
		frame = draw(activity);
		assertNotEquals(0xFF4A148C, frame.getPixel(160, 140));
		assertEquals(yellow, frame.getPixel(240, 390));

		// Miss counts were not cleared, so 4 means two more misses; then (100, 220) closes the
		// screen.
		drawUntilMissed(activity, 4);
		tap(activity, 100, 220);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noteNameAndLookButtonsCycleAndAreStored() throws Exception {
		KidsPiano activity = piano(KidsPiano.SHOOT_GAME_MODE).get();
		// The name button at (280, 15) cycles note names: the first tap stores 0 and recolours the
		// panel and the button; a later tap stores 1.
		assertEquals(0xFFB3E5FC, draw(activity).getPixel(160, 430));
		tap(activity, 280, 15);
		assertEquals(0, Util.getIntValue(activity, "Shoot Type", -1));
		Bitmap frame = draw(activity);
		assertEquals(0xFFFFF59D, frame.getPixel(160, 430));
		assertEquals(0xFF6A1B9A, frame.getPixel(252, 2));

		int[] looks = {0xFFEF6C00, 0xFFBCAAA4, 0xFFC0CA33, 0xFFF9A825};
		// The look button at (200, 15) stores Rock Type 1, 2, 3, then 0 (look % 4), each with its
		// own colour at (176, 2), listed in looks in tap order.
		for (int look = 1; look <= 4; look++) {
			tap(activity, 200, 15);
			assertEquals(look % 4, Util.getIntValue(activity, "Rock Type", -1));
			assertEquals(looks[look - 1], draw(activity).getPixel(176, 2));
		}
		tap(activity, 280, 15);
		assertEquals(1, Util.getIntValue(activity, "Shoot Type", -1));
	}
}
