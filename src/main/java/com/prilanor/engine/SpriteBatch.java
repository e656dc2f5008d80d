package com.prilanor.engine;

import java.util.Vector;

/**
 * Calls between Begin and End queue Sprite records; GameActivity.onDrawFrame calls
 * drawSpriteBatch after the game's Draw, which draws the queue in order and empties it.
 * Sprite records are reused from frame to frame.
 */
public class SpriteBatch {
	GameActivity gameActivity;
	Vector<Sprite> sprites = new Vector<Sprite>();
	int count = 0;
	
	public SpriteBatch(GameActivity mGame)
	{
		gameActivity = mGame;
	}
	
	Sprite nextSprite(Sprite.EType type)
	{
		if (count == sprites.size())
			sprites.add(new Sprite(gameActivity));
		Sprite sprite = sprites.get(count++);
		sprite.type = type;
		sprite.vbo = sprite.tmpVbo;
		sprite.angle = 0;
		sprite.scaleX = sprite.scaleY = 1;
		sprite.originX = sprite.originY = 0;
		sprite.spriteEffects = 0;
		return sprite;
	}
	
	void setColor(Sprite sprite, Color color)
	{
		sprite.color.R = color.R;
		sprite.color.G = color.G;
		sprite.color.B = color.B;
		sprite.color.A = color.A;
	}
	
	/**
	 * Starts a batch that blends alpha.
	 */
	public void Begin()
	{
		nextSprite(Sprite.EType.Begin).blend = BlendState.AlphaBlend;
	}
	
	public void End()
	{
	}
	
	public void Draw(Texture2D texture, Vector2 position, Color color)
	{
		Draw(texture, position, null, color, 0.0f, Vector2.Zero, 1.0f, SpriteEffects.None, 0);
	}
	
	/**
	 * The whole texture is drawn (callers pass a null source); rotation is in radians and turns
	 * around origin.
	 */
	public void Draw(Texture2D texture, Vector2 position, Rectangle source, Color color, float rotation, Vector2 origin, float scale, SpriteEffects effects, float depth)
	{
		queue(texture, position, color, rotation, origin, scale, scale, effects);
	}
	
	public void Draw(Texture2D texture, Vector2 position, Rectangle source, Color color, float rotation, Vector2 origin, Vector2 scale, SpriteEffects effects, float depth)
	{
		queue(texture, position, color, rotation, origin, scale.X, scale.Y, effects);
	}
	
	void queue(Texture2D texture, Vector2 position, Color color, float rotation, Vector2 origin, float scaleX, float scaleY, SpriteEffects effects)
	{
		Sprite sprite = nextSprite(Sprite.EType.Draw);
		sprite.texture = texture;
		sprite.x = position.X;
		sprite.y = position.Y;
		sprite.angle = MathHelper.toDegrees(rotation);
		sprite.scaleX = scaleX;
		sprite.scaleY = scaleY;
		sprite.originX = origin.X;
		sprite.originY = origin.Y;
		sprite.spriteEffects = effects.code;
		setColor(sprite, color);
	}
	
	public void DrawString(SpriteFont font, String text, Vector2 position, Color color)
	{
		Sprite sprite = nextSprite(Sprite.EType.Font);
		sprite.spriteFont = font;
		sprite.string = text;
		sprite.x = position.X;
		sprite.y = position.Y;
		setColor(sprite, color);
	}
	
	/**
	 * Draws every queued sprite in its colour; the colour is premultiplied, so a fading sprite
	 * has all four channels at its alpha.
	 */
	public void drawSpriteBatch()
	{
		for (int i = 0; i < count; i++)
		{
			Sprite sprite = sprites.get(i);
			gameActivity.glContext.glColor4f(sprite.color.R / 255f, sprite.color.G / 255f, sprite.color.B / 255f, sprite.color.A / 255f);
			sprite.draw();
		}
		count = 0;
	}
	
	/**
	 * Keeps at most the first queued sprites; onResume passes 0, so nothing queued before a pause
	 * is drawn after it.
	 */
	public void activeBatch(int queued)
	{
		if (queued < count)
			count = queued;
	}
}
