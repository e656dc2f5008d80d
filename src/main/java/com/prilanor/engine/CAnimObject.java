package com.prilanor.engine;

import java.util.Vector;

/**
 * A looping animation whose frames are the textures name_0, name_1, ... loaded through the
 * ContentManager until one is missing. update advances fps frames a second once play is called;
 * loops -1 repeats forever, otherwise it stops on the last frame after that many runs.
 */
public class CAnimObject {
	GameActivity gameActivity;
	Vector<Texture2D> frames = new Vector<Texture2D>();
	float frameTime;
	float timer = 0.0f;
	int frame = 0;
	int loops;
	int loopsDone = 0;
	boolean isPlaying = false;
	
	public CAnimObject(GameActivity mGame)
	{
		gameActivity = mGame;
	}
	
	public void init(String name, int fps, int loops)
	{
		frameTime = 1.0f / fps;
		this.loops = loops;
		while (true)
		{
			Texture2D texture = gameActivity.Content.LoadManagedTexture2D(name + "_" + frames.size());
			if (texture == null)
				break;
			// A texture whose image was not found has no size.
			if (texture.Width == 0)
			{
				gameActivity.Content.deleteTexture(texture);
				break;
			}
			frames.add(texture);
		}
	}
	
	public void play()
	{
		isPlaying = true;
	}
	
	public void update(float time)
	{
		if (!isPlaying || frames.size() == 0)
			return;
		timer += time;
		while (timer >= frameTime)
		{
			timer -= frameTime;
			frame++;
			if (frame == frames.size())
			{
				loopsDone++;
				if (loops != -1 && loopsDone >= loops)
				{
					frame = frames.size() - 1;
					isPlaying = false;
					return;
				}
				frame = 0;
			}
		}
	}
	
	public Texture2D getTexture()
	{
		return frames.size() == 0 ? null : frames.get(frame);
	}
}
