/*
 * Shows a menu built from the "menuScreen.xml" layout, handing update and draw to a CLayoutObjXNA
 * that draws between the shared sprite batch's Begin and End. LoadContent creates the layout, so
 * it must run before the first update or draw.
 */
package com.prilanor.flappyfish;

import com.prilanor.engine.CLayoutObjXNA;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;

public class CMenuScreen implements GameScreen{
	
	 MainActivity mainGame;
	 SpriteBatch spriteBatch;
	 CLayoutObjXNA mainLayout;
	 

	CMenuScreen(MainActivity mGame)
	{
		this.mainGame = mGame;
		this.spriteBatch = mainGame.spriteBatch;
	}
	
	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Begin();
		mainLayout.drawAll(defaultSceneColor);
		spriteBatch.End();
		
	}

	@Override
	public void update(float time) {
		mainLayout.update(time);
		
	}
	
	@Override
	public void LoadContent(ContentManager Content) {
		
		mainLayout = new CLayoutObjXNA(mainGame);
		mainLayout.load("menuScreen.xml",0,0, 1.0f, 1.0f);
		
	}
}
