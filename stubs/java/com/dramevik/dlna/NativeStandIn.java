package com.dramevik.dlna;

/**
 * Stand-in for the native DLNA library (libdramevik-dlna, a UPnP stack). The C stand-in in
 * stubs/native hands every JNI function of DramevikDLNAJniProxy over to the same-named static
 * method here. For now it is a network with no other devices on it.
 */
public class NativeStandIn {

	static boolean _enableLogPrint(boolean enable) {
		return enable;
	}

	static int _stopMediaRender() {
		return 0;
	}

	static int _startMediaRender(String friendName, String udn) {
		return 0;
	}

	static int _MediaRenderAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot) {
		return 0;
	}

	static boolean _responseGenaEvent(int cmd, byte[] action, byte[] msg) {
		return false;
	}

	static int _startDMC() {
		return 0;
	}

	static int _stopDMC() {
		return 0;
	}

	static String _DMCControlEvent(int cmd, String action, String value) {
		if (cmd == 266 || cmd == 268)
			return "[]";
		return "";
	}

	static int _startServer(String iconPath, String prefix, String udn, String url) {
		return 0;
	}

	static int _stopServer() {
		return 0;
	}

	static int _MediaServerAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot) {
		return 0;
	}

	static int _setHttpServerUrl(String url) {
		return 0;
	}
}
