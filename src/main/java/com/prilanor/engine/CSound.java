package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.File;

/**
 * A short sound in the engine's soundPool, found where GameActivity.loadMusic looks: the SD card,
 * the expansion zip or the assets, as named, then with .mp3, then with .ogg.
 */
public class CSound {
	static final String[] extensions = { "", ".mp3", ".ogg" };
	
	GameActivity gameActivity;
	int soundID = 0;
	
	public CSound(GameActivity mGame, String name)
	{
		gameActivity = mGame;
		for (String extension : extensions)
		{
			try
			{
				if (GameActivity.onSDCard)
				{
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GameActivity.Direcory + name + extension);
					if (file.isFile())
					{
						soundID = gameActivity.soundPool.load(file.getAbsolutePath(), 1);
						return;
					}
				}
				else
				{
					AssetFileDescriptor afd;
					if (gameActivity.dataIsInZip)
						afd = gameActivity.expansionFile.getAssetFileDescriptor(name + extension);
					else
						afd = gameActivity.getAssets().openFd(name + extension);
					if (afd != null)
					{
						soundID = gameActivity.soundPool.load(afd, 1);
						afd.close();
						return;
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void play()
	{
		if (!gameActivity.noSound && gameActivity.soundPool != null)
			gameActivity.soundPool.play(soundID, 1, 1, 0, 0, 1);
	}
}
