package com.prilanor.engine;

/**
 * The code is the value Sprite.spriteEffects reads: 0 none, 2 flip horizontally, 4 flip
 * vertically.
 */
public enum SpriteEffects 
{
	None(0);
	
	final int code;
	
	SpriteEffects(int code)
	{
		this.code = code;
	}
}
