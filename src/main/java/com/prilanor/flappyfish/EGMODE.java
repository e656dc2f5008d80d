/*
 * Names the game modes, from GMODE_START through GMODE_END.
 */
package com.prilanor.flappyfish;

public enum EGMODE 
{
	GMODE_START,
	GMODE_GAME,
	GMODE_SHOP,
	GMODE_MENU,
	GMODE_GAMEOVER,
	GMODE_HOWTOPLAY,
	GMODE_SPLASHSCREEN,
	
	GMODE_END;
}
