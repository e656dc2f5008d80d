/*
 * Turns an image file, or text drawn with a Paint, into an OpenGL texture and the quad that draws
 * it. loadBitMap looks on the SD card, in the expansion zip or in the assets. It tries the name as
 * given and then with an added .png or .jpg, and decodes the image shrunk by the game's
 * textureScaleFactor. Width and Height then give the size before shrinking. loadBitMapInVRAM
 * uploads the bitmap, padding it to a power of two where the device rejects other sizes, builds
 * the vertex buffer and recycles the bitmap, so pixel access works only on textures kept by
 * loadInRAMOnly or before upload. goSleep frees the GL texture and makeReady loads the stored file
 * again.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * The Texture2D Class handels PNG/JPG-Images. Each Texture Height/Widht can be
 * a non power of 2 number.
 * 
 */

public class Texture2D {
	GameActivity mGame = null;
	public int Height;
	public int Width;
	boolean isLoaded = false;
	boolean loadFromSDCard=false;
	public Bitmap bitmap;
	private final String TAG = "PrilaNor Game Engine";
	public int halfHeight;
	public int halfWidth;
	/**
	 * -9999 marks that no GL texture name was generated yet, as for textures from loadInRAMOnly,
	 * and goSleep then deletes nothing.
	 */
	int texture = -9999;
	FloatBuffer mVertexBuffer;
	IntBuffer VertexVBOID;
	public int ID;
	public int hardwareWidth;
	public int hardwareHeight;
	/**
	 * Name given to the last load or loadInRAMOnly; makeReady reloads from it.
	 */
	String file;
	static public Texture2D loadTexture2D(GameActivity game,String assets,boolean fromSDCard)
	{
		Texture2D texture = new Texture2D(game);
		
		// load returns false only when an exception escapes it; a missing image is only logged and
		// still yields a texture with no GL name and zero size.
		if (!texture.load(assets,fromSDCard)) {
			texture = null;
		}else{
			// Set only on success, so makeReady reloads with the same flag.
			texture.loadFromSDCard=fromSDCard;
		}
		return texture;
	}
	
	static public Texture2D loadTexture2DinRAMOnly(GameActivity game,String assets)
	{
		Texture2D texture = new Texture2D(game);
		texture.loadInRAMOnly(assets);
		return texture;
	}
	
	public Texture2D(GameActivity game) {
		mGame = game;
	}

	public void makeReady()
	{
		// Decodes and uploads the file again under a new GL texture name, replacing the sizes and
		// the vertex buffer.
		this.load(file,this.loadFromSDCard);
	}
	
	int getBitMapHeight() {
		// The bitmap was decoded shrunk by textureScaleFactor, so dividing gives the logical size,
		// e.g. 100 pixels at factor 0.5 give 200.
		return (int) (bitmap.getHeight() / mGame.textureScaleFactor);
	}

	int getBitMapWidth() {
		return (int) (bitmap.getWidth() / mGame.textureScaleFactor);
	}

