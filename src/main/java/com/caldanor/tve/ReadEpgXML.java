/*
 * Turns EPG XML, from a file or a string, into one EpgEntity per epg element, with start times
 * normalized to two-digit hours and minutes. writeFileSdcard saves a string and parses the file
 * back. epgFileName builds a file name from the tsid, sid and date attributes.
 */
package com.caldanor.tve;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class ReadEpgXML {
	/**
	 * 解析Epg.xml文件，并返回包含所有Epg实体的ArrayList
	 * 
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<EpgEntity> getEpgs(String file,int type) throws Exception {
		ArrayList<EpgEntity> epgList = null;
		EpgEntity epg = null;
		XmlPullParser pullParser = Xml.newPullParser();
		// Type 0 reads the file at path file, and type 1 parses file itself as XML text.
		if(type==0){
			pullParser.setInput(readFileSdcard(file), "UTF-8");
		}else if(type==1){
			pullParser.setInput(new ByteArrayInputStream(file.getBytes()), "UTF-8");
		}

		int event = pullParser.getEventType(); // 触发第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				epgList = new ArrayList<EpgEntity>();
				break;
			case XmlPullParser.START_TAG:
				if ("epg".equals(pullParser.getName())) {
					epg = new EpgEntity();

					for (int i = 0; i < pullParser.getAttributeCount(); i++) {
						String attributeName = pullParser.getAttributeName(i);
						// Every epg element is kept. starttime must contain an hour and minutes
						// separated by a colon, or standardTime throws and the whole parse fails.
						if ("starttime".equals(attributeName)) {
							String time = pullParser.getAttributeValue(i);
							epg.setStartTime(standardTime(time));
						
						}else if ("duration".equals(attributeName)) {
							epg.setDuration(pullParser
									.getAttributeValue(i));
						} else if ("program".equals(attributeName)) {
							epg.setProgram(pullParser.getAttributeValue(i));
						} 
					}

				}
				break;
			case XmlPullParser.END_TAG:
				if ("epg".equals(pullParser.getName())) {
					epgList.add(epg); // 将解析的节目加入到列表中
					epg = null; // 释放资源
				}
				break;
			}
			event = pullParser.next();
		}
		return epgList;
	}
	/**
	 * 把一个String 型的数据写入Epg.xml文件
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<EpgEntity> writeFileSdcard(String fileName,String message) throws Exception{   
	    try{        
	     FileOutputStream fout = new FileOutputStream(fileName);   
	     // No control-byte cleanup is done here, unlike the channel writer.
	     byte [] bytes = message.getBytes();        
	     fout.write(bytes);        
	        fout.close();   
	     }   
	    catch(Exception e){   
	     e.printStackTrace();   
	    }
	    return getEpgs(fileName,0);
	}
	/**
	 * 读取Epg.xml文件
	 * 
	 * @return
	 */
	public static InputStream readFileSdcard(String fileName){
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
	/**
	 * 生成Epg.xml文件名
	 * @param epgData
	 * @return
	 */
	public static String  epgFileName(String epgData){
		// sid comes from the third split part because tsid=" also contains sid=". Example:
		// tsid="5" sid="7" date="X" splits on sid=" into a part ending in t, then 5", then 7"...,
		// which gives 7 and the name 5_7_X. A missing attribute throws
		// ArrayIndexOutOfBoundsException.
		String tsid=epgData.split("tsid=\"")[1].split("\"")[0];
		String sid=epgData.split("sid=\"")[2].split("\"")[0];
		String date=epgData.split("date=\"")[1].split("\"")[0];
		String name=tsid+"_"+sid+"_"+date;
		// A name that File.getName would shorten, such as one containing a path separator, is
		// rejected.
		if (!name.equals(new File(name).getName())) {
			throw new IllegalArgumentException("Invalid EPG file name: " + name);
		}
		return name;
	}
	/**
	 * 处理开始时间或结束时间，变成类似08:30,22:00这样的
	 * @param time
	 * @return
	 */
	public static String standardTime(String time){
		// Pads a single-digit hour or minute with a zero and ignores anything after the minutes,
		// so 8:5 gives 08:05 and 8:30:00 gives 08:30. A non-numeric part throws
		// NumberFormatException.
		String hour=time.split(":")[0];
		String minus=time.split(":")[1];
		if (Integer.parseInt(hour)<10&&hour.length() == 1){
			hour="0"+hour;
		}
		if (Integer.parseInt(minus)<10&&minus.length() == 1){
			minus="0"+minus;
		}
		return hour+":"+minus;
	}
	
}
