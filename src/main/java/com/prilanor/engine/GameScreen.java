/*
 * A screen that loads content, updates by elapsed time and draws tinted.
 */
package com.prilanor.engine;

public interface GameScreen {
	public void draw(Color defaultSceneColor);
	public void update(float time);
	public void LoadContent(ContentManager Content);
}
