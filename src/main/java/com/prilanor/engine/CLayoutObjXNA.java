/*
 * Reads an XML layout into a list of positioned items and queues them through the sprite batch.
 * Each item is either a static texture or a playing animation. load reads the whole file, parses
 * it, and turns each element child of the root into an item, placed at the load offset plus its x
 * and y times the scale. A missing or unparsable file leaves the list empty. update advances the
 * animations, and drawAll queues each item's current texture in file order.
 */
package com.prilanor.engine;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A screen layout read from an XML file in the assets (or the expansion zip): a root element
 * whose children are items, each <texture name="gfx/logo" x="37" y="40"/> or
 * <anim name="gfx/player" fps="15" loops="-1" x="72" y="178"/>. The items are drawn in file
 * order at the load offset and scale.
 */
public class CLayoutObjXNA {
	GameActivity gameActivity;
	Vector<LayoutItem> items = new Vector<LayoutItem>();
	/**
	 * Used twice: it scales the item offsets in load and the sprite size in drawAll.
	 */
	Vector2 scale = new Vector2(1, 1);
	
	public CLayoutObjXNA(GameActivity mGame)
	{
		gameActivity = mGame;
	}
	
	public void load(String file, float x, float y, float scaleX, float scaleY)
	{
		scale.X = scaleX;
		scale.Y = scaleY;
		xmlDoc doc = null;
		try
		{
			InputStream in;
			if (gameActivity.dataIsInZip)
				in = gameActivity.expansionFile.getInputStream(file);
			else
				in = gameActivity.getAssets().open(file);
			// The whole file is decoded as UTF-8 into memory, and the XML is parsed from a
			// StringReader over that text.
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringWriter text = new StringWriter();
			char[] buffer = new char[1024];
			for (int read; (read = reader.read(buffer)) != -1; )
				text.write(buffer, 0, read);
			in.close();
			doc = MiscHelper.openDoc(new StringReader(text.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doc == null)
			return;
		
		// Only element children of the root become items, so text and comments between them are
		// skipped.
		for (Node node = MiscHelper.loadDoc(doc).getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			LayoutItem item = new LayoutItem();
			String name = MiscHelper.getAttribute(element, "name");
			// Any tag other than anim is loaded as a plain managed texture.
			if (element.getTagName().equals("anim"))
			{
				item.anim = new CAnimObject(gameActivity);
				item.anim.init(name, MiscHelper.parseIntegerOfElementAttribute(element, "fps"), MiscHelper.parseIntegerOfElementAttribute(element, "loops"));
				item.anim.play();
			}
			else
				item.texture = gameActivity.Content.LoadManagedTexture2D(name);
			// With offset 10,20, scale 2 and a logo at x=37, y=40, the item sits at 10+37*2=84 and
			// 20+40*2=100.
			item.pos.X = x + MiscHelper.parseFloatOfElementAttribute(element, "x") * scaleX;
			item.pos.Y = y + MiscHelper.parseFloatOfElementAttribute(element, "y") * scaleY;
			items.add(item);
		}
		MiscHelper.closeOpenDoc(doc);
	}
	
	public void drawAll(Color color)
	{
		for (LayoutItem item : items)
		{
			// An animation with no frames, or a texture that failed to load, gives null, and the
			// item is skipped.
			Texture2D texture = item.anim != null ? item.anim.getTexture() : item.texture;
			if (texture != null)
				gameActivity.spriteBatch.Draw(texture, item.pos, null, color, 0.0f, Vector2.Zero, scale, SpriteEffects.None, 0);
		}
	}
	
	public void update(float time)
	{
		for (LayoutItem item : items)
		{
			if (item.anim != null)
				item.anim.update(time);
		}
	}
	
	class LayoutItem
	{
		Vector2 pos = new Vector2();
		Texture2D texture;
		CAnimObject anim;
	}
}
