/*
 * Holds one queued draw command and replays it on the activity's GL10 context. A Begin entry only
 * sets the blend function, a Draw entry renders a textured quad, and a Font entry renders a string
 * one glyph at a time. For Draw and Font, draw pushes a matrix, applies position, scale, rotation,
 * origin and optional flips, then pops it. Static fields remember the last vertex and texcoord
 * pointers set across every Sprite, so repeated images skip redundant pointer calls.
 */
package com.prilanor.engine;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	
	public float x,y,angle,scaleX,scaleY,originX,originY;
	public Texture2D texture;
	public SpriteFont spriteFont;
	
	enum EType
	{
		None,
		Begin,
		Draw,
		Font
	}
	
	public EType type;
	String string;
	
	int spriteEffects;
	
	public Color color;
	public BlendState blend;
	
	public VBO vbo;
	public VBO tmpVbo;
	
	/**
	 * Shared by all sprites. drawString and drawChar null these because they install their own
	 * pointers, which makes the next drawImage set its pointers again.
	 */
	static Texture2D lasttexture = null;
	static VBO lastVBO = null;
	GameActivity gameActivity;
	
	public Sprite(GameActivity mGame)
	{
		
		spriteEffects = 0;
		gameActivity = mGame;
		color = new Color(0,0,0,0);
		tmpVbo = new VBO();
		tmpVbo.createQuad();
		
	}
	
	void drawChar(int num)
	{
		GL10 gl = gameActivity.glContext;
		
		// The row is the high nibble and the column the low nibble, so charindex equals the masked
		// byte. For 'A' (65), row 4 and column 1 give index 65. Masking with 127 also skips code
		// 160.
		int numb = num & 0xff;
		// skip spaces and glyphs above the visible area
		if ((numb & 127) == 32 || y <= -8) return;
		
		int row = (numb >> 4);
		int col = (numb & 15);
		
		int charindex = col + row * 16;
		lastVBO =null;
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, spriteFont.mTexBuffer[charindex]);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, vbo.mIndexBuffer);
	}
	
	public void drawString(String string)
	{
		GL10 gl = gameActivity.glContext;
		gameActivity.bindTexture(spriteFont.bitMaptexture.texture);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, spriteFont.mVertexBuffer);
		
		lasttexture =null;
		float bonusX = 0;
		float bonusY = 0;
		int i=0;
		int length = string.length();
		
		if (length >= 1)
        {
        	// Shifts left by half the unused width of the first glyph's rectSize cell so that
        	// glyph is centred.
        	bonusX = -(spriteFont.rectSize - spriteFont.charWidth[string.charAt(0) & 0xff]) / 2f;
            while ( i < length)
            {	
            	gl.glPushMatrix();
				gl.glTranslatef(bonusX, bonusY, 0f);
            	
                drawChar( string.charAt(i));
                // Each step adds half the current glyph's width and half the next one's, spacing
                // glyph centres by their average width.
                bonusX += spriteFont.charWidth[string.charAt(i) & 0xff]/2;

                i++;
                if (i == length)
                {
                	gl.glPopMatrix();
                	break;
                }
                bonusX += spriteFont.charWidth[string.charAt(i) & 0xff]/2;

                // On a newline, x restarts using the centring rule for the following character, y
                // moves down one font Height, and the newline itself is skipped.
                if (string.charAt(i) == '\n')
                {
                	if (i < length - 1)
                		bonusX = -(spriteFont.rectSize - spriteFont.charWidth[string.charAt(i + 1) & 0xff]) / 2f;
                	else
                		bonusX = 0;
                	
                    bonusY += spriteFont.Height;
                    if (string.charAt(i) == '\n')
                        i += 1;
                }
                gl.glPopMatrix();
            }
        }
	}
	
	
	public void drawImage()
	{
		GL10 gl = gameActivity.glContext;
		gameActivity.bindTexture(texture.texture);

        // The vertex and texcoord pointers are only re-issued when the texture or VBO differs from
        // the last one set.
        if (lasttexture != texture)
        	setVertexP(texture);
        if (lastVBO != vbo)
        	setTexCoordP(vbo);
        
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, vbo.mIndexBuffer);
	}
	
	void setVertexP(Texture2D texture)
	{
		GL10 gl = gameActivity.glContext;
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, texture.mVertexBuffer);
		lasttexture = texture;
	}
	
	void setTexCoordP(VBO vbo)
	{
		GL10 gl = gameActivity.glContext;
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vbo.mTexBuffer);
		lastVBO = vbo;
	}
	
	public void draw()
	{
		GL10 gl = gameActivity.glContext;
        if (type == EType.Begin )
        {	
        	// Additive uses ONE,ONE; any other state uses ONE, ONE_MINUS_SRC_ALPHA.
        	if (blend == BlendState.Additive)
        		gameActivity.glContext.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE);
            else
            	gameActivity.glContext.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else
        {
            gl.glPushMatrix();
            
            // Scaling and rotation happen about (x, y), and the origin shift then places the
            // sprite's origin point there.
            gl.glTranslatef(x, y, 0f);
            
            if (scaleX != 1f || scaleY != 1f)
    			gl.glScalef(scaleX, scaleY, 1f);
            if (angle != 0f)
    			gl.glRotatef(angle, 0f, 0f, 1f);
            if (originX != 0f || originY != 0f)
    			gl.glTranslatef(-originX, -originY, 0f);
            
            // spriteEffects: 2 = flip horizontally, 4 = flip vertically, 6 = both
            if (spriteEffects == 6)
            {
    			// A negative scale mirrors the quad; translating by the texture's hardware size
    			// moves it back over the same area.
    			gl.glScalef(-1f, -1f, 1f);
    			gl.glTranslatef(-texture.hardwareWidth, -texture.hardwareHeight, 0f);
            }
            
            else
            {
            	
            	if (spriteEffects == 2)
                {
        			gl.glScalef(-1f, 1f, 1f);
        			gl.glTranslatef(-texture.hardwareWidth, 0f, 0f);
                }
                
                if (spriteEffects == 4)
                {
        			gl.glScalef(1f, -1f, 1f);
        			gl.glTranslatef(0f,-texture.hardwareHeight, 0f);
                }
            }
            
            if (type == EType.Font)
            	drawString(string);
            else
            	drawImage();         

           gl.glPopMatrix();
        }
	}
	
}
