/*
 * Robolectric tests of the rules behind the engine's calls: texture slot reuse and exhaustion, the
 * font's width table and line measuring, power-of-two padding, and the XML parse helpers'
 * defaults. They also cover colour fading, animation timing and layout placement. Each test starts
 * the game through Play and checks state fields directly, such as textureObjects, charWidth,
 * frames and the sprite batch's count.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilanor.flappyfish.Play;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/**
 * The rules the engine's calls rest on, in the engine as MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	Play play = new Play();

	@Test
	public void contentManagerFillsTheFirstFreeSlot() {
		GameActivity game = play.start();
		ContentManager content = game.Content;
		Texture2D first = content.LoadTexture2D("gfx/bubble");
		// Plain loads are not shared: two loads of one name take two adjacent slots.
		Texture2D second = content.LoadTexture2D("gfx/bubble");
		assertEquals(first.ID + 1, second.ID);
		content.deleteTexture(first);
		// The first free slot is taken by the next load, whatever name it loads.
		assertEquals(first.ID, content.LoadTexture2D("gfx/logo").ID);
		// Once every slot is filled, both loaders return null instead of failing.
		for (ContentManager.TextureObj slot : content.textureObjects)
			if (slot.texture == null)
				slot.texture = new Texture2D(game);
		assertNull(content.LoadTexture2D("gfx/bubble"));
		assertNull(content.LoadTexture2DInRAMOnly("gfx/bubble"));
	}

	@Test
	public void fontReadsItsWidthsTableAndMeasuresEveryLine() {
		GameActivity game = play.start();
		SpriteFont font = game.Content.LoadSpriteFont("font");
		// charWidth is indexed by character code. In this font, codes 254 and 255 are 0 wide.
		assertEquals(10, font.charWidth['0']);
		assertEquals(6, font.charWidth[' ']);
		assertEquals(0, font.charWidth[254]);
		assertEquals(0, font.charWidth[255]);
		// An empty string returns the shared Vector2.Zero instance itself.
		assertTrue(font.MeasureString("") == Vector2.Zero);
		Vector2 size = font.MeasureString("a b\nc");
		assertEquals(26, size.X, 0);
		// Y is 16 for each line, so two lines give 32 and one line gives 16.
		assertEquals(32, size.Y, 0);
		assertEquals(16, font.MeasureString("abc").Y, 0);
	}

	@Test
	public void texturesPadToPowersOfTwoUnlessTheRendererTakesAnySize() {
		GameActivity game = play.start();
		Texture2D texture = new Texture2D(game);
		// Each pair is a size and the power of two it pads to, never below 4: 1 gives 4, 100 gives
		// 128, and an exact 128 stays.
		int[][] sizes = { { 1, 4 }, { 4, 4 }, { 5, 8 }, { 100, 128 }, { 128, 128 }, { 130, 256 } };
		for (int[] size : sizes)
			assertEquals(size[1], texture.getNextOGLSize(size[0]));
		// A 130x50 image pads to at least 256x64. With npotSupported set, the hardware size equals
		// the image size.
		Texture2D padded = game.Content.LoadTexture2D("gfx/buttonPlay");
		assertEquals(130, padded.Width);
		assertTrue(padded.hardwareWidth >= 256 && padded.hardwareHeight >= 64);
		game.npotSupported = true;
		Texture2D exact = game.Content.LoadTexture2D("gfx/buttonPlay");
		assertEquals(130, exact.hardwareWidth);
		assertEquals(50, exact.hardwareHeight);
	}

	@Test
	public void parseHelpersGiveDefaultsForEmptyMissingAndBadValues() {
		play.start();
		// Covers empty, non-numeric, missing, fractional and "yes" attributes, plus a child
		// element and a trailing text node as the last child.
		xmlDoc doc = MiscHelper.openDoc(new StringReader("<a empty=\"\" bad=\"x1\" half=\"0.5\" yes=\"yes\"><b/>text</a>"));
		Element root = MiscHelper.loadDoc(doc);
		for (String name : new String[] { "empty", "bad", "missing" }) {
			assertEquals(0, MiscHelper.parseIntegerOfElementAttribute(root, name));
			assertEquals(0, MiscHelper.parseFloatOfElementAttribute(root, name), 0);
			assertEquals(0, MiscHelper.parseIntegerOfNamedNodeMapItem(root.getAttributes(), name));
			assertEquals(0, MiscHelper.parseFloatOfNamedNodeMapItem(root.getAttributes(), name), 0);
			assertFalse(MiscHelper.parseBooleanOfElementAttribute(root, name));
		}
		// The fractional 0.5 read as an integer gives 0.
		assertEquals(0, MiscHelper.parseIntegerOfElementAttribute(root, "half"));
		// "yes" reads as false, while TRUE reads as true in the other test.
		assertFalse(MiscHelper.parseBooleanOfNamedNodeMapItem(root.getAttributes(), "yes"));
		assertEquals("", MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(), "missing"));
		// A null map gives the empty string, but a null node gives null for strings and 0 for
		// numbers. The attribute-less text node gives the empty string and 0.
		assertEquals("", MiscHelper.parseStringOfNamedNodeMapItem(null, "empty"));
		assertEquals("", MiscHelper.parseStringOfNodeAttribute(root.getLastChild(), "half"));
		assertNull(MiscHelper.parseStringOfNodeAttribute(null, "half"));
		assertEquals(0, MiscHelper.parseFloatOfNodeAttribute(root.getLastChild(), "half"), 0);
		assertEquals(0, MiscHelper.parseIntegerOfNodeAttribute(null, "half"));
		// Malformed XML opens to null.
		assertNull(MiscHelper.openDoc(new StringReader("<a")));

		Color faded = new Color(Color.White);
		// A source with alpha 100 at factor 0.5 gives R of 100. White at 0.5 gives 127 in A and G,
		// which is 255*0.5 cut down.
		MiscHelper.getNewColorFromAlpha(new Color(255, 255, 255, 100), faded, 0.5f);
		assertEquals(100, faded.R);
		MiscHelper.getNewColorFromAlpha(Color.White, faded, 0.5f);
		assertEquals(127, faded.A);
		assertEquals(127, faded.G);
	}

	@Test
	public void animationsRunAtTheirFpsAndLoop() {
		GameActivity game = play.start();
		CAnimObject fish = new CAnimObject(game);
		// At 15 fps a frame lasts 1/15 s, about 0.067. The fish repeats forever, and neon runs
		// once.
		fish.init("gfx/player", 15, -1);
		CAnimObject neon = new CAnimObject(game);
		neon.init("gfx/player2", 15, 1);
		assertEquals(2, fish.frames.size());
		assertFalse(fish.frames.contains(neon.getTexture()));
		Texture2D first = fish.getTexture();
		// Before play, update changes nothing. After it, each 0.07 step advances one frame, and
		// the two-frame fish wraps back to its first.
		fish.update(0.1f);
		assertTrue(fish.getTexture() == first);
		fish.play();
		fish.update(0.07f);
		assertTrue(fish.getTexture() == fish.frames.get(1));
		fish.update(0.07f);
		assertTrue(fish.getTexture() == first);
		neon.play();
		// However long the step, neon with loops 1 ends on frame 1 with isPlaying false.
		neon.update(1);
		assertTrue(neon.getTexture() == neon.frames.get(1));
		assertFalse(neon.isPlaying);
	}

	@Test
	public void layoutDrawsItsItemsAtTheOffsetAndScale() {
		GameActivity game = play.start();
		CLayoutObjXNA layout = new CLayoutObjXNA(game);
		// Offset 10,20 at scale 2 puts the logo at 84,100, and the scale 2 is carried onto the
		// sprite.
		layout.load("menuScreen.xml", 10, 20, 2, 2);
		assertEquals(5, layout.items.size());
		game.spriteBatch.Begin();
		layout.drawAll(new Color(50, 50, 50, 50));
		game.spriteBatch.End();
		// The six queued sprites are Begin plus the five items, and the logo is the third, at
		// index 2.
		assertEquals(6, game.spriteBatch.count);
		Sprite logo = game.spriteBatch.sprites.get(2);
		assertEquals(84, logo.x, 0);
		assertEquals(100, logo.y, 0);
		assertEquals(2, logo.scaleY, 0);
		assertEquals(50, logo.color.A);
		// One frame's time at 15 fps moves the anim item at index 3 to frame 1.
		layout.update(1 / 15f);
		assertTrue(layout.items.get(3).anim.frame == 1);
		// drawSpriteBatch empties the queue, and activeBatch(0) drops the Begin just queued.
		game.spriteBatch.drawSpriteBatch();
		assertEquals(0, game.spriteBatch.count);
		game.spriteBatch.Begin();
		game.spriteBatch.activeBatch(0);
		assertEquals(0, game.spriteBatch.count);
	}
}
