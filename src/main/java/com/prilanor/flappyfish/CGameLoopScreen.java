/*
 * Runs the tap-to-swim game and its game-over menu on one screen, switching between them with
 * isDeath. LoadContent loads textures, sounds and the two fish animations and sets isDeath, so
 * play begins only when the Play button calls reset. While alive, update scrolls the layers,
 * spawns and moves Blocker pairs, moves the Player and its Bubbles, and tests the player's fixed-X
 * collider against each pair. A hit calls death, which fades in the menu overlay; its buttons
 * react to a finished tap.
 */
package com.prilanor.flappyfish;

import android.content.Intent;
import android.net.Uri;
import android.util.FloatMath;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CGameLoopScreen implements GameScreen{

	MainActivity mainGame;
	SpriteBatch spriteBatch;
	Texture2D buttonRadioActive,buttonRadioInactive,buttonFaceBook, buttonHighscore,buttonMoreGames,  buttonGPlus, bubbleTexture, lastScoreTexture,highscoreTexture;
	Texture2D logoTexture,grasTexture,buttonPlay,backGround, ground, paralax1, paralax2, upperBlock, lowerBlock;
	
	Vector2 bubbleOrigin = new Vector2(8,8);
	Rectangle buttonPlayRect = new Rectangle(88,94,130,50);
	Vector2 buttonPlayPos = new Vector2(88,94);
	Vector2 logoPos = new Vector2(37,40);
	Vector2 lastScorePos = new Vector2(83,230);
	Vector2 lastScoreTexturePos = new Vector2(50,237);
	
	Vector2 highscorePos = new Vector2(169,228);
	Vector2 highscoreTexturePos = new Vector2(129,232);
	 
	
	CAnimObject playerFlappyAnim;
	CAnimObject playerNeonAnim;
	
	Rectangle buttonHighscoreRect = new Rectangle(104,269,64,64);
	Vector2 buttonHighscorePos = new Vector2(104,269);
	 
	Rectangle buttonFaceBookRect = new Rectangle(49,269,32,32);
	Vector2 buttonFaceBookPos = new Vector2(49,269);
	
	Rectangle buttonMoreGamesRect = new Rectangle(158,269,32,32);
	Vector2 buttonMoreGamesPos = new Vector2(158,269);
	
	Rectangle buttonRadioFlappyRect = new Rectangle(64,170,48,48);
	Vector2 buttonRadioFlappyPos = new Vector2(64,170);
	
	Rectangle buttonRadioNeonRect = new Rectangle(127,170,48,48);
	Vector2 buttonRadioNeonPos = new Vector2(127,170);
	
	Vector2 menuFlappyPos = new Vector2(72,178);
	Vector2 menuNeonPos = new Vector2(135,178);
	
	Vector2 scorePos = new Vector2(40,40);
	int score = 0;
	
	Vector2 grasPos = new Vector2(320,180);
	float grasTimer = 0.0f;
	
	
	/**
	 * Bubbles and blockers flag themselves in these remove lists from their own update, and the
	 * lists are emptied after each for-each loop, because removing from a Vector while iterating
	 * it would throw ConcurrentModificationException.
	 */
	Vector<Bubble> bubbels = new Vector<Bubble>(); 
	Vector<Bubble> removeBubbels = new Vector<Bubble>();
	
	/**
	 * Both player colliders sit at the fixed X 88 and are 25 px wide; Player.update moves only
	 * their Y, centring them on player.pos.Y.
	 */
	Rectangle clipRectFlappy = new Rectangle(88,148,25,25);
	Rectangle clipRectNeon = new Rectangle(88,148,25,15);
	Player player = new Player();
	
	Vector<Blocker> blocker = new Vector<Blocker>();
	Vector<Blocker> removeBlocker = new Vector<Blocker>();
	
	float nextBlocker = 0.0f;
	
	/**
	 * Opacity of the game-over overlay; death sets it to 0 and update raises it by 2 per second,
	 * so menu taps are ignored for about 0.5 s.
	 */
	float GameOverAlpha = 1.0f;
	
	Vector2 tmpVector = new Vector2();
	
	Vector2 groundPos = new Vector2(0,304);
	Vector2 paralax1Pos = new Vector2(0,220);
	Vector2 paralax2Pos = new Vector2(0,270);
	
	/**
	 * Scroll distance since the last blocker spawn, kept within (-128, 0] by update.
	 */
	float xPos = 0.0f;
	Color tmpColor = new Color(Color.White);
	
	int playerIndex = 0;
	
	CSound tap,hit;
	/**
	 * Scroll speed in pixels per second; blockers move at 1x, ground and grass at 1.2x, and the
	 * two parallax layers at 0.7x and 0.9x.
	 */
	float XSpeed = 50.0f;
	
	CGameLoopScreen(MainActivity mGame)
	{
		this.mainGame = mGame;
		this.spriteBatch = mainGame.spriteBatch;
	}
	

	
	 
	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Begin();
		
		spriteBatch.Draw(backGround, Vector2.Zero, defaultSceneColor);
		spriteBatch.Draw(paralax1, paralax1Pos, defaultSceneColor);
		// Each repeating layer is drawn a second time 512 px to the right, matching the 512 wrap
		// in update, so the screen stays covered.
		tmpVector.X = paralax1Pos.X + 512;
		tmpVector.Y =  paralax1Pos.Y;		
		spriteBatch.Draw(paralax1,tmpVector, defaultSceneColor);
		spriteBatch.Draw(paralax2, paralax2Pos, defaultSceneColor);
		tmpVector.X = paralax2Pos.X + 512;
		tmpVector.Y =  paralax2Pos.Y;	
		spriteBatch.Draw(paralax2, tmpVector, defaultSceneColor);
		
		for(Blocker block : blocker)
		{
			spriteBatch.Draw(upperBlock, block.upperPos, defaultSceneColor);
			spriteBatch.Draw(lowerBlock, block.lowerPos, defaultSceneColor);
			
			 
		}
		if(!isDeath)
		{
			// The fish tilts by -0.1 rad while player.up is set (no touch) and by +0.1 rad while
			// touching.
			if(playerIndex == 0)
				spriteBatch.Draw(playerFlappyAnim.getTexture(), player.pos, null, defaultSceneColor, player.up ? -0.1f : 0.1f, player.origin, 1f, SpriteEffects.None, 0);
			else
				spriteBatch.Draw(playerNeonAnim.getTexture(), player.pos, null, defaultSceneColor, player.up ? -0.1f : 0.1f, player.origin, 1f, SpriteEffects.None, 0);
		
		 
		}
		for(Bubble bubble : bubbels)
			spriteBatch.Draw(bubbleTexture, bubble.pos, null, defaultSceneColor, 0.0f,bubbleOrigin , bubble.scale, SpriteEffects.None,0);			
		// Grass is skipped once it has scrolled past -300, where update waits to respawn it.
		if(grasPos.X > -300.0f)
		spriteBatch.Draw(grasTexture, grasPos, defaultSceneColor);
		spriteBatch.Draw(ground, groundPos, defaultSceneColor);
		tmpVector.X = groundPos.X + 512;
		tmpVector.Y = groundPos.Y;		
		spriteBatch.Draw(ground,tmpVector, defaultSceneColor);
		if(isDeath)
		{
			// tmpColor is the scene color with GameOverAlpha applied, so the whole overlay fades
			// in together.
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tmpColor, GameOverAlpha);
			
			spriteBatch.Draw(logoTexture, logoPos, tmpColor);
			spriteBatch.Draw(lastScoreTexture, lastScoreTexturePos, tmpColor);
			spriteBatch.DrawString(mainGame.font, Integer.toString(mainGame.lastScore), lastScorePos, tmpColor);
			
			spriteBatch.Draw(highscoreTexture, highscoreTexturePos, tmpColor);
			spriteBatch.DrawString(mainGame.font, Integer.toString(mainGame.highScore), highscorePos, tmpColor);
			

			spriteBatch.Draw(buttonPlay, buttonPlayPos, tmpColor);
			// The high-score button appears only when a games client exists, the same condition
			// its tap handler checks.
			if(mainGame.mGamesClient != null)
			    spriteBatch.Draw(buttonHighscore, buttonHighscorePos, tmpColor);
			spriteBatch.Draw(buttonFaceBook, buttonFaceBookPos, tmpColor);
			spriteBatch.Draw(buttonMoreGames, buttonMoreGamesPos, tmpColor);
			if(playerIndex == 0)
			{
				spriteBatch.Draw(buttonRadioActive, buttonRadioFlappyPos, tmpColor);
				spriteBatch.Draw(buttonRadioInactive, buttonRadioNeonPos, tmpColor);
			}
			else
			{
				spriteBatch.Draw(buttonRadioInactive, buttonRadioFlappyPos, tmpColor);
				spriteBatch.Draw(buttonRadioActive, buttonRadioNeonPos, tmpColor);
			}
			
			spriteBatch.Draw(playerFlappyAnim.getTexture(), menuFlappyPos, tmpColor);
			spriteBatch.Draw(playerNeonAnim.getTexture(), menuNeonPos, tmpColor);
			
		}
		else
		{
			spriteBatch.DrawString(mainGame.font, Integer.toString(score), scorePos, defaultSceneColor);
			
		}
		
		spriteBatch.End();
		
	}
	 
	 
	boolean isDeath = false;
	/**
	 * Ends the run: stores the high score through the main activity, restarts the overlay fade
	 * from transparent and plays the hit sound. update returns right after calling it and then
	 * stays in the menu branch, so it runs once per run.
	 */
	void death()
	{
		isDeath = true;		
		mainGame.saveHighscore();
		GameOverAlpha = 0.0f;
		hit.play();
	}
	@Override
	public void update(float time) 	{
		
		
		// Both animations advance every frame because the menu shows both fish previews, whichever
		// one is selected.
		playerFlappyAnim.update(time);
		playerNeonAnim.update(time);
		
		
		if(!isDeath)
		{
			// Speed grows by 0.5 px/s each second until it reaches 200; from the start value of 50
			// this takes about 300 s.
			if(XSpeed < 200.0f)
				XSpeed += 0.5f*time;
			player.update(time);
			
		
			xPos-=XSpeed*time;
			// One blocker pair spawns per 128 px of scrolling. The overshoot is kept: if xPos
			// reaches -130 it becomes -2 and the pair spawns at 348, where a pair spawned at
			// exactly -128 would be by now, so pairs stay 128 px apart.
			if(xPos <= -128.0f)
			{
				xPos +=128.0f;
				Blocker block = new Blocker(350+xPos);
				blocker.add(block);
			}		
			
			grasTimer-=time;
			// Grass respawns at X 400 only once its random delay has run out and it has left the
			// screen past -300; randomGras then picks the next delay.
			if(grasTimer <= 0 && grasPos.X < -300.0f)
			{
				grasPos.X = 400.0f;
				randomGras();
				
			}
			
			grasPos.X -=XSpeed*time*1.2f;
			groundPos.X -=XSpeed*time*1.2f;
			if(groundPos.X < -512) 
				groundPos.X +=512;
				
			paralax1Pos.X -=XSpeed*time*0.7f;
			if(paralax1Pos.X < -512)
				paralax1Pos.X +=512;		
			
			paralax2Pos.X -=XSpeed*time*0.9f;
			if(paralax2Pos.X < -512)
				paralax2Pos.X +=512;
			
			
			for(Bubble bubble : bubbels)
				bubble.update(time);
			
			// Bubbles flagged during the loop above are removed only after it ends.
			for(Bubble bubble : removeBubbels)
				bubbels.remove(bubble);
		
			removeBubbels.clear();
			for(Blocker block : blocker)
			{
				block.update(time);
				
				// Collision uses the collider of the selected fish; any hit ends the run and
				// returns at once, skipping the rest of this frame's update.
				if(playerIndex == 0)
				{
					if(block.lowerClipRect.Intersects(clipRectFlappy))
					{
						death();
						return;
					}
					
					if(block.upperClipRect.Intersects(clipRectFlappy))
					{
						death();
						return;
					}	
				}
				else
				{
					if(block.lowerClipRect.Intersects(clipRectNeon))
					{
						death();
						return;
					}
					
					if(block.upperClipRect.Intersects(clipRectNeon))
					{
						death();
						return;
					}	
				}

				// A pair scores once, when its left edge passes 88, the left edge of the player's
				// collider; isCount prevents a second count.
				if(!block.isCount && block.lowerPos.X < 88.0f)
				{
					block.isCount = true;
					score++;
				}
				
			}
			
			for(Blocker block : removeBlocker)
				blocker.remove(block);
			removeBlocker.clear();
		}
		else
		{
			// After death the overlay fades in first, and taps are handled only once it is fully
			// opaque.
			if(GameOverAlpha < 1.0f)
				GameOverAlpha += 2.0f*time;
			else if(!mainGame.currentToucheState.AnyTouch() && mainGame.previouseToucheState.AnyTouch())
			{
				
				// A tap counts on release, when the current frame has no touch but the previous
				// one had, so its position comes from the previous state. Buttons are tested in
				// this order and the first hit wins, which matters where the high-score rect (X
				// 104 to 168) overlaps the more-games rect (X 158 to 190).
				if(buttonPlayRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					reset();
				}
				else if(buttonRadioFlappyRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					playerIndex = 0;
					tap.play();
				}
				else if(buttonRadioNeonRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					playerIndex = 1;
					tap.play();
				}
				else if(buttonMoreGamesRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					
					 // Any exception while opening the link, such as no app handling the view
					 // intent, is ignored so the menu keeps running.
					 try{
						 Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.MoreGamesLink));
						 mainGame.startActivity(viewIntent);
						 
					  }catch(Exception e) { }
				}
				else if(buttonFaceBookRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					 try{
						 Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio-page.example/"));
						 mainGame.startActivity(viewIntent);
						 
					  }catch(Exception e) { }
				}
				else if(buttonHighscoreRect.Intersects(mainGame.previouseToucheState.Position(0)))
				{
					// Without a games client the button does nothing; otherwise the first tap
					// signs in and later taps show the high scores.
					if(mainGame.mGamesClient != null)
					{
						 if(!mainGame.signedIn)
					            mainGame.signIn();
						 else
						 {
						     mainGame.showHigscore();
						 }
					}
				}
			}
		}
		
		
		
	}
	
	/**
	 * Starts a new run from the menu: clears blockers and bubbles, returns the player and scroll
	 * layers to their start, resets speed, score and spawn distance, and picks a new grass delay.
	 * The grass position is left where it was.
	 */
	void reset()
	{
		
		blocker.clear();
		bubbels.clear();
		
		player.reset();
		
		groundPos.X = 0.0f;
		paralax1Pos.X = 0.0f;
		paralax2Pos.X = 0.0f;		
		
		XSpeed = 50.0f;
		
		xPos = 0.0f;
		
		isDeath = false;
		score = 0;
		
		randomGras();
	}
	void randomGras()
	{
		// The delay in seconds is 1 plus randomNext(10000)/1000, so a draw of 5000 gives 6 s.
		grasTimer =1.0f +  mainGame.randomNext(10000)/1000.0f;
	}
	
	@Override
	public void LoadContent(ContentManager Content)
	{
		buttonRadioActive = Content.LoadTexture2D("gfx/radioActive");
		buttonRadioInactive = Content.LoadTexture2D("gfx/radioInactive");
		
		buttonFaceBook = Content.LoadTexture2D("gfx/buttonFacebook");
		buttonHighscore = Content.LoadTexture2D("gfx/buttonHighscore");
		buttonMoreGames = Content.LoadTexture2D("gfx/buttonMore");
		buttonGPlus = Content.LoadTexture2D("gfx/buttonGPlus");
		
		bubbleTexture = Content.LoadTexture2D("gfx/bubble");
		lastScoreTexture = Content.LoadTexture2D("gfx/iconLastScore");
		highscoreTexture = Content.LoadTexture2D("gfx/iconHighscore");
		
		logoTexture = Content.LoadTexture2D("gfx/logo");
		
		grasTexture= Content.LoadTexture2D("gfx/grass");
		buttonPlay = Content.LoadTexture2D("gfx/buttonPlay");
		
		backGround = Content.LoadTexture2D("gfx/background");
		ground = Content.LoadTexture2D("gfx/ground");
		paralax1 = Content.LoadTexture2D("gfx/para1");
		paralax2 = Content.LoadTexture2D("gfx/para2");
		
		upperBlock = Content.LoadTexture2D("gfx/upperBlock");
		lowerBlock = Content.LoadTexture2D("gfx/lowerBlock");
		
		playerFlappyAnim = new CAnimObject(mainGame);
		playerFlappyAnim.init("gfx/player", 15, -1);
		playerFlappyAnim.play();
		
		playerNeonAnim = new CAnimObject(mainGame);
		playerNeonAnim.init("gfx/player2", 15, -1);
		playerNeonAnim.play();
		
		// The screen opens in the game-over state, so the menu is shown before the first run.
		isDeath = true;
		tap = new CSound(mainGame,"snd/tap");
		hit = new CSound(mainGame,"snd/hit");
		
		randomGras();
	}
	
	/**
	 * An upper and a lower block at one X, leaving an 80 px gap centred on a random height.
	 */
	class Blocker
	{
		Rectangle upperClipRect = new Rectangle(0,0,32,256);
		Vector2 upperPos = new Vector2();
		
		Rectangle lowerClipRect = new Rectangle(0,0,32,256);
		Vector2 lowerPos = new Vector2();
		
		boolean isCount = false;
		
		public Blocker(float xpos)
		{			
			upperPos.X = xpos;
			lowerPos.X = xpos;
			
			// With mid 160, the upper rect's Y is -256 + 120 = -136, so it ends at 120, and the
			// lower rect's Y is 320 - 120 = 200, leaving a gap from 120 to 200. For any mid the
			// gap runs from mid-40 to mid+40.
			int mid = CGameLoopScreen.this.mainGame.randomNext(100, 220);
			
			upperClipRect.Y = -256;
			upperClipRect.Y+= mid - 40;
						
			lowerClipRect.Y = 320;
			lowerClipRect.Y-= 320 - mid - 40;
			lowerPos.Y =  lowerClipRect.Y;
			upperPos.Y = upperClipRect.Y;
		}
		
		/**
		 * Moves the pair left at XSpeed, keeps lowerPos level with upperPos, and copies the
		 * truncated X into both colliders; past -260 the pair flags itself for removal.
		 */
		public void update(float time)
		{
			upperPos.X-=XSpeed*time;
			lowerPos.X=upperPos.X;
			
			upperClipRect.X = (int)upperPos.X;
			lowerClipRect.X = (int)lowerPos.X;
			
			if(upperPos.X < -260.0f)
				removeBlocker.add(this);
		}
	}
	
	/**
	 * Rising bubble spawned at the fish's position when a touch begins, swaying sideways along a
	 * sine.
	 */
	class Bubble
	{
		Vector2 pos;
		float startX;
		float angle;
		float scale;
		float speed;
		
		Bubble(Vector2 posit)
		{
			// The position is copied, so later player movement does not drag the bubble with it.
			pos = new Vector2(posit.X,posit.Y);			
			startX = pos.X;
			angle = MathHelper.toRadians(CGameLoopScreen.this.mainGame.randomNext(360));
			
			// Scale is 0.5 plus randomNext(500)/1000, and rise speed is scale*50, so larger
			// bubbles rise faster; a scale of 0.8 rises at 40 px/s.
			scale = 0.5f + CGameLoopScreen.this.mainGame.randomNext(500)/1000.0f;
			speed = scale*50.0f;
		}
		void update(float time)
		{
			angle +=time;
			pos.Y -=speed*time;
			
			// Sway is ±10 px around the start X, with the phase advancing 1 rad per second from a
			// random start angle.
			pos.X = startX + 10.0f*FloatMath.sin(angle);
			
			if(pos.Y < -64.0f)
				removeBubbels.add(this);
		}
	}
	
	/**
	 * The fish's position and tilt; X stays at 100 and only Y changes.
	 */
	class Player
	{
		
		Vector2 pos = new Vector2(100,160);
		Vector2 origin = new Vector2(16,16);
		
		boolean up = true;
		
		void reset()
		{
			
			pos.X = 100;
			pos.Y = 160;
			
			clipRectFlappy.X = 88;
			clipRectFlappy.Y = 148;
			
			// Collider X is pos.X minus half the box width, 100-12 for both 25 px wide boxes.
			clipRectNeon.X = 88;
			clipRectNeon.Y = 148;
			
		}
		
		void update(float time)
		{
			// The clamp to 50..288 runs before this frame's move, so pos.Y can pass a limit by one
			// step until the next update.
			if(pos.Y > 288.0f)
				pos.Y = 288.0f;			

			if(pos.Y < 50.0f)
			{
				pos.Y = 50.0f;
				
			}
			// A held touch increases Y at 150 px/s (170 for the second fish), and no touch
			// decreases it at 100 (120). A new touch also plays the tap sound and spawns a bubble.
			if(mainGame.currentToucheState.AnyTouch())
			{
				// new bubbel
				if(!mainGame.previouseToucheState.AnyTouch())
				{
					tap.play();
					Bubble newbubbel = new Bubble(pos);
				    bubbels.add(newbubbel);
				}
				if(playerIndex == 0)
					pos.Y +=150.0f*time;
				else
					pos.Y +=170.0f*time;
				up = false;
			}
			else
			{
				if(playerIndex == 0)
					pos.Y -=100.0f*time;
				else
					pos.Y -=120.0f*time;
				up = true;
			}
			
			// Colliders follow pos.Y minus half their heights, 25/2 and 15/2, truncated to int.
			clipRectFlappy.Y = (int)(pos.Y - 12.5f);
			clipRectNeon.Y = (int)(pos.Y - 7.5f);	 
			
		}
	}
}
