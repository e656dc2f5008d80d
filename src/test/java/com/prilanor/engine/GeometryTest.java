/*
 * Plain JUnit tests, with no Android runtime, for MathHelper's segment and box tests, collision2D,
 * angle helpers and Clamp, and for Vector2 and Rectangle arithmetic. Each case pins a boundary:
 * touching edges count as contact, and a zero vector keeps its zero components.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MathHelper's line and box tests, collision2D and rotations; Vector2 and Rectangle.
 */
public class GeometryTest {
	@Test
	public void segmentsCrossAtTheirIntersection() {
		Vector2 hit = new Vector2();
		// The diagonals of the 2x2 square cross at 1,1, which is written into hit. The calls that
		// expect no hit pass null.
		assertTrue(MathHelper.LineIntersects(new Vector2(0, 0), new Vector2(2, 2), new Vector2(0, 2), new Vector2(2, 0), hit));
		assertEquals(1, hit.X, 0.0001f);
		assertEquals(1, hit.Y, 0.0001f);
		// Too short to reach, and parallel.
		assertFalse(MathHelper.LineIntersects(new Vector2(0, 0), new Vector2(0.9f, 0.9f), new Vector2(0, 2), new Vector2(2, 0), null));
		assertFalse(MathHelper.LineIntersects(new Vector2(0, 0), new Vector2(2, 0), new Vector2(0, 1), new Vector2(2, 1), null));
	}

	@Test
	public void segmentMeetsABoxOnlyWhereItCrossesAnEdge() {
		// The box spans 10..30 both ways. A segment from outside that ends inside crosses an edge
		// and counts, while one wholly inside, or one staying left of x=10, does not.
		Rectangle box = new Rectangle(10, 10, 20, 20);
		assertTrue(MathHelper.Line2BoxIntersect(new Vector2(20, 0), new Vector2(20, 15), box));
		assertTrue(MathHelper.Line2BoxIntersect(new Vector2(40, 20), new Vector2(25, 20), box));
		assertTrue(MathHelper.Line2BoxIntersect(new Vector2(20, 40), new Vector2(20, 25), box));
		assertTrue(MathHelper.Line2BoxIntersect(new Vector2(0, 20), new Vector2(15, 20), box));
		assertFalse(MathHelper.Line2BoxIntersect(new Vector2(15, 15), new Vector2(25, 25), box));
		assertFalse(MathHelper.Line2BoxIntersect(new Vector2(0, 0), new Vector2(5, 40), box));
	}

	@Test
	public void boxesCollideWhenTheyOverlapOrTouch() {
		// Boxes are x, y, width, height. A box starting at the other's far edge, 10, touches it
		// and collides; one starting at 11 does not.
		assertTrue(MathHelper.collision2D(0, 0, 10, 10, 5, 5, 10, 10));
		assertTrue(MathHelper.collision2D(0, 0, 10, 10, 10, 10, 5, 5));
		assertFalse(MathHelper.collision2D(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(MathHelper.collision2D(0, 12, 10, 10, 0, 0, 5, 5));
	}

	@Test
	public void rotationsTurnCounterClockwiseInRadians() {
		Vector2 out = new Vector2();
		// A quarter turn takes 1,0 to 0,1.
		MathHelper.rotateVector2(MathHelper.PiOver2, new Vector2(1, 0), out);
		assertEquals(0, out.X, 0.0001f);
		assertEquals(1, out.Y, 0.0001f);
		// At angle 0 it gives the length, 2, in X and 0 in Y.
		MathHelper.getSinCos(0, 2, out);
		assertEquals(2, out.X, 0.0001f);
		assertEquals(0, out.Y, 0.0001f);
		assertEquals(180, MathHelper.toDegrees(MathHelper.Pi), 0.001f);
		assertEquals(MathHelper.PiOver4, MathHelper.toRadians(45), 0.0001f);
		// Clamp takes value, min, max, and limits 7 to 3 and -7 to 1.
		assertEquals(3, MathHelper.Clamp(7, 1, 3), 0);
		assertEquals(1, MathHelper.Clamp(-7, 1, 3), 0);
	}

	@Test
	public void rectangleEdgesAreInclusive() {
		Rectangle rect = new Rectangle(10, 20, 30, 40);
		// Size 30,40 at 10,20 covers 10..40 by 20..60 with both ends inclusive, so 40,60 is inside
		// and 40.5 is not. An empty rectangle still holds its own corner.
		assertTrue(rect.Intersects(new Vector2(40, 60)));
		assertTrue(rect.Intersects(10, 20));
		assertFalse(rect.Intersects(new Vector2(40.5f, 60)));
		assertFalse(rect.Intersects(9, 30));
		assertTrue(rect.Intersects(new Rectangle(40, 60, 5, 5)));
		assertFalse(rect.Intersects(new Rectangle(41, 60, 5, 5)));
		assertTrue(new Rectangle(5, 5, 0, 0).Intersects(new Vector2(5, 5)));
	}

	@Test
	public void vectorsAddScaleAndNormalizeButLeaveZeroAlone() {
		Vector2 vec = new Vector2(3, 4);
		assertEquals(5, vec.Length(), 0.0001f);
		vec.Normalize();
		assertEquals(0.6f, vec.X, 0.0001f);
		assertEquals(0.8f, vec.Y, 0.0001f);
		Vector2 zero = new Vector2();
		// The length of a zero vector is reported as 1, not 0, and Normalize leaves its components
		// at zero.
		assertEquals(1, zero.Length(), 0);
		zero.Normalize();
		assertEquals(0, zero.X, 0);
		assertEquals(0, zero.Y, 0);
		Vector2 out = new Vector2(1, 1);
		// Sub writes (1-3, 1-5) = (-2,-4) into out, and Mul doubles it in place to (-4,-8). Dot
		// with 2,3 then gives -8-24 = -32.
		Vector2.Sub(out, new Vector2(3, 5), out);
		Vector2.Mul(out, 2);
		assertEquals(-4, out.X, 0);
		assertEquals(-8, out.Y, 0);
		assertEquals(-4 * 2 + -8 * 3, out.Dot(new Vector2(2, 3)), 0);
	}
}
