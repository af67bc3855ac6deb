/*
 * Exposes the native renderer, media server and controller entry points as public static methods,
 * each forwarding to one private native method and returning its result. The start, event-response
 * and control methods first replace null strings with empty ones, and the two start methods prefix
 * the device name with a role tag. The icon, log and stop methods pass their arguments through
 * untouched.
 */
package com.dramevik.dlna;

import java.io.UnsupportedEncodingException;

/**
 * Static wrappers over the native dramevik-dlna library. The static block loads the library on
 * first use of the class, and a missing library fails there.
 */
public class DramevikDLNAJniProxy {
	
	static{
		System.loadLibrary("dramevik-dlna");
	}
	private native static boolean _enableLogPrint(boolean enable);
	private native static int _stopMediaRender();
	private native static int _startMediaRender(String friendName, String udn);
	private native static int _MediaRenderAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot);
	/**
	 * Takes its strings as byte arrays, which responseGenaEvent fills as UTF-8.
	 */
	private native static boolean _responseGenaEvent(int cmd, byte[] action, byte[] msg);

	private native static int _startDMC();
	private native static int _stopDMC();
	
	/**
	 * The only native call that returns a String, which dmcControlEvent hands back unchanged.
	 */
	private native static String _DMCControlEvent(int cmd, String action, String value );
	
	private native static int _startServer(String iconPath,String prefix, String udn,String Url);
	private native static int _stopServer();
	private native static int _MediaServerAddIcon(String mimetype, int width, int height, int depth, String prefix, String icon, String httproot);
	private native static int _setHttpServerUrl(String url);

	public static boolean enableLogPrint(boolean enable){
		boolean res = _enableLogPrint(enable);
		return res;
	}
	public static int startMediaRender(String param,String udn){
		if(param==null)
			param = "";
		if(udn==null)
			udn = "";
		// Null arguments become empty strings. The udn always gets the prefix: "abc" becomes
		// "caldanor-dmr-abc", and null becomes "caldanor-dmr-".
		udn = "caldanor-dmr-"+udn;
		int res = _startMediaRender(param, udn);
		return res;
	}
	//mimetype width height depth prefix icon httproot
	public static int mediaRenderAddIcon( String mimetype, int width, int height, int depth, String prefix, String icon, String httproot){
		int res = _MediaRenderAddIcon(  mimetype,  width,  height,  depth,  prefix,  icon,  httproot);
		return res;
	}
	public static int stopMediaRender(){
		int res = _stopMediaRender();
		return res;
	}
	public static boolean responseGenaEvent(int cmd, String action, String msg){
		if(action==null)
			action = "";
		if(msg==null)
			msg = "";
		// Stays false if encoding fails. UTF-8 is a charset every Java platform must support, so
		// the native result is what normally comes back.
		boolean res = false; 
		try {
			res = _responseGenaEvent(cmd, action.getBytes("utf-8"), msg.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static int startServer(String iconPath,String prefix, String udn,String url){
		
		if(iconPath==null)
			iconPath = "";
		if(prefix==null)
			prefix = "";
		if(udn==null)
			udn = "";
		if(url==null)
			url = "";
		// Same null handling as the renderer, but with the caldanor-dms- prefix.
		udn = "caldanor-dms-"+udn;
		int res = _startServer( iconPath, prefix,  udn, url);
		return res;
	}
	/**
	 * Same pass-through as mediaRenderAddIcon, for the server side.
	 */
	public static int mediaServerAddIcon( String mimetype, int width, int height, int depth, String prefix, String icon, String httproot){
		int res = _MediaServerAddIcon(  mimetype,  width,  height,  depth,  prefix,  icon,  httproot);
		return res;
	}
	public static int stopServer(){
		int res = _stopServer();
		return res;
	}
	
	public static int startDMC(){
		int res = _startDMC();
		return res;
	}
	
	public static int stopDMC(){
		int res = _stopDMC();
		return res;
	}
	
	/**
	 * A null action or value becomes an empty string; cmd passes unchanged.
	 */
	public static String dmcControlEvent(int cmd, String action , String value ){
		if(action==null) action = "";
		if(value==null) value = "";
		return _DMCControlEvent(cmd,action, value );
	}
	
}