	public Bitmap loadBitMap(int resource, BitmapFactory.Options options) {
		Bitmap tmp = null;
		try {
			// 1/factor cut to an integer, e.g. 0.5 gives 2 (half size) and 0.75 gives 1 (no
			// shrinking); it is reset so later decodes with the same options are not subsampled.
			options.inSampleSize = (int) (1.0f / mGame.textureScaleFactor);
			tmp = BitmapFactory.decodeResource(mGame.getResources(), resource, options);
			options.inSampleSize = 1;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	Bitmap loadBitMap(String filename, BitmapFactory.Options options) {
		Bitmap tmp = null;
		if (GameActivity.onSDCard) {
			File file =  Environment.getExternalStorageDirectory();

			String dir = file.getAbsolutePath();
			tmp = BitmapFactory.decodeFile(dir + "/" + GameActivity.Direcory + filename, options);

			if (tmp == null) {
				tmp = BitmapFactory.decodeFile(dir + "/" + GameActivity.Direcory + filename + ".png", options);
			}

			if (tmp == null) {
				tmp = BitmapFactory.decodeFile(dir + "/" + GameActivity.Direcory + filename + ".jpg", options);
			}

			// Resized to the factor, as the logical size divides by it, e.g. 200px at 0.5 becomes
			// 100px.
			if (tmp != null && mGame.textureScaleFactor < 1 && tmp.getWidth() > 4 && tmp.getHeight() > 4) {
				Bitmap nbitmap = Bitmap.createScaledBitmap(tmp, (int) Math.ceil(tmp.getWidth() * mGame.textureScaleFactor), (int) Math.ceil(tmp.getHeight() * mGame.textureScaleFactor), true);
				if (nbitmap != tmp) {
					tmp.recycle();
				}
				tmp = nbitmap;
			}

		} else {
			InputStream in = null;
			if (mGame.dataIsInZip) {

				try {
					in = mGame.expansionFile.getInputStream(filename);
				} catch (Exception e) {					
				}
				if (in == null)
					try {
						in = mGame.expansionFile.getInputStream(filename + ".png");
					} catch (Exception e) {
					}
				if (in == null)
					try {
						in = mGame.expansionFile.getInputStream(filename + ".jpg");
					} catch (Exception e) {
					}
			} else {
				// Assets try .jpg before .png, the other way round from the zip and SD lookups.
				try {
					in = mGame.getAssets().open(filename);
				} catch (Exception e) {

				}
				if (in == null) {
					try {
						in = mGame.getAssets().open(filename + ".jpg");
					} catch (Exception e) {
						try {
							in = mGame.getAssets().open(filename + ".png");
						} catch (Exception e1) {

						}

					}
				}
			}
			if (in != null) {
				float sc = 1 / mGame.textureScaleFactor;
				// Factors between 0.5 and 1 would cut inSampleSize to 1, so the image is decoded
				// whole and scaled exactly, e.g. 0.75 turns 400 pixels into 300; other factors use
				// inSampleSize, e.g. 0.5 gives 2 and 1 gives 1.
				if (sc > 1d && sc < 2.0f) {
					tmp = BitmapFactory.decodeStream(in, null, options);
					if (tmp != null && tmp.getWidth() > 4 && tmp.getHeight() > 4) {
						int newWidth = (int) Math.ceil(tmp.getWidth() * mGame.textureScaleFactor);
						int newHeight = (int) Math.ceil(tmp.getHeight() * mGame.textureScaleFactor);
						Bitmap nbitmap = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);
						if (nbitmap != tmp) {
							tmp.recycle();
						}
						tmp = nbitmap;
					}
				} else {
					options.inSampleSize = (int) (1.0f / mGame.textureScaleFactor);
					tmp = BitmapFactory.decodeStream(in, null, options);
					options.inSampleSize = 1;
				}

				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return tmp;
	}

	public void loadInRAMOnly(String assets) {
		file = assets;
		Bitmap bitmapin;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;

			// RGB_565 halves the memory per pixel for the software renderer or when maxMemory is
			// below 48, with dithering against banding.
			if (mGame.softwareRenderer || mGame.maxMemory < 48) {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inDither = true;
			} else {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}

			bitmapin = loadBitMap(assets, opt);

			if (bitmapin != null) {
				// The mutable ARGB_8888 copy lets drawString paint into it through a Canvas; the
				// decoded bitmap is recycled once copied.
				this.bitmap = bitmapin.copy(Bitmap.Config.ARGB_8888, true);
				bitmapin.recycle();
			}
			// Height and Width keep their old values when nothing was found.
			if (this.bitmap == null) {
				Log.e(TAG, assets + " not found");
				return;
			}

			this.Height = getBitMapHeight();
			this.Width = getBitMapWidth();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * x and y index the stored bitmap, which is shrunk by textureScaleFactor, not the logical
	 * Width and Height; the result is 0 once an upload has recycled the bitmap.
	 */
	public int getPixel(int x, int y) {
		int pix = 0;

		if (bitmap != null) {
			pix = bitmap.getPixel(x, y);
		}

		return pix;
	}

	public void createTextureFromString(String text, Paint paint) {
		int width;
		int height;
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Every line after the first adds the line advance drawString uses; an empty text still
		// gets one pixel.
		width = Math.max(1, bounds.width());
		height = Math.max(1, bounds.height() + (int) Math.ceil((text.split("\n").length - 1) * paint.getTextSize() * 1.12f));

		// The bitmap is made at logical size, so the upload is told to shrink it by
		// textureScaleFactor.
		createQuad(width, height);
		drawString(text, 0, 0, paint);
		loadBitMapInVRAM(true);
	}

	public void createQuad(int width, int height) {

		// Transparent bitmap of the exact size; Width and Height take its raw pixel size.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0);
		Height = bitmap.getHeight();
		Width = bitmap.getWidth();
	}

	public void drawString(String text, int x, int y, Paint paint) {

		if (bitmap == null) {
			Log.e(TAG, file + ".png not in RAM");
		}

		try {

			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			Canvas canvas = new Canvas(bitmap);
			for (String line : text.split("\n")) {
				// Subtracting the bounds of the whole text puts its top-left ink at x, y; each
				// further line moves down by 1.12 times the text size.
				canvas.drawText(line, (x) - bounds.left, (y) - bounds.top, paint);
				y += paint.getTextSize() + (paint.getTextSize() * 0.12f);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public boolean load(String assets,boolean fromSDCard) {
		boolean success = true;
		file = assets;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;

			if (mGame.softwareRenderer || mGame.maxMemory < 48) {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inDither = true;
			} else {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}

			bitmap = loadBitMap(assets, opt);

			// A missing image is only logged, and load still returns true.
			if (bitmap == null) {
				Log.e(TAG, assets + " not found");
			} else {
				this.Height = getBitMapHeight();
				this.Width = getBitMapWidth();
				// false, because the bitmap was already shrunk while decoding.
				loadBitMapInVRAM(false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}

		return success;

	}

	/**
	 * Smallest power of two not below size, starting at 4, e.g. 3 gives 4, 64 gives 64 and 100
	 * gives 128.
	 */
	int getNextOGLSize(int size) {

		final int min = 4;
		if (size < min)
			return min;

		int nextsize = min;

		while (true) {
			if (nextsize == size)
				break;
			if (size < nextsize)
				break;

			nextsize = nextsize * 2;
		}

		return nextsize;
	}

	public void loadBitMapInVRAM(boolean doTexScale) {

		int[] textures = new int[1];
		try {

			if (doTexScale) {

				// Uses the same more-than-4 test on the logical size that later divides the quad
				// size by the factor.
				if (mGame.textureScaleFactor != 1 && Height > 4 && Width > 4) {
					int newWidth = (int) Math.ceil(bitmap.getWidth() * mGame.textureScaleFactor);
					int newHeight = (int) Math.ceil(bitmap.getHeight() * mGame.textureScaleFactor);
					Bitmap nbitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
					if (nbitmap != bitmap) {
						bitmap.recycle();
					}
					bitmap = nbitmap;
				}
			}

			mGame.glContext.glGenTextures(1, textures, 0);
			texture = textures[0];

			mGame.bindTexture(texture);

			if (mGame.softwareRenderer || mGame.dontFilterTexture) {
				mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			} else {
				mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			}

			mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			mGame.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			int oglWidth = getNextOGLSize(bitmap.getWidth());
			int oglHeight = getNextOGLSize(bitmap.getHeight());

			// The first upload at the real size tests non-power-of-two support; a GL error clears
			// npotSupported for every later texture, and this one is uploaded again in the
			// power-of-two form.
			if (mGame.npotSupported) {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				int result = mGame.glContext.glGetError();
				if (result != GL10.GL_NO_ERROR) {
					mGame.npotSupported = false;
					if (oglWidth == bitmap.getWidth() && oglHeight == bitmap.getHeight()) {
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					} else {
						Bitmap nbmp = Bitmap.createBitmap(oglWidth, oglHeight, Bitmap.Config.ARGB_8888);
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, nbmp, 0);
						nbmp.recycle();
						nbmp = null;

						GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);

						// A padded quad grows by one pixel, e.g. a 100x60 bitmap gives a 128x64
						// texture and a 129x65 quad.
						oglWidth++;
						oglHeight++;
					}
				} else {
					oglWidth = bitmap.getWidth();
					oglHeight = bitmap.getHeight();
				}

			} else {

				if (oglWidth == bitmap.getWidth() && oglHeight == bitmap.getHeight()) {
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				} else {
					// upload an empty power-of-2 texture, then copy the bitmap into its top-left corner
					Bitmap nbmp = Bitmap.createBitmap(oglWidth, oglHeight, Bitmap.Config.ARGB_8888);
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, nbmp, 0);

					nbmp.recycle();
					nbmp = null;

					GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);

					oglWidth++;
					oglHeight++;
				}
			}

			halfHeight = Height / 2;

			halfWidth = Width / 2;

			float coordWidth = oglWidth;
			float coordHeight = oglHeight;

			// Divides out the factor so the quad is in logical units, e.g. a 128 wide texture at
			// 0.5 gives 256.
			if (mGame.textureScaleFactor != 1 && Height > 4 && Width > 4) {
				coordWidth = coordWidth / mGame.textureScaleFactor;
				coordHeight = coordHeight / mGame.textureScaleFactor;
			}
			
			this.hardwareWidth =(int)coordWidth;
			this.hardwareHeight = (int)coordHeight;
			
			
			// Four corners as x, y, z with z = 1: (0,0), (w,0), (w,h), (0,h).
			final float VERTS[] = { 0, 0, 1, coordWidth, 0, 1, coordWidth, coordHeight, 1, 0, coordHeight, 1 };
			ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			mVertexBuffer = vbb.asFloatBuffer();
			mVertexBuffer.put(VERTS);
			mVertexBuffer.position(0);

			// From here only GL holds the pixels, so getPixel returns 0 and drawString and
			// saveBitMap have no bitmap to use.
			bitmap.recycle();
			bitmap = null;
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false where the file could not be written.
	 */
	public boolean saveBitMap(String filename) {
		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(filename);
			try {
				// PNG keeps transparency, and opaque bitmaps go to JPEG at quality 90; a null
				// bitmap throws, and the outer catch turns that into false after the stream is
				// closed.
				if (bitmap.hasAlpha()) {

					saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				} else {
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} finally {
				out.close();
			}

		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}

	public void goSleep() {

		if (texture != -9999) {
			int[] textures = new int[1];
			textures[0] = texture;
			// The field keeps the deleted name.
			mGame.glContext.glDeleteTextures(1, textures, 0);
		}
	}

	public Texture2D dispose() {
		goSleep();

		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		this.bitmap = null;
		isLoaded = false;

		mVertexBuffer = null;

		// Returns null so a caller can write t = t.dispose() to drop its reference.
		return null;
	}

}
