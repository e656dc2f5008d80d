/*
 * Keeps a table of 1000 texture slots, and a texture's ID is its slot index. It also keeps
 * name-keyed lists that let callers share one loaded texture or font, each with a use count. Loads
 * fill the first empty slot, and deleteTexture frees that slot again; for a shared texture it does
 * so only once the count drops below one. makeReady and goSleep move textures between the loaded
 * and sleeping states, either for one texture or across the whole table, and each texture's
 * isLoaded flag tracks which state it is in.
 */
package com.prilanor.engine;

import java.util.Vector;

public class ContentManager {
	/**
	 * Entries are matched by file name ignoring case, and each one counts the loads that have not
	 * yet been released.
	 */
	Vector<ManagedTexture2D> managedTextureList = new Vector<ManagedTexture2D>();
	Vector<ManagedSpriteFont> managedSpriteFontList = new Vector<ManagedSpriteFont>();
	GameActivity mainGame;
	final int maxTextureObjects = 1000;
	/**
	 * The constructor fills every element, so a slot's TextureObj is never null; a free slot is
	 * one whose texture is null.
	 */
	TextureObj[] textureObjects = new TextureObj[maxTextureObjects];
	ContentManager(GameActivity mGame) {
		for (int i = 0; i<maxTextureObjects;i++) {
			textureObjects[i] = new TextureObj();
		}
		mainGame = mGame;
	}
	/**
	 * Takes the first free slot, and returns null once all 1000 slots are taken. The game's
	 * textureScaleFactor is set to 1 only for this load and then put back, so later loads keep the
	 * previous factor.
	 */
	public Texture2D LoadTexture2DInRAMOnly(String fileName) {
		for (int i = 0; i<maxTextureObjects;i++) {
			if (textureObjects[i].texture == null) {
				float textureScale = mainGame.textureScaleFactor;
				mainGame.textureScaleFactor = 1.0f;
				textureObjects[i].texture = Texture2D.loadTexture2DinRAMOnly(mainGame, fileName);
				mainGame.textureScaleFactor = textureScale;
				textureObjects[i].texture.file = fileName;
				textureObjects[i].texture.isLoaded = true;
				textureObjects[i].texture.ID = i;
				return textureObjects[i].texture;
			}
		}
		return null;
	}
	public Texture2D LoadTexture2D(String fileName) {
		for (int i = 0; i<maxTextureObjects;i++) {
			if (textureObjects[i].texture == null) {
				textureObjects[i].texture = Texture2D.loadTexture2D(mainGame, fileName, GameActivity.onSDCard);
				
				// A failed load leaves the slot null, so the next call can still use it.
				if (textureObjects[i].texture == null) {
					return null;
				}
				textureObjects[i].texture.file = fileName;
				textureObjects[i].texture.isLoaded = true;
				textureObjects[i].texture.ID = i;
				return textureObjects[i].texture;
			}
		}
		return null;
	}
	/**
	 * A font already loaded under the same name, ignoring case, is returned with its count raised
	 * by one; otherwise the font is loaded and recorded with a count of 1.
	 */
	public SpriteFont LoadSpriteFont(String fileName) {
		for (ManagedSpriteFont managedFont : managedSpriteFontList) {
			if (managedFont.name.equalsIgnoreCase(fileName)) {
				managedFont.count++;
				return managedFont.font;
			}
		}
		
		SpriteFont retfont = loadSpriteFont(fileName);
		if (retfont == null) {
			return null;
		}
		ManagedSpriteFont newItem = new ManagedSpriteFont();
		newItem.font = retfont;
		newItem.name = fileName + "";
		newItem.count = 1;
		managedSpriteFontList.add(newItem);
		return retfont;
	}
	
