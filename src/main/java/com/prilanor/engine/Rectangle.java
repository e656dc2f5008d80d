/*
 * Axis-aligned integer rectangle with edge-inclusive hit tests against another rectangle, a
 * Vector2 point, or raw float coordinates. A shared edge or corner counts as a hit.
 */
package com.prilanor.engine;

public class Rectangle {
	
	public int X;
	public int Y;
	public int Width;
	public int Height;
	
	
	public Rectangle(int x, int y, int width, int height)
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}
	
	public Rectangle()
	{
		X = 0;
		Y = 0;
		Width = 0;
		Height = 0;
	}
	
	/**
	 * Touching edges count as overlap: a rectangle at X=0, Width=10 and another at X=10 give 10 >=
	 * 10 and 10 <= 10, so the result is true.
	 */
	public boolean Intersects(Rectangle point)
	{
		return ( ( point.X + point.Width ) >= X ) && ( point.X <= ( X + Width ) ) && ( ( point.Y + point.Height ) >= Y ) && ( point.Y <= ( Y + Height ) );
	}
	
	public boolean Intersects(Vector2 point)
	{
		boolean withinXBounds = false;
	    boolean withinYBounds = false;
	    
	    // The right edge is inclusive: with X=0 and Width=10, a point at 10 is inside and a point
	    // at 10.5 is outside.
	    if (point.X < X)
	        withinXBounds = false;
	    else if (point.X > X + Width)
	        withinXBounds = false;
	    else
	        withinXBounds = true;

	    if (point.Y < Y)
	        withinYBounds = false;
	    else if (point.Y > Y + Height)
	        withinYBounds = false;
	    else
	        withinYBounds = true;

	    return withinXBounds && withinYBounds;
	}
	
	/**
	 * Same inclusive test as the Vector2 overload, taking the coordinates directly.
	 */
	public boolean Intersects(float xpos, float ypos)
	{
		boolean withinXBounds = false;
	    boolean withinYBounds = false;
	    
	    if (xpos < X)
	        withinXBounds = false;
	    else if (xpos > X + Width)
	        withinXBounds = false;
	    else
	        withinXBounds = true;

	    if (ypos < Y)
	        withinYBounds = false;
	    else if (ypos > Y + Height)
	        withinYBounds = false;
	    else
	        withinYBounds = true;

	    return withinXBounds && withinYBounds;
	}

	
}
