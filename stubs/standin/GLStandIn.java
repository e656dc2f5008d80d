package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/*
 * Stand-in for the device's OpenGL ES renderer: a GL10 and GL11 that draws nothing.
 * glGenTextures hands out fresh names, glGetString answers a plain string and glGetError 0;
 * every other call does nothing and answers 0, false or null.
 */
public class GLStandIn implements InvocationHandler {
	int nextTexture = 1;

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, new GLStandIn());
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int[] textures = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				textures[(Integer) args[2] + i] = nextTexture++;
			return null;
		}
		if (name.equals("glGetString"))
			return "GL stand-in";
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == args[0];
		if (name.equals("toString"))
			return "GLStandIn";
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		return null;
	}
}