	SpriteFont loadSpriteFont(String fileName) {
		return SpriteFont.loadSpriteFont(mainGame, this, fileName);
	}
	/**
	 * Loading "Hero.png" and then "hero.png" returns the same texture with a count of 2. Marking
	 * the slot as managed makes deleteTexture lower that count instead of disposing the texture
	 * straight away.
	 */
	public Texture2D LoadManagedTexture2D(String fileName) {
		for (ManagedTexture2D managedTexture : managedTextureList) {
			if (managedTexture.name.equalsIgnoreCase(fileName)) {
				managedTexture.count++;
				return managedTexture.texture;
			}
		}
		
		Texture2D rettex = LoadTexture2D(fileName);
		if (rettex == null) {
			return null;
		}
		ManagedTexture2D newItem = new ManagedTexture2D();
		newItem.texture = rettex;
		newItem.name = fileName + "";
		newItem.count = 1;
		managedTextureList.add(newItem);
		textureObjects[rettex.ID].isManaged = true;
		return rettex;
	}
	/**
	 * The texture's ID picks its slot. On the managed path, two loads followed by two deletes
	 * dispose the texture only on the second delete, when the count reaches 0. The list entry is
	 * removed and the method returns at once, so the for-each loop does not go on over the changed
	 * list.
	 */
	public void deleteTexture(Texture2D texture) {
		if (textureObjects[texture.ID].isManaged) {
			for (ManagedTexture2D managedTexture : managedTextureList) {
				if (managedTexture.name.equalsIgnoreCase(texture.file)) {
					managedTexture.count--;
					if (managedTexture.count < 1) {
						textureObjects[texture.ID].texture.dispose();
						textureObjects[texture.ID].texture = null;
						textureObjects[texture.ID].isManaged = false;
						managedTextureList.remove(managedTexture);
						return;
					}
				}
			}
		} else {
			textureObjects[texture.ID].texture.dispose();
			textureObjects[texture.ID].texture = null;
		}
	}
	/**
	 * The isLoaded check makes repeated calls do nothing after the first.
	 */
	public void makeReady(Texture2D texture) {
		if (!textureObjects[texture.ID].texture.isLoaded) {
			textureObjects[texture.ID].texture.makeReady();
			textureObjects[texture.ID].texture.isLoaded = true;
		}
	}
	public void goSleep(Texture2D texture) {
		if (textureObjects[texture.ID].texture.isLoaded) {
			textureObjects[texture.ID].texture.goSleep();
			textureObjects[texture.ID].texture.isLoaded = false;
		}
	}
	/**
	 * Wakes every sleeping texture in the table and rewrites its ID from its slot index.
	 */
	public void makeReady() {
		for (int i = 0; i<maxTextureObjects;i++) {
			if (textureObjects[i].texture != null) {
				if (!textureObjects[i].texture.isLoaded) {
					textureObjects[i].texture.makeReady();
					textureObjects[i].texture.isLoaded = true;
					textureObjects[i].texture.ID = i;
				}
			}
		}
	}
	/**
	 * Clears every isLoaded flag without calling goSleep, so the next makeReady() reloads every
	 * texture.
	 */
	public void clearReadyForce() {
		for (int i = 0; i<maxTextureObjects;i++) {
			if (textureObjects[i].texture != null) {
				textureObjects[i].texture.isLoaded = false;

				textureObjects[i].texture.ID = i;
			}
		}

	}
	public void goSleep() {
		for (int i = 0; i<maxTextureObjects;i++) {
			if (textureObjects[i].texture != null) {
				if (textureObjects[i].texture.isLoaded) {
					textureObjects[i].texture.goSleep();
					textureObjects[i].texture.isLoaded = false;
				}
			}
		}
	}
	class ManagedSpriteFont {
		SpriteFont font;
		String name;
		int count = 0;
	}
	class ManagedTexture2D {
		Texture2D texture;
		String name;
		int count = 0;
	}
	/**
	 * isManaged chooses which path deleteTexture takes: the shared-count path or immediate
	 * disposal.
	 */
	class TextureObj {
		boolean isManaged = false;
		Texture2D texture = null;
	}
}
