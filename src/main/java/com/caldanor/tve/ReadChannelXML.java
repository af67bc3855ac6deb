/*
 * Turns channel XML, taken from a file path or from a string, into ChannelEntity objects. Each
 * channel element has its known attributes copied, and channels whose type attribute is not 1 are
 * dropped. writeFileSdcard removes control bytes from a string, writes it to a file and parses
 * that file back. readFileSdcard loads a file into the stream that getChannel parses.
 */
package com.caldanor.tve;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 读取Channel.xml文件
 * 
 */
public class ReadChannelXML {
	/**
	 * 解析频道数据，并返回包含所有频道实体的ArrayList
	 * 
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ChannelEntity> getChannel(String file,int type) throws Exception {
		ArrayList<ChannelEntity> channelList = null;
		ChannelEntity channel = null;
		boolean addChannal = true;//只增加类型为1的节目，即直播节目
		XmlPullParser pullParser = Xml.newPullParser();
		String nodeName=""; 
		// type picks the input and the element name: 0 reads the file at path file and matches
		// Channel, 1 parses file as XML text and matches lowercase channel, and 2 parses it as
		// text and matches Channel.
		if(type==0){
			pullParser.setInput(readFileSdcard(file), "UTF-8");
			nodeName="Channel";
		}else if(type==1){
			pullParser.setInput(new ByteArrayInputStream(file.getBytes()), "UTF-8");
			nodeName="channel";
		}else if(type==2){
			pullParser.setInput(new ByteArrayInputStream(file.getBytes()), "UTF-8");
			nodeName="Channel";
		}

		int event = pullParser.getEventType(); // 触发第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created at START_DOCUMENT, so a document with no matching elements
				// returns an empty list.
				channelList = new ArrayList<ChannelEntity>();
				break;
			case XmlPullParser.START_TAG:
				if (nodeName.equals(pullParser.getName())) { // <channel
																// id="TV-佛山卫视(普通)"
																// icon="TV-佛山卫视(普通).png"
																// ChannelType="1">
					addChannal=true;
					channel = new ChannelEntity();

					for (int i = 0; i < pullParser.getAttributeCount(); i++) {
						String attributeName = pullParser.getAttributeName(i);
						if ("isHD".equals(attributeName) ){ 
							channel.setChannelIsHD(pullParser.getAttributeValue(i));
						
						}else if ("isLock".equals(attributeName)) {
							channel.setChannelIsLock(pullParser
									.getAttributeValue(i));
						} else if ("isFavor".equals(attributeName)) {
							channel.setChannelIsFavor(pullParser
									.getAttributeValue(i));
						} else if ("isHide".equals(attributeName)) {
							channel.setChannelIsHide(pullParser
									.getAttributeValue(i));
						} else if ("tid".equals(attributeName)) {
							channel.setChannelTid(pullParser
									.getAttributeValue(i));
						} else if ("freq".equals(attributeName)) {
							channel.setChannelFreq(pullParser
									.getAttributeValue(i));
						} else if ("sid".equals(attributeName)) {
							channel.setChannelSid(pullParser
									.getAttributeValue(i));
						} else if ("tsid".equals(attributeName)) {
							channel.setChannelTsid(pullParser
									.getAttributeValue(i));
						} else if ("name".equals(attributeName)) {
							channel.setChannelName(pullParser
									.getAttributeValue(i));
						} else if ("id".equals(attributeName)) {
							channel.setChannelID(pullParser
									.getAttributeValue(i));
						}else if ("icon".equals(attributeName)) {
							channel.setChannelIcon(pullParser
									.getAttributeValue(i));
						}else if ("ChannelType".equals(attributeName)) {
							channel.setChannelChannelType(pullParser
									.getAttributeValue(i));
						}else if ("type".equals(attributeName)) {
							if (!pullParser.getAttributeValue(i).equalsIgnoreCase("1")) {
								addChannal = false;
							}
						}
					}

				}
				break;
			case XmlPullParser.END_TAG:
				// The entity is added at the matching end tag. The pull parser also reports
				// END_TAG for a self-closing element, so those elements are added too.
				if (nodeName.equals(pullParser.getName())) {
					if(addChannal== true){
					channelList.add(channel); // 将解析的频道加入到列表中
					}
					channel = null; // 释放资源
				}
				break;
			}
			event = pullParser.next();
		}
		return channelList;
	}
	/**
	 * 把一个String 型的数据写入Channel.xml文件
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<ChannelEntity> writeFileSdcard(String fileName,String message) throws Exception{   
		// Control bytes are removed before writing, and the file is then parsed back with type 0.
		// A write failure is only printed; the parse then reads whatever the file holds.
		String newMsg = trimUnUsableCharacters(message);
	    try{    	
	    	FileOutputStream fout = new FileOutputStream(fileName);  
	    	byte [] bytes = newMsg.getBytes();    	
	    	fout.write(bytes);    	
	        fout.close();   
	     }   
	    catch(Exception e){   
	     e.printStackTrace();   
	    }
	    return getChannel(fileName,0);
	}
	/**
	 * Replaces each byte from 0x00 to 0x1F and each 0x7F with '#', then removes every '#' from the
	 * decoded string, including any '#' already in the message. Bytes are signed, so UTF-8
	 * multibyte bytes are negative and never match, and each byte is visited once. Example: a,
	 * tab, b, #, c becomes a#b#c and then abc.
	 */
	private static String trimUnUsableCharacters(String message){
		byte[] md = message.getBytes();
		int loc = 0;
		while(md != null && loc<md.length){
			int buffer = (int)md[loc];
			// The 0x00-0x1F are undefined characters in decimal 00-31 and
			// 0x7F is Delete character in decimal 127.
			if(((buffer <= 31) && (buffer >=0)) || buffer == 127){
				md[loc] = 0x23;
				loc ++;
				continue;
			}
			//one byte character
			if((buffer & 0x80) == 0){
				loc ++;
				continue;
			}
			//two bytes character
			if((buffer & 0xE0) == 0xC0){
				loc ++;
				if((buffer & 0xC0) == 0x80){
					loc ++; continue;
				}else{
					loc --; loc++; continue;
				}
			}
			//three bytes character
			if((buffer & 0xF0) == 0xE0){
				loc ++;
				if((buffer & 0xC0) == 0x80){
					loc ++;
					if((buffer & 0xC0) == 0x80){
						loc ++; continue;
					}else{
						loc --;
					}
				}
				loc --; loc++; continue;
			}
			
			loc ++;
		}
		return new String(md).replace("#", "");
	}
	
	/**
	 * 读取Channel.xml文件
	 * 
	 * @return
	 */
	public static InputStream readFileSdcard(String fileName){
		// Decodes the file as UTF-8 and returns the text re-encoded in the platform default
		// charset. On any exception the error is printed and the text read so far is used, which
		// is empty if nothing was read.
		String res="";
		try {   
	        FileInputStream fin = new FileInputStream(fileName);   
	        int length = fin.available();   
	        byte [] buffer = new byte[length];   
	        fin.read(buffer);      
	        res = EncodingUtils.getString(buffer, "UTF-8");   
	        fin.close();       
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    }
	    return new ByteArrayInputStream(res.getBytes());  		
	} 
	
}
