/*
 * Static float helpers for 2D geometry: segment crossing tests against another segment or a
 * rectangle, box overlap, vector rotation, clamping, and conversion between degrees and radians.
 * Line2BoxIntersect builds each of a box's edges in turn and passes it to LineIntersects. The
 * trigonometry uses FloatMath, so the work stays in float.
 */
package com.prilanor.engine;

public class MathHelper {
	 public static final float  Pi       = 3.1415927f;
	 public static final float  TwoPi    = 3.1415927f * 2.0f;
	 public static final float  PiOver2  = 3.1415927f / 2.0f;
	 public static final float  PiOver4  = 3.1415927f / 4.0f;
	 
	 
     /**
      * Tests the top, right, bottom and left edges in that order and stops at the first hit. A
      * segment lying wholly inside the box crosses no edge, so the result is false.
      */
     public static boolean Line2BoxIntersect(Vector2 LineStart, Vector2 LineEnd, Rectangle Box) {
    	 Vector2 Line2Start = new Vector2();
    	 Vector2 Line2End = new Vector2();
    	 Line2Start.X = Box.X;
    	 Line2Start.Y = Box.Y;
    	 Line2End.X = Box.X + Box.Width;
    	 Line2End.Y = Box.Y;
    	 // Passing null skips the work of computing the crossing point.
    	 if (LineIntersects(LineStart,LineEnd,Line2Start,Line2End, null)) {
    		 return true;
    	 } else {
    		 Line2Start.X = Box.X + Box.Width;
        	 Line2Start.Y = Box.Y;
        	 Line2End.X = Box.X + Box.Width;
        	 Line2End.Y = Box.Y + Box.Height;
        	 if (LineIntersects(LineStart,LineEnd,Line2Start,Line2End, null)) {
        		 return true;
        	 } else {
        		 Line2Start.X = Box.X;
            	 Line2Start.Y = Box.Y + Box.Height;
            	 Line2End.X = Box.X + Box.Width;
            	 Line2End.Y = Box.Y + Box.Height;
            	 if (LineIntersects(LineStart,LineEnd,Line2Start,Line2End, null)) {
            		 return true;
            	 } else {
            		 Line2Start.X = Box.X;
                	 Line2Start.Y = Box.Y;
                	 Line2End.X = Box.X;
                	 Line2End.Y = Box.Y + Box.Height;
                	 if (LineIntersects(LineStart,LineEnd,Line2Start,Line2End, null)) {
                		 return true;
                	 } else {
                		 return false;
                	 }
            	 }
        	 }
    	 }
     }
     /**
      * Solves lineStart + t*s1 = line2Start + s*s2, where t runs along the first segment and s
      * along the second. For (0,0)-(2,2) against (0,2)-(2,0), the denominator is -8 and s = t =
      * 0.5, so the point is (1,1).
      */
     public static boolean LineIntersects(Vector2 lineStart, Vector2 lineEnd, Vector2 line2Start, Vector2 line2End, Vector2 intersection) {
    	 float s1_x, s1_y, s2_x, s2_y;
    	 s1_x = lineEnd.X - lineStart.X;     s1_y = lineEnd.Y - lineStart.Y;
    	 s2_x = line2End.X - line2Start.X;     s2_y = line2End.Y - line2Start.Y;

    	 float s, t;
    	 s = (-s1_y * (lineStart.X - line2Start.X) + s1_x * (lineStart.Y - line2Start.Y)) / (-s2_x * s1_y + s1_x * s2_y);
    	 t = ( s2_x * (lineStart.Y - line2Start.Y) - s2_y * (lineStart.X - line2Start.X)) / (-s2_x * s1_y + s1_x * s2_y);

    	 if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
    	 {
    	     // Collision detected
	    	 if (intersection != null) {
		         // The crossing point is built from t along the first segment.
		         intersection.X = lineStart.X + (t * s1_x);
		         intersection.Y = lineStart.Y + (t * s1_y);
	    	 }
	         return true;
	     }
    	 return false;
     }
	/**
	 * The tests use a strict >, so boxes that only touch count as overlapping: x=0, w=10 and x2=10
	 * give true.
	 */
	public static boolean collision2D(float x, float y, float w, float h, float x2, float y2, float w2, float h2) {
		if(x > x2+w2) return false;
	    if(y > y2+h2) return false;
	    if(x2 > x+w)  return false;
	    if(y2 > y+h)  return false;
		return true;
	}
	/**
	 * Sets outVec to a vector of length scale at an angle of rotation radians.
	 */
	public static void getSinCos(float rotation, float scale, Vector2 outVec) {
		outVec.Y = scale * android.util.FloatMath.sin(rotation);
		outVec.X = scale * android.util.FloatMath.cos(rotation);
	}
	/**
	 * Turns point by rotation radians; for example, (1,0) turned by PiOver2 gives roughly (0,1).
	 */
	public static void rotateVector2(float rotation, Vector2 point, Vector2 outVec) {
		   float cos_a = android.util.FloatMath.cos(rotation);     // Calculate sin and cos once for optimization
		   float sin_a = android.util.FloatMath.sin(rotation);
		   outVec.X =  (point.X * cos_a - point.Y * sin_a);
		   outVec.Y =  (point.Y * cos_a + point.X * sin_a);
	}
	/**
	 * Checks the maximum first, so Clamp(5,0,3) returns 3.
	 */
	public static float Clamp(float value, float minvalue, float maxvalue) {
		if (value > maxvalue) {
			return maxvalue;
		}
		if (value < minvalue) {
			return minvalue;
		}
		return value;
	}
	public static float Max(float value1, float value2) {
		return java.lang.Math.max(value1, value2);
	}
	public static float Min(float value1, float value2) {
		return java.lang.Math.min(value1, value2);
	}
	public static float Sqrt(float value) {
		return android.util.FloatMath.sqrt(value);
	}
    /**
     * toDegrees(Pi) gives 180, and toRadians(180) gives Pi.
     */
    public static float toDegrees(float rad) { return (180.0f / MathHelper.Pi) * rad; }
    public static float toRadians(float deg) { return (MathHelper.Pi / 180.0f) * deg; }
}
