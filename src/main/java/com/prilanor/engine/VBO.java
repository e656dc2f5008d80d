/*
 * Builds native-order direct buffers for one textured quad: six indices forming triangles 0,1,3
 * and 1,2,3, and four texture coordinate pairs in the corner order of Texture2D's vertices.
 * createQuad must run first, since setQuadWithTexCoords writes into the buffer that createQuad
 * allocates.
 */
package com.prilanor.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class VBO {
	IntBuffer indexVBO;
	IntBuffer texBuffer;
	int textureBufferIndex = 0;
	int indexBufferIndex;
	FloatBuffer mTexBuffer;
	ShortBuffer mIndexBuffer;
	int mNrOfVertices;

	public void setQuadWithTexCoords(float x, float y, float width,
			float height) {

		// Overwrites the four pairs from position 0 and then rewinds, e.g. x 0.25 with width 0.25
		// gives u from 0.25 to 0.5.
		mTexBuffer.put(x);
		mTexBuffer.put(y);

		mTexBuffer.put(x + width);
		mTexBuffer.put(y);

		mTexBuffer.put(x + width);
		mTexBuffer.put(y + height);

		mTexBuffer.put(x);
		mTexBuffer.put(y + height);
		mTexBuffer.position(0);

	}

	public void createQuad() {
		int i = 0;
		short[] mIndicesArray = new short[6];

		mIndicesArray[i++] = 0;
		mIndicesArray[i++] = 1;
		mIndicesArray[i++] = 3;
		mIndicesArray[i++] = 1;
		mIndicesArray[i++] = 2;
		mIndicesArray[i++] = 3;

		mNrOfVertices = 4;

		final float texCoords[] = { 0, 0, 1, 0, 1, 1, 0, 1 };

		ByteBuffer ibb = ByteBuffer.allocateDirect(mIndicesArray.length * 2); // size in byte
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		ByteBuffer vbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mTexBuffer = vbb.asFloatBuffer();

		mIndexBuffer.put(mIndicesArray);
		mTexBuffer.put(texCoords);

		mIndexBuffer.position(0);
		mTexBuffer.position(0);

	}

}
