/*
 * Blend modes for a sprite batch; SpriteBatch.Begin selects AlphaBlend.
 */
package com.prilanor.engine;

public enum BlendState 
{
	AlphaBlend,
	Additive
}
