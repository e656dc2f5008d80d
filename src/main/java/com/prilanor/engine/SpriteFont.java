package com.prilanor.engine;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Bitmap font built from a 16x16 grid of glyphs in one texture, with the
 * width of each character read from a matching .ini table.
 */

public class SpriteFont {
	public int Height;

	public FloatBuffer mVertexBuffer;
	Texture2D bitMaptexture;
	public FloatBuffer[] mTexBuffer;
	GameActivity gameActivity;
	int[] charWidth;
	int rectSize;
	

	
	Vector2 Measure;

	public SpriteFont(GameActivity mGame) {
		gameActivity = mGame;
		charWidth = new int[256];
		mTexBuffer = new FloatBuffer[256];

		
		Measure = new Vector2();

	}
	
	/**
	 * Returns the shared Measure vector, so the next call overwrites it; an empty string returns
	 * Vector2.Zero instead. Width is the widest line's sum of charWidth, height is Height per
	 * line, e.g. two lines with Height 16 give Y = 32.
	 */
	public Vector2 MeasureString(String text) {
		Measure.X = 0;
		Measure.Y = 0;
		int lenght = text.length();
		float Startx = 0;
		float Starty = 0;
		if (lenght >= 1) {
			int i = 0;

			do {

				Startx += charWidth[text.charAt(i) & 0xff];
				
				i++;
				if (i == lenght) {
					break;
				}

				// A newline is skipped, not measured: its width is never added and the next line
				// starts from 0; a newline at the end still opens an empty line.
				if (text.charAt(i) == '\n') {
					

					if (Measure.X < Startx) {
						Measure.X = Startx;
					}

					Startx = 0;
					Starty += this.Height;
					if (text.charAt(i) == '\n') {
						i++;
					}
					if (i == lenght) {
						break;
					}

				}
			} while (true);

			if (Measure.X < Startx) {
				Measure.X = Startx;
			}
			Measure.Y = this.Height + Starty;

			return Measure;

		} else {
			return Vector2.Zero;
		}

	}


	public void load(GameActivity game, ContentManager Content, String assets) {
		InputStream table = null;
		try {
			if (gameActivity.dataIsInZip) {
				table = gameActivity.expansionFile.getInputStream(assets + ".ini");
			} else {
				table = game.getAssets().open(assets + ".ini");
			}

		} catch (IOException e) {
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			try {
				table = new FileInputStream(dir + "/" + GameActivity.Direcory + assets + ".ini");
			} catch (Exception e1) {				
				return;
			}
		}

		// The glyph sheet is decoded at scale 1 so the 16x16 grid keeps its pixel size; the game's
		// factor is put back afterwards.
		float texscale = game.textureScaleFactor;
		game.textureScaleFactor = 1.0f;
		this.bitMaptexture = Content.LoadTexture2D(assets);
		game.textureScaleFactor = texscale;

		// Each glyph cell is one sixteenth of the sheet, e.g. a 512px texture gives 32px cells.
		rectSize = Height = this.bitMaptexture.Height / 16;
		int Width = this.bitMaptexture.Width / 16;

		byte[] buffer = new byte[4096];
		int curpos = 0;
		int charID = 0;
		int currenCharPos;
		try {
			// A stream such as a compressed expansion entry can give fewer bytes per read.
			int read = 0;
			int count;
			while (read < buffer.length && (count = table.read(buffer, read, buffer.length - read)) > 0)
				read += count;
			String text = new String(buffer, "ASCII");

			int CharWidths = text.indexOf("[Char Widths]");

			if (CharWidths != -1) {
				String currenIdent;

				// Reads entries "0=" to "254=" in order; charWidth[255] stays 0. Each value ends
				// one character before "\n", and only the first 4096 bytes of the file are
				// searched.
				for (int i = 0; i < 255; i++) {
					currenIdent = charID + "=";
					curpos = text.indexOf(currenIdent, curpos);
					currenCharPos = text.indexOf("\n", curpos) - 1;
					curpos += currenIdent.length();

					char[] integerBuffer = new char[currenCharPos - curpos];

					text.getChars(curpos, currenCharPos, integerBuffer, 0);
					charWidth[charID] = Integer.parseInt(String.copyValueOf(integerBuffer));
					charID++;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				table.close();
			} catch (IOException e) {
			}
		}
		float coordWidth = Width;
		float coordHeight = Height;

		// One cell-sized quad, x, y, z per corner with z = 1, shared by all glyphs.
		final float VERTS[] = { 0, 0, 1, coordWidth, 0, 1, coordWidth, coordHeight, 1, 0, coordHeight, 1 };

		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(VERTS);
		mVertexBuffer.position(0);

		int index = 0;
		// Cell index is xrect + 16 * yrect, so a character code picks its cell row by row, e.g.
		// cell 17 of a 256px sheet with 16px cells spans u 0.0625 to 0.125.
		for (int yrect = 0; yrect < 16; yrect++) {
			for (int xrect = 0; xrect < 16; xrect++) {
				index = xrect + (yrect * 16);

				float xEnd = xrect * Width;
				float yEnd = yrect * Height;

				xEnd = xEnd + Width;
				yEnd = yEnd + Height;
				xEnd /= this.bitMaptexture.Width;
				yEnd /= this.bitMaptexture.Height;

				float xStart = xrect * Width;
				float yStart = yrect * Height;

				xStart /= this.bitMaptexture.Width;
				yStart /= this.bitMaptexture.Height;

				float texCoords[] = { xStart, yStart, xEnd, yStart, xEnd, yEnd, xStart, yEnd };

				vbb = ByteBuffer.allocateDirect(texCoords.length * 4);
				vbb.order(ByteOrder.nativeOrder());
				mTexBuffer[index] = vbb.asFloatBuffer();
				mTexBuffer[index].put(texCoords);
				mTexBuffer[index].position(0);

			}

		}
	}

	

	static public SpriteFont loadSpriteFont(GameActivity game, ContentManager Content, String assets) {
		SpriteFont spriteFont = new SpriteFont(game);

		spriteFont.load(game, Content, assets);

		// null where no widths table was found, as ContentManager.LoadSpriteFont expects.
		return spriteFont.bitMaptexture == null ? null : spriteFont;
	}

	/**
	 * Re-uploads the glyph sheet through Texture2D.makeReady.
	 */
	public void makeReady() {
		this.bitMaptexture.makeReady();
	}

}
