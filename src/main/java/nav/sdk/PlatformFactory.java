package nav.sdk;

import android.os.Build;

/**
 * Creates the InputHandler that fits the platform: multi-touch gesture handling where the
 * platform has it, plain gestures below.
 */
public final class PlatformFactory {
	private PlatformFactory() {
	}

	public static InputHandler createPlatformImpl()
			throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		String name;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			name = "nav.sdk.GestureHandler2";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			name = "nav.sdk.GestureHandler";
		} else {
			name = "nav.sdk.GestureInputHandler";
		}
		return (InputHandler) Class.forName(name).newInstance();
	}
}
