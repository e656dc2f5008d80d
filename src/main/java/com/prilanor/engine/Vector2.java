/*
 * 2D float vector with mutable public X and Y. Instance methods and the two-argument static forms
 * change the first vector in place, while the three-argument static forms write into out, which
 * may be one of the inputs because each component is read before it is written.
 */
package com.prilanor.engine;

import android.util.FloatMath;

public class Vector2 {
	public static Vector2 Zero = new  Vector2();
	public float X;
	public float Y;
	
	public Vector2(float x, float y)
	{
		this.X =  x;
		this.Y =  y;
	}
	
	public Vector2()
	{
		this.X = 0;
		this.Y = 0;
	}
	
	public void Sub(Vector2 vec)
	{
		this.X -= vec.X;
		this.Y -= vec.Y;		
	}
	
	public void  Add(Vector2 vec)
	{
		this.X +=  vec.X;
		this.Y +=  vec.Y;
	}
	public void  Mul(float scale)
	{
		this.X *=  scale;
		this.Y *=  scale;
	}
	public static void Sub(Vector2 vec1,  Vector2 vec2)
	{
		vec1.X -= vec2.X;
		vec1.Y -= vec2.Y;		
	}
	
	public static void  Add(Vector2 vec1,  Vector2 vec2)
	{
		vec1.X +=  vec2.X;
		vec1.Y +=  vec2.Y;
	}
	
	public static void  Mul(Vector2 vec1,  float scale)
	{
		vec1.X *=  scale;
		vec1.Y *=  scale;
	}
	
	public static void Sub(Vector2 vec,  Vector2 vec2, Vector2 out)
	{
		out.X = vec.X  - vec2.X;
		out.Y = vec.Y  - vec2.Y;		
	}
	
	public static void  Add(Vector2 vec1,  Vector2 vec2,  Vector2 out)
	{		
		out.X =  vec1.X + vec2.X;
		out.Y =  vec1.Y + vec2.Y;
	}
	public static void Mul(Vector2 vec1, float scale, Vector2 out)
	{		
		out.X = vec1.X * scale;
		out.Y = vec1.Y * scale;
	}
		
	/**
	 * Returns 1 instead of 0 for a zero vector, so Normalize divides by 1 and leaves (0,0)
	 * unchanged rather than producing NaN.
	 */
	public float Length()
	{
		 float lenght = FloatMath.sqrt(X * X + Y * Y);
		 if(lenght == 0) lenght = 1.0f;
		 return lenght;
	}
	
	public Vector2 Normalize()
	{
		float lenght = this.Length();
		
		this.X = X *(1.0f/lenght);
		this.Y = Y *(1.0f/lenght);
		return this;
	}
	
	/**
	 * Skips the square root, and unlike Length returns 0 for a zero vector.
	 */
	public float LengthSquared()
	{
		return X*X + Y*Y;
	}
	
	public float Dot(Vector2 vec)
	{
		return X*vec.X + Y*vec.Y;
	}
}
