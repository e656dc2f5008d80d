package com.prilanor.engine;

/**
 * The game that GameActivity runs: LoadContent once the GL surface exists, then Update and Draw
 * every frame.
 */
public interface GameListener {
	public void Update(float elapsedTime);
	public void Draw();
	public void LoadContent(ContentManager Content);
	public void createBuyDialog();
	public void showBuyDialog();
}
