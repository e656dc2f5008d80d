/*
 * Shows the splash image and, after one second, asks the main activity to load the game data.
 */
package com.prilanor.flappyfish;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen implements GameScreen{

	MainActivity mainGame;
	SpriteBatch spriteBatch;
	
	Texture2D backGround;
	
	float loadGameDataTimer = 0.0f;
	
	public CSplashScreen(MainActivity mGame) 
	{
		this.mainGame = mGame;
		this.spriteBatch = mainGame.spriteBatch;
	}

	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Begin();
		 
		spriteBatch.Draw(backGround, Vector2.Zero, defaultSceneColor);
		
		
		spriteBatch.End();
		
	}

	@Override
	public void update(float time) 
	{
		// The timer is never reset, so loadGameData is called on every update from the one-second
		// mark until this screen is replaced.
		loadGameDataTimer += time;
		
		if(loadGameDataTimer >= 1.0f)
			mainGame.loadGameData();
		
	}

	@Override
	public void LoadContent(ContentManager Content) 
	{
		backGround = Content.LoadTexture2D("gfx/splashScreen");
	}

}
