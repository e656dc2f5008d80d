package com.prilanor.engine;

/**
 * RGBA colour with 0..255 channels. Sprites are drawn premultiplied, so a fading colour sets all
 * four channels to its alpha.
 */
public class Color {
	public static Color White = new Color(255, 255, 255, 255);
	
	public int R;
	public int G;
	public int B;
	public int A;
	
	public Color(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}
	
	public Color(Color color)
	{
		this(color.R, color.G, color.B, color.A);
	}
}
