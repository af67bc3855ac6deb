/*
 * Turns server responses and set-top-box data into nested HashMap and ArrayList structures,
 * parsing XML with SAX and JSON with org.json. Each XML entry method builds a reader with external
 * entities turned off, attaches a private handler that fills its fields as start and end tag
 * events arrive, and returns the handler's result once parse returns. JSON entry methods first
 * drain the stream with readStream, which closes it, then walk the objects by key; most read
 * failures are printed and the affected field skipped, though some propagate. Several methods emit
 * the same date, channel and epg map keys, so results from different sources can be handled alike.
 * One instance is shared through getInstance, while every XML call makes its own handler, so
 * parses share no state.
 */
package com.caldanor.watchtv.util;

import com.caldanor.tve.EpgEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ParseDataFunctionUtility {
	/**
	 * Lazily created shared instance. It is volatile so that a thread seeing it non-null after the
	 * unlocked check also sees a fully constructed object.
	 */
	private static volatile ParseDataFunctionUtility parseDataFunction = null;
	/**
	 * get the class instance object
	 * @return
	 */
	public static ParseDataFunctionUtility getInstance(){
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check, made under the lock, stops two threads that both saw null from each
		// creating one.
		if(parseDataFunction == null){
			synchronized(ParseDataFunctionUtility.class){
				if(parseDataFunction == null){
					parseDataFunction = new ParseDataFunctionUtility();
				}
			}
		}
		return parseDataFunction;
	}
	
	/**
	 * keep the reader from resolving external entities in received XML
	 * @param xmlReader
	 */
	private static void disableExternalEntities(XMLReader xmlReader){
		// Each feature is set in its own try, so a reader that rejects the first one with a
		// SAXException such as SAXNotRecognizedException still gets the second. Failures are only
		// printed, and parsing goes ahead with the reader's defaults for that feature.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * create a parse XML data of location list method
	 * @param stream
	 * @return 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ArrayList<HashMap<String,Object>> getLocationList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// A new factory, parser and handler are made on every call, so concurrent calls share
		// nothing. Parse errors and stream failures propagate to the caller as the declared
		// exceptions.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        LocationParserHandler helperHandler = new LocationParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        // parse is synchronous, so when it returns the handler has already seen every event and
        // its list is complete.
        xmlReader.parse(is);
		// startDocument runs before any element event, so the list exists by the time it is
		// returned here.
		return helperHandler.getList();
	}
	/**
	 * create an object of parse XML data into location list method
	 *
	 */
	private class LocationParserHandler extends DefaultHandler{
		/**
		 * These fields build a three-level tree. Each province map holds its cities under
		 * "content", and each city map holds its counties under "content". Each field holds the
		 * element currently open at its level, so the tree is assembled from tag order alone.
		 * Example: <province id="1"><city id="2"><county id="3"/></city></province> yields one
		 * province map {id=1, content=[{id=2, content=[{id=3}]}]}, plus name entries.
		 */
		ArrayList<HashMap<String,Object>> list;
		HashMap<String,Object> provinceHashMap;
		ArrayList<HashMap<String,Object>> cityList;
		HashMap<String,Object> cityHashMap;
		ArrayList<HashMap<String,Object>> countyList;
		HashMap<String,Object> countyHashMap;
		
		public ArrayList<HashMap<String,Object>> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// The list is recreated per document, so the result reflects only the document just
			// parsed.
			list=new ArrayList<HashMap<String,Object>>();
		}
		
		/**
		 * The document, prefix-mapping and characters overrides only delegate to DefaultHandler,
		 * whose versions do nothing.
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Element names match case-insensitively. A province or city start tag creates the
			// child list that its nested elements append to, so counties must sit inside a city
			// and cities inside a province. A missing id or name attribute is stored as null,
			// because Attributes.getValue returns null for an absent attribute.
			if(localName.equalsIgnoreCase("province")){
				provinceHashMap=new HashMap<String, Object>();
				provinceHashMap.put("id", attributes.getValue("id"));
				provinceHashMap.put("name", attributes.getValue("name"));
				cityList=new ArrayList<HashMap<String,Object>>();
			}else if(localName.equalsIgnoreCase("city")){
				cityHashMap=new HashMap<String, Object>();
				cityHashMap.put("id", attributes.getValue("id"));
				cityHashMap.put("name", attributes.getValue("name"));
				countyList=new ArrayList<HashMap<String,Object>>();
			}else if(localName.equalsIgnoreCase("county")){
				countyHashMap=new HashMap<String, Object>();
				countyHashMap.put("id", attributes.getValue("id"));
				countyHashMap.put("name", attributes.getValue("name"));
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A map is filed into its parent's list at its own end tag. By then every nested child
			// has already been appended to its content list.
			if(localName.equalsIgnoreCase("province")){
				provinceHashMap.put("content", cityList);
				list.add(provinceHashMap);
			}else if(localName.equalsIgnoreCase("city")){
				cityHashMap.put("content", countyList);
				cityList.add(cityHashMap);
			}else if(localName.equalsIgnoreCase("county")){
				countyList.add(countyHashMap);
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text content is ignored, because every value comes from attributes.
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
		
	}
	
	/**
	 * create a parse XML data of channel list method
	 * @param stream
	 * @return 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ArrayList<HashMap<String,Object>> getChannelList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// This uses the same reader setup as getLocationList. Only the handler differs, and it
		// produces a flat list of channel maps.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        ChannelListParserHandler helperHandler = new ChannelListParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        xmlReader.parse(is);
		return helperHandler.getList();
	}
	/**
	 * create an object of parse XML data into channel list method
	 *
	 */
	private class ChannelListParserHandler extends DefaultHandler{
		/**
		 * Collects one map per channel element, in document order. The element's position in the
		 * document is not tracked.
		 */
		ArrayList<HashMap<String,Object>> list;
		HashMap<String,Object> channelHashMap;
		
		public ArrayList<HashMap<String,Object>> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<HashMap<String,Object>>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Copies a fixed set of attributes verbatim as strings, including the tsid, sid, freq
			// and tid values and the isHide, isFavor, isLock and isHD flags. None of them is
			// converted or validated, and absent ones become null values.
			if(localName.equalsIgnoreCase("channel")){
				channelHashMap=new HashMap<String, Object>();
				channelHashMap.put("id", attributes.getValue("id"));
				channelHashMap.put("name", attributes.getValue("name"));
				
				channelHashMap.put("tsid", attributes.getValue("tsid"));
				channelHashMap.put("sid", attributes.getValue("sid"));
				channelHashMap.put("freq", attributes.getValue("freq"));
				channelHashMap.put("tid", attributes.getValue("tid"));
				
				channelHashMap.put("isHide", attributes.getValue("isHide"));
				channelHashMap.put("isFavor", attributes.getValue("isFavor"));
				channelHashMap.put("isLock", attributes.getValue("isLock"));
				channelHashMap.put("isHD", attributes.getValue("isHD"));
				
				channelHashMap.put("icon", attributes.getValue("icon"));
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("channel")){
				// Each closed channel element adds one map, so the list length equals the number
				// of channel elements.
				list.add(channelHashMap);
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	
	/**
	 * create a parse XML data of epg list method
	 * @param stream
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ArrayList<HashMap<String,Object>> getEpgList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// The result is a list of date maps. Each date map has a "content" list of channel maps,
		// and each channel map has a "content" list of epg maps.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        EpgListParserHandler helperHandler = new EpgListParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        xmlReader.parse(is);
		return helperHandler.getList();
	}
	
	/**
	 * create an object of parse XML data into epg list method
	 *
	 */
	private class EpgListParserHandler extends DefaultHandler{
		/**
		 * These fields build a three-level date, channel and epg tree, assembled the same way as
		 * the location tree. dateStr and channnelName keep attributes of the open date and channel
		 * so that each epg map can carry them too.
		 */
		ArrayList<HashMap<String,Object>> list;
		HashMap<String,Object> dateHashMap;
		ArrayList<HashMap<String,Object>> channelList;
		HashMap<String,Object> channelHashMap;
		ArrayList<HashMap<String,Object>> epgList;
		HashMap<String,Object> epgHashMap;
		String dateStr;
		String channnelName;
		
		public ArrayList<HashMap<String,Object>> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<HashMap<String,Object>>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equalsIgnoreCase("date")){
				dateHashMap=new HashMap<String, Object>();
				dateHashMap.put("date", attributes.getValue("date"));
				channelList=new ArrayList<HashMap<String,Object>>();
				// dateStr is set once per date start tag and read by every epg inside that date.
				// An epg seen before any date gets null.
				dateStr = attributes.getValue("date");
			}else if(localName.equalsIgnoreCase("channel")){
				channelHashMap=new HashMap<String, Object>();
				// A fresh epg list for each channel keeps one channel's programmes out of the next
				// channel's list.
				epgList = new ArrayList<HashMap<String,Object>>();
				channelHashMap.put("id", attributes.getValue("id"));
				channelHashMap.put("name", attributes.getValue("name"));
				
				channelHashMap.put("tsid", attributes.getValue("tsid"));
				channelHashMap.put("sid", attributes.getValue("sid"));
				channelHashMap.put("freq", attributes.getValue("freq"));
				channelHashMap.put("tid", attributes.getValue("tid"));
				
				channelHashMap.put("isHide", attributes.getValue("isHide"));
				channelHashMap.put("isFavor", attributes.getValue("isFavor"));
				channelHashMap.put("isLock", attributes.getValue("isLock"));
				channelHashMap.put("isHD", attributes.getValue("isHD"));
				
				channelHashMap.put("icon", attributes.getValue("icon"));
				channnelName = attributes.getValue("name");
				
			}else if(localName.equalsIgnoreCase("epg")){
				// Each epg map copies the enclosing date and channel name as "date" and "name", so
				// an epg taken out of the tree still tells its day and channel. Example: <date
				// date="d"><channel name="c"><epg id="5"/></channel></date> gives the epg map
				// {id=5, date=d, name=c, starttime=null, ...}.
				epgHashMap = new HashMap<String, Object>();
				epgHashMap.put("id", attributes.getValue("id"));
				epgHashMap.put("starttime", attributes.getValue("starttime"));
				epgHashMap.put("duration", attributes.getValue("duration"));
				epgHashMap.put("program", attributes.getValue("program"));
				epgHashMap.put("date", dateStr);
				epgHashMap.put("name", channnelName);
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The list null checks skip attaching or filing when no enclosing start tag has
			// created that list yet. A date with no channels still gets an empty content list,
			// because the list is made at its start tag.
			if(localName.equalsIgnoreCase("date")){
				if(channelList != null){
					dateHashMap.put("content", channelList);
				}
				if(list != null){
					list.add(dateHashMap);
				}
			}else if(localName.equalsIgnoreCase("channel")){
				if(epgList != null){
					channelHashMap.put("content", epgList);
				}
				if(channelList != null){
					channelList.add(channelHashMap);
				}
			}else if(localName.equalsIgnoreCase("epg")){
				// An epg is appended to the current channel's list. epgList is created only by a
				// channel start tag, so epg elements belong inside a channel.
				if( epgHashMap != null){
					epgList.add(epgHashMap);
				}
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	/**
	 * 从json数据设置搜索结果列表
	 * @param stream
	 */
	public HashMap<String, Object> getSearchResultJson(InputStream stream){
		// The result has up to four keys: actorResult, directorResult, programResult and
		// channelResult. A section is present only if the JSON has that object. A stream that
		// fails, or a body that is not a JSON object, gives an empty map. Each other read error
		// is printed and drops only the field it concerns.
		HashMap<String, Object> searchResultHashMap = new HashMap<String, Object>();
		
		// On success, readStream closes the stream. If reading fails, the still-empty result map
		// is returned.
		byte[] data = null;
        try {
        	data = readStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return searchResultHashMap;
        }
        
        // new String(data) decodes the bytes with the platform default charset.
        String json = new String(data);
        if(json != null){
        	JSONObject searchResultJSONObject = null;
        	try {
				// A body that is not a JSON object leaves this null, and every section below is
				// then skipped.
				searchResultJSONObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	if(searchResultJSONObject != null){
        		// getJSONObject throws when the key is missing or its value is not an object. The
        		// exception is printed and that section is left out of the result.
        		JSONObject actorResultJSONObject = null;
        		try {
        			actorResultJSONObject = searchResultJSONObject.getJSONObject("actorResult");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(actorResultJSONObject != null){
					HashMap<String, Object> actorResultHashMap = new HashMap<String, Object>();
					
					String searchTypeString = null;
					try {
						searchTypeString = actorResultJSONObject.getString("searchType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(searchTypeString != null){
						actorResultHashMap.put("searchType", searchTypeString);
					}
					
					// Once a section is present, its programs list is put even when it is empty,
					// so a present section always has a "programs" entry.
					ArrayList<HashMap<String, String>> programsArrayList = new ArrayList<HashMap<String,String>>();
					
					JSONArray programsJSONArray = null;
					try {
						programsJSONArray = actorResultJSONObject.getJSONArray("programs");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(programsJSONArray != null){
						// Array elements that are not objects are skipped. Each program map holds
						// only the fields that could be read, so a program without "poster" simply
						// lacks that key.
						for(int i=0;i<programsJSONArray.length();i++){
							JSONObject programJSONObject = null;
							try {
								programJSONObject = programsJSONArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(programJSONObject != null){
								HashMap<String, String> programHashMap = new HashMap<String, String>();
								
								String programIdString = null;
								try {
									programIdString = programJSONObject.getString("programId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programIdString != null){
									programHashMap.put("programId", programIdString);
								}
								
								String programNameString = null;
								try {
									programNameString = programJSONObject.getString("programName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programNameString != null){
									programHashMap.put("programName", programNameString);
								}
								
								String scoreString = null;
								try {
									scoreString = programJSONObject.getString("score");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(scoreString != null){
									programHashMap.put("score", scoreString);
								}
								
								String posterString = null;
								try {
									posterString = programJSONObject.getString("poster");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(posterString != null){
									programHashMap.put("poster", posterString);
								}
								
								programsArrayList.add(programHashMap);
							}
						}
					}
					
					actorResultHashMap.put("programs",programsArrayList);
					
					searchResultHashMap.put("actorResult", actorResultHashMap);
				}
				
				// The director and program sections repeat the actor section's steps under their
				// own keys, producing the same searchType and programs shape.
				JSONObject directorResultJSONObject = null;
        		try {
        			directorResultJSONObject = searchResultJSONObject.getJSONObject("directorResult");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(directorResultJSONObject != null){
					HashMap<String, Object> directorResultHashMap = new HashMap<String, Object>();
					
					String searchTypeString = null;
					try {
						searchTypeString = directorResultJSONObject.getString("searchType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(searchTypeString != null){
						directorResultHashMap.put("searchType", searchTypeString);
					}
					
					ArrayList<HashMap<String, String>> programsArrayList = new ArrayList<HashMap<String,String>>();
					
					JSONArray programsJSONArray = null;
					try {
						programsJSONArray = directorResultJSONObject.getJSONArray("programs");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(programsJSONArray != null){
						for(int i=0;i<programsJSONArray.length();i++){
							JSONObject programJSONObject = null;
							try {
								programJSONObject = programsJSONArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(programJSONObject != null){
								HashMap<String, String> programHashMap = new HashMap<String, String>();
								
								String programIdString = null;
								try {
									programIdString = programJSONObject.getString("programId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programIdString != null){
									programHashMap.put("programId", programIdString);
								}
								
								String programNameString = null;
								try {
									programNameString = programJSONObject.getString("programName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programNameString != null){
									programHashMap.put("programName", programNameString);
								}
								
								String scoreString = null;
								try {
									scoreString = programJSONObject.getString("score");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(scoreString != null){
									programHashMap.put("score", scoreString);
								}
								
								String posterString = null;
								try {
									posterString = programJSONObject.getString("poster");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(posterString != null){
									programHashMap.put("poster", posterString);
								}
								
								programsArrayList.add(programHashMap);
							}
						}
					}
					
					directorResultHashMap.put("programs",programsArrayList);
					
					searchResultHashMap.put("directorResult", directorResultHashMap);
				}
				
				JSONObject programResultJSONObject = null;
        		try {
        			programResultJSONObject = searchResultJSONObject.getJSONObject("programResult");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(programResultJSONObject != null){
					HashMap<String, Object> programResultHashMap = new HashMap<String, Object>();
					
					String searchTypeString = null;
					try {
						searchTypeString = programResultJSONObject.getString("searchType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(searchTypeString != null){
						programResultHashMap.put("searchType", searchTypeString);
					}
					
					ArrayList<HashMap<String, String>> programsArrayList = new ArrayList<HashMap<String,String>>();
					
					JSONArray programsJSONArray = null;
					try {
						programsJSONArray = programResultJSONObject.getJSONArray("programs");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(programsJSONArray != null){
						for(int i=0;i<programsJSONArray.length();i++){
							JSONObject programJSONObject = null;
							try {
								programJSONObject = programsJSONArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(programJSONObject != null){
								HashMap<String, String> programHashMap = new HashMap<String, String>();
								
								String programIdString = null;
								try {
									programIdString = programJSONObject.getString("programId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programIdString != null){
									programHashMap.put("programId", programIdString);
								}
								
								String programNameString = null;
								try {
									programNameString = programJSONObject.getString("programName");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(programNameString != null){
									programHashMap.put("programName", programNameString);
								}
								
								String scoreString = null;
								try {
									scoreString = programJSONObject.getString("score");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(scoreString != null){
									programHashMap.put("score", scoreString);
								}
								
								String posterString = null;
								try {
									posterString = programJSONObject.getString("poster");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(posterString != null){
									programHashMap.put("poster", posterString);
								}
								
								programsArrayList.add(programHashMap);
							}
						}
					}
					
					programResultHashMap.put("programs",programsArrayList);
					
					searchResultHashMap.put("programResult", programResultHashMap);
				}
				
				JSONObject channelResultJSONObject = null;
        		try {
        			channelResultJSONObject = searchResultJSONObject.getJSONObject("channelResult");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(channelResultJSONObject != null){
					HashMap<String, Object> channelResultHashMap = new HashMap<String, Object>();
					
					String searchTypeString = null;
					try {
						searchTypeString = channelResultJSONObject.getString("searchType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(searchTypeString != null){
						channelResultHashMap.put("searchType", searchTypeString);
					}
					
					// This stays null unless the currNextEpgs array is present and converts. In
					// that case the channel section still carries searchType but has no
					// currNextEpgs key.
					ArrayList<HashMap<String, Object>> currNextEpgsArrayList = null;
					
					JSONArray currNextEpgsJSONArray = null;
					try {
						currNextEpgsJSONArray = channelResultJSONObject.getJSONArray("currNextEpgs");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(currNextEpgsJSONArray != null){
						InputStream currNextEpgsstream = null;
						try {
							// The array is serialized back to UTF-8 bytes and passed through
							// getCurrentAndNextPlayEpgList. Channel results therefore take the
							// same date and channel shape as other current and next lists. That
							// method reads and closes this in-memory stream.
							currNextEpgsstream = new ByteArrayInputStream(currNextEpgsJSONArray.toString().getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(currNextEpgsstream != null){
							try {
								// A JSONException from any channel entry missing a required key
								// drops the whole currNextEpgs list, not just that entry.
								currNextEpgsArrayList = this.getCurrentAndNextPlayEpgList(currNextEpgsstream);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					if(currNextEpgsArrayList != null){
						channelResultHashMap.put("currNextEpgs",currNextEpgsArrayList);
					}
					
					searchResultHashMap.put("channelResult", channelResultHashMap);
				}
        	}
        }
        
		return searchResultHashMap;
	}
	
	/**
	 * create a parse Json data of current and next play epg list
	 * @param inputStream
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<HashMap<String,Object>> getCurrentAndNextPlayEpgList(InputStream inputStream) throws JSONException{
		// The result holds at most one entry: a date map with date "" whose "content" list has one
		// map per array element. An empty list comes back when the stream cannot be read or is not
		// a JSON array, while key errors inside an element throw out of the method instead.
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		byte[] data = null;
        try {
        	data = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        
        String json = new String(data);
        if(json != null){
        	JSONArray jsonArray = null;
        	try {
				jsonArray = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	if(jsonArray != null){
        		HashMap<String,Object> dateHashMap;
        		// The date is empty because the JSON carries none. The wrapper keeps the same date
        		// and content nesting as the XML EPG lists.
        		dateHashMap=new HashMap<String, Object>();
				dateHashMap.put("date", "");
				
				ArrayList<HashMap<String,Object>> channelList;
				channelList = new ArrayList<HashMap<String,Object>>();
				
				for(int i=0;i<jsonArray.length();i++){
					// None of the reads in this loop are caught. A non-object element, or a
					// missing channelId, channelName, icon, currNextEpg, currentEpg, nextEpg or
					// programme key, throws JSONException and abandons the whole list.
					JSONObject item = jsonArray.getJSONObject(i);
					
					
					HashMap<String,Object> channelHashMap;
					channelHashMap=new HashMap<String, Object>();
					// JSON keys are renamed to the map keys used elsewhere in this class:
					// channelId becomes id and channelName becomes name.
					channelHashMap.put("id", item.getString("channelId"));
					channelHashMap.put("name", item.getString("channelName"));
					channelHashMap.put("icon", item.getString("icon"));
					
					JSONObject currNextEpgObj = item.getJSONObject("currNextEpg");
					JSONObject currentEpgObj = currNextEpgObj.getJSONObject("currentEpg");
					JSONObject nextEpgObj = currNextEpgObj.getJSONObject("nextEpg");
					
					HashMap<String,Object> currentEpgMap;
					currentEpgMap = new HashMap<String, Object>();
					// Programme keys are renamed the same way: epgId becomes id, startTime becomes
					// starttime, programName becomes program and programID becomes program_id.
					// duration keeps its name.
					currentEpgMap.put("id", currentEpgObj.getString("epgId"));
					currentEpgMap.put("duration", currentEpgObj.getString("duration"));
					currentEpgMap.put("starttime", currentEpgObj.getString("startTime"));
					currentEpgMap.put("program", currentEpgObj.getString("programName"));
					currentEpgMap.put("program_id", currentEpgObj.getString("programID"));
					
					HashMap<String,Object> nextEpgMap;
					nextEpgMap = new HashMap<String, Object>();
					nextEpgMap.put("id", nextEpgObj.getString("epgId"));
					nextEpgMap.put("duration", nextEpgObj.getString("duration"));
					nextEpgMap.put("starttime", nextEpgObj.getString("startTime"));
					nextEpgMap.put("program", nextEpgObj.getString("programName"));
					nextEpgMap.put("program_id", nextEpgObj.getString("programID"));
					
					channelHashMap.put("currentEpg", currentEpgMap);
					channelHashMap.put("nextEpg", nextEpgMap);
					
					channelList.add(channelHashMap);
				}
				// Example: an array of two channels gives [{date="", content=[ch1, ch2]}], where
				// each channel map holds id, name, icon, currentEpg and nextEpg.
				dateHashMap.put("content", channelList);
				list.add(dateHashMap);
        	}
		}
		return list;
	}
	
	/**
	 * create an object of parse XML data into current and next play epg list
	 *
	 */
	private class CurrentAndNextPlayEpgListParserHandler extends DefaultHandler{
		/**
		 * This handler is the XML form of getCurrentAndNextPlayEpgList's output: date, then
		 * channel, with the channel's currentEpg and nextEpg child elements attached as maps under
		 * those keys. Its programme maps carry id, starttime, duration and program, but no
		 * program_id.
		 */
		ArrayList<HashMap<String,Object>> list;
		HashMap<String,Object> dateHashMap;
		ArrayList<HashMap<String,Object>> channelList;
		HashMap<String,Object> channelHashMap;
		HashMap<String,Object> currentEpgMap;
		HashMap<String,Object> nextEpgMap;
		
		public ArrayList<HashMap<String,Object>> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<HashMap<String,Object>>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equalsIgnoreCase("date")){
				dateHashMap=new HashMap<String, Object>();
				dateHashMap.put("date", attributes.getValue("date"));
				channelList=new ArrayList<HashMap<String,Object>>();
			}else if(localName.equalsIgnoreCase("channel")){
				channelHashMap=new HashMap<String, Object>();
				channelHashMap.put("id", attributes.getValue("id"));
				channelHashMap.put("name", attributes.getValue("name"));
				
				channelHashMap.put("tsid", attributes.getValue("tsid"));
				channelHashMap.put("sid", attributes.getValue("sid"));
				channelHashMap.put("freq", attributes.getValue("freq"));
				channelHashMap.put("tid", attributes.getValue("tid"));
				
				channelHashMap.put("isHide", attributes.getValue("isHide"));
				channelHashMap.put("isFavor", attributes.getValue("isFavor"));
				channelHashMap.put("isLock", attributes.getValue("isLock"));
				channelHashMap.put("isHD", attributes.getValue("isHD"));
				
				channelHashMap.put("icon", attributes.getValue("icon"));
			}else if(localName.equalsIgnoreCase("currentEpg")){
				// The programme maps hold only these four attributes, and a missing attribute is
				// stored as null.
				currentEpgMap = new HashMap<String, Object>();
				currentEpgMap.put("id", attributes.getValue("id"));
				currentEpgMap.put("starttime", attributes.getValue("starttime"));
				currentEpgMap.put("duration", attributes.getValue("duration"));
				currentEpgMap.put("program", attributes.getValue("program"));
			}else if(localName.equalsIgnoreCase("nextEpg")){
				nextEpgMap = new HashMap<String, Object>();
				nextEpgMap.put("id", attributes.getValue("id"));
				nextEpgMap.put("starttime", attributes.getValue("starttime"));
				nextEpgMap.put("duration", attributes.getValue("duration"));
				nextEpgMap.put("program", attributes.getValue("program"));
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("date")){
				if(channelList != null){
					dateHashMap.put("content", channelList);
				}
				if(list != null){
					list.add(dateHashMap);
				}
			}else if(localName.equalsIgnoreCase("channel")){
				// A channel is filed into the date's list at its own end tag. Its currentEpg and
				// nextEpg children attach to channelHashMap at their own end tags, so they are
				// already in place by then.
				if(channelList != null){
					channelList.add(channelHashMap);
				}
			}else if(localName.equalsIgnoreCase("currentEpg")){
				if(currentEpgMap != null){
					channelHashMap.put("currentEpg", currentEpgMap);
				}
			}else if(localName.equalsIgnoreCase("nextEpg")){
				if(nextEpgMap != null){
					channelHashMap.put("nextEpg", nextEpgMap);
				}
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	/**
	 * create a parse Json data of program detail channel list
	 * @param inputStream
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<HashMap<String,Object>> getProgramDetailChannelList(InputStream inputStream) throws JSONException{
		
		
		// The result has one map per day element of the top-level array. Each day map has date,
		// weekday and, when present, an "epgs" list. An unreadable stream yields an empty list,
		// while a body that is not a JSON array, or a day missing date or weekday, throws
		// JSONException to the caller.
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		byte[] data = null;
        try {
        	data = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        
        String json = new String(data);
        if(json != null){
        	JSONArray listJOSNArray = new JSONArray(json);
        	
        	if(listJOSNArray != null){
        		for(int j =0;j<listJOSNArray.length();j++){
        			JSONObject programDetailChannelListJSONObject = listJOSNArray.getJSONObject(j);
        			if(programDetailChannelListJSONObject != null){
        				
            			HashMap<String,Object> dateHashMap;
            			dateHashMap=new HashMap<String, Object>();
            			dateHashMap.put("date", programDetailChannelListJSONObject.getString("date"));
            			dateHashMap.put("weekday", programDetailChannelListJSONObject.getString("weekday"));
            			JSONArray jsonArray = null;
            			try {
    						// Only this read is caught. A day without an epgs array is still
    						// added, just with no "epgs" key.
    						jsonArray = programDetailChannelListJSONObject.getJSONArray("epgs");
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					if(jsonArray != null){
    						ArrayList<HashMap<String,Object>> epgsList = new ArrayList<HashMap<String,Object>>();
    						for(int i=0;i<jsonArray.length();i++){
    							// Each entry becomes a map with a "channel" submap and an "epg"
    							// submap. A missing channel or epg object, or any of their string
    							// fields, throws and ends the whole parse.
    							JSONObject epgsJSONObject = jsonArray.getJSONObject(i);
    							HashMap<String,Object> epgsHashMap = new HashMap<String, Object>();
    							if(epgsJSONObject != null){
    								JSONObject channelJSONObject = epgsJSONObject.getJSONObject("channel");
    								
    								HashMap<String,String> channelHashMap = new HashMap<String, String>();
    								if(channelJSONObject != null){
    									// Unlike the other EPG parsers, this one keeps keys
    									// exactly as they appear in the JSON, such as channelId
    									// and startTime.
    									channelHashMap.put("channelId", channelJSONObject.getString("channelId"));
    									channelHashMap.put("channelName", channelJSONObject.getString("channelName"));
    									channelHashMap.put("icon", channelJSONObject.getString("icon"));
    								}
    								
    								epgsHashMap.put("channel", channelHashMap);
    								
    								JSONObject epgJSONObject  = epgsJSONObject.getJSONObject("epg");
    								HashMap<String,String> epgHashMap = new HashMap<String, String>();
    								if(epgJSONObject != null){
    									epgHashMap.put("duration", epgJSONObject.getString("duration"));
    									epgHashMap.put("endTime", epgJSONObject.getString("endTime"));
    									epgHashMap.put("epgId", epgJSONObject.getString("epgId"));
    									epgHashMap.put("programID", epgJSONObject.getString("programID"));
    									epgHashMap.put("programName", epgJSONObject.getString("programName"));
    									epgHashMap.put("startTime", epgJSONObject.getString("startTime"));
    								}
    								epgsHashMap.put("epg", epgHashMap);
    							}
    							// The entry map is appended to the list even when it is empty.
    							epgsList.add(epgsHashMap);
    						}
    						dateHashMap.put("epgs", epgsList);
    					}
    					
    					
    					list.add(dateHashMap);
        			}
        		}
        	}
        }
        
		return list;
	}
	
	/**
	 * 从输入流中获取字节数组
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static  byte[] readStream(InputStream inputStream) throws Exception {
		// Copies the stream to its end in 1024-byte chunks and returns every byte read; an empty
		// stream gives a zero-length array. The input stream is closed here, so callers hand over
		// ownership and must not read it again. Closing a ByteArrayOutputStream has no effect on
		// toByteArray.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 only at end of stream. Only the first len bytes are written, because a
		// read can fill less than the whole buffer.
		while( (len=inputStream.read(buffer)) != -1){
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}
	
	/**
	 * 获取每天的EPG列表
	 * @param stream
	 * @return Map
	 */
	public HashMap<String, Object> getEPGContentMap(InputStream stream) throws JSONException{
		// Reads the whole stream, closing it, and hands the text to the String overload. A read
		// failure gives an empty map.
		byte[] data = null;
        try {
        	data = readStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, Object>();
        }
        
        String json = new String(data);
        
        return getEPGContentMap(json);
	}
	
	/**
	 * Produces {chnid, date, content} for one channel's day. content lists one map per programme,
	 * with id, starttime, duration, program and program_id. The first three reads share one try:
	 * if channelId is missing nothing is set, if date is missing only chnid is set, and in either
	 * case epgs is never read, so content is absent. Example:
	 * {"channelId":"7","date":"d","epgs":[...]} gives {chnid=7, date=d, content=[...]}.
	 */
	public HashMap<String, Object> getEPGContentMap(String str) throws JSONException{
		HashMap<String, Object> epgHashMap = new HashMap<String, Object>();//用于存储每天EPG列表中的一个频道的EPG列表
		
		String json = str;
        if(json != null){
        	JSONObject channelObj;
        	JSONArray epgsArray = null;
        	try {
        		channelObj = new JSONObject(json);
        		epgHashMap.put("chnid", channelObj.getString("channelId"));//添加频道id
				epgHashMap.put("date", channelObj.getString("date"));//添加日期
				
				epgsArray = channelObj.getJSONArray("epgs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(epgsArray != null){
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();//用于存储EPG列表中的所有EPG
				
				for(int i=0;i<epgsArray.length();i++){
					// Elements that are not objects are skipped. A missing programme field,
					// however, throws JSONException out of the method, and the map built so far is
					// lost.
					JSONObject item = null;
					try {
						item = epgsArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(item != null){
						HashMap<String, String> epgContentMap = new HashMap<String,String>();
						epgContentMap.put("id", item.getString("epgId"));//添加EPG的id
						epgContentMap.put("starttime", item.getString("startTime"));//添加EPG的开始时间
						epgContentMap.put("duration", item.getString("duration"));//添加EPG的时长类型
						epgContentMap.put("program", item.getString("programName"));//添加节目的名称
						epgContentMap.put("program_id", item.getString("programID"));//添加节目的id
						
						list.add(epgContentMap);//保存EPG列表中的每一个EPG
					}
				}
				
				epgHashMap.put("content", list);//保存EPG列表
				
				
			}
        }
		
		return epgHashMap;
	}
	
	/**
	 * 从机顶盒获取EPG节目单信息
	 * @return Map
	 */
	public HashMap<String, Object> getEPGContentMapFromSTB(ArrayList<EpgEntity> list, String channelName, String date){
		// Builds the same {chnid, date, content} shape as getEPGContentMap, but from a local list,
		// so callers can use either source. Here chnid holds whatever channel name is passed in.
		HashMap<String, Object> epgHashMap = new HashMap<String, Object>();//用于存储每天EPG列表中的一个频道的EPG列表
		
	
        // A null or empty list returns an empty map, with no chnid, date or content keys.
        if(list != null && list.size() > 0){
        	epgHashMap.put("chnid", channelName);//添加频道名称
			epgHashMap.put("date", date);//添加日期
			
			ArrayList<HashMap<String, String>> epgList = new ArrayList<HashMap<String,String>>();//用于存储EPG列表中的所有EPG
			
			for(int i = 0; i < list.size(); i ++){
				HashMap<String, String> epgContentMap = new HashMap<String,String>();
				EpgEntity item = list.get(i);
				// The entities carry no programme ids, so id and program_id are set to empty
				// strings rather than left out. This keeps the same key set as the JSON form.
				epgContentMap.put("id", "");//添加EPG的id
				epgContentMap.put("starttime", item.getStartTime());//添加EPG的开始时间
				epgContentMap.put("duration", item.getDuration());//添加EPG的时长类型
				epgContentMap.put("program", item.getProgram());//添加节目的名称
				epgContentMap.put("program_id", "");//添加节目的id
				
				epgList.add(epgContentMap);//保存EPG列表中的每一个EPG
			}
			
			epgHashMap.put("content", epgList);//保存EPG列表
        }
		
		return epgHashMap;
	}
	
	private class EPGContentParserHandler extends DefaultHandler{
		
		/**
		 * This handler is the XML form of the same {chnid, date, content} map. The epgs element
		 * supplies chnid and date, each epg element adds a programme map, and content is attached
		 * when epgs closes. Its programme maps have no program_id.
		 */
		ArrayList<HashMap<String,String>> list;
		HashMap<String,Object> epgHashMap;
		HashMap<String,String> epgContentMap;
		
		public  HashMap<String, Object> getEpgHashMap(){
			return epgHashMap;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<HashMap<String,String>>();
			// The map and list are recreated per document, so a reused handler does not mix
			// results from different documents.
			epgHashMap = new HashMap<String, Object>();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equalsIgnoreCase("epgs")){
				epgHashMap.put("chnid", attributes.getValue("chnid"));
				epgHashMap.put("date", attributes.getValue("date"));
			}else if(localName.equalsIgnoreCase("epg")){
				epgContentMap = new HashMap<String,String>();
				epgContentMap.put("id", attributes.getValue("id"));
				epgContentMap.put("starttime", attributes.getValue("starttime"));
				epgContentMap.put("duration", attributes.getValue("duration"));
				epgContentMap.put("program", attributes.getValue("program"));
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("epgs")){
				epgHashMap.put("content", list);
			}else if(localName.equalsIgnoreCase("epg")){
				list.add(epgContentMap);
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	/**
	 * create a parse XML data of guess you like list
	 * @param stream
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ArrayList<HashMap<String,Object>> getGuessyoulikeList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// This uses the same SAX setup as the other XML readers. The result holds one map per
		// guessyoulike element, containing only its program attribute.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        GuessYouLikeParserHandler helperHandler = new GuessYouLikeParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        xmlReader.parse(is);
		return helperHandler.getList();
	}
	
	private class GuessYouLikeParserHandler extends DefaultHandler{
		ArrayList<HashMap<String,Object>> list;
		HashMap<String,Object> guessYouLikeHashMap;
		
		public ArrayList<HashMap<String,Object>> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<HashMap<String,Object>>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equalsIgnoreCase("guessyoulike")){
				guessYouLikeHashMap=new HashMap<String, Object>();
				guessYouLikeHashMap.put("program", attributes.getValue("program"));
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("guessyoulike")){
				list.add(guessYouLikeHashMap);
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	/**
	 * create a parse XML data of hot search list
	 * @param stream
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ArrayList<String> getHotSearchList(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// Returns the program attribute of each hotSearchItem element, in document order.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        HotSearchParserHandler helperHandler = new HotSearchParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        xmlReader.parse(is);
		return helperHandler.getList();
	}
	
	/**
	 * create a parse Json data of hot search list
	 * @param stream
	 * @return
	 */
	public ArrayList<String> getHotSearchListFromJson(InputStream stream){
		// Expects an array of objects with a name field. Only non-empty names are kept, so the
		// list can be shorter than the array. An unreadable stream or a non-array body gives an
		// empty list.
		JSONArray hotSearchJSONArray = null;
		ArrayList<String> hotSearchArrayList = new ArrayList<String>();
		
		byte[] data = null;
        try {
        	data = readStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return hotSearchArrayList;
        }
        
        String json = new String(data);
        	try {
        		hotSearchJSONArray = new JSONArray(json);//由原JSON字符串构建JSONArray对象
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(hotSearchJSONArray != null){//如果解析JSON字符串得到的JSONArray数组对象不为空，则开始遍历数组
				for(int i=0;i<hotSearchJSONArray.length();i++){//遍历热门搜索数组,获取每一个元素的信息
					JSONObject hotSearchJSONObject = null;//JSONOjbect对象用于存储热门搜索数组每一个元素的信息
					try {
						hotSearchJSONObject = hotSearchJSONArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(hotSearchJSONObject != null){
						String nameString = null;//用于存储热门搜索词的字符串
						try {
							nameString = hotSearchJSONObject.getString("name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Example: [{"name":"a"},{"name":""},{}] yields ["a"]. The empty name is
						// filtered out here, and the missing one fails getString and is skipped.
						if(nameString != null && nameString.length() != 0){
							hotSearchArrayList.add(nameString);//将存储热门搜索词的字符串保存到列表中
						}
					}
				}
			}
		return hotSearchArrayList;
	}
	
	private class HotSearchParserHandler extends DefaultHandler{
		ArrayList<String> list;
		String hotSearchText;
		
		public ArrayList<String> getList(){
			return list;
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list=new ArrayList<String>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// hotSearchText is overwritten at each item's start tag and added at its end tag. An
			// item lacking the attribute adds null to the list.
			if(localName.equalsIgnoreCase("hotSearchItem")){
				hotSearchText = attributes.getValue("program");
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("hotSearchItem")){
				list.add(hotSearchText);
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	/**
	 * create a parse XML data of push notification
	 * @param stream
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public HashMap<String,String> getPushNotification(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// The result holds id and type from the pushMessage element's attributes, plus the text of
		// its createTime, title, content and url children under those same names.
		SAXParserFactory factory=SAXParserFactory.newInstance();
        SAXParser parser=factory.newSAXParser();
        XMLReader xmlReader=parser.getXMLReader();
        disableExternalEntities(xmlReader);
        
        PushNotificationParserHandler helperHandler = new PushNotificationParserHandler();
        xmlReader.setContentHandler(helperHandler);
        
        InputSource is=new InputSource(stream);
        xmlReader.parse(is);
		return helperHandler.getMap();
	}
	
	private class PushNotificationParserHandler extends DefaultHandler{
		HashMap<String,String> map;
		 /**
		  * Holds the text gathered since the last reset. SAX can deliver one element's text in
		  * several characters calls, so the text is appended to rather than replaced.
		  */
		 String contentStr;
		 
		 public HashMap<String,String> getMap(){
			 return map;
		 }
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			map=new HashMap<String,String>();
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			super.endPrefixMapping(prefix);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if(localName.equalsIgnoreCase("pushMessage")){
				map.put("id", attributes.getValue("id"));
				map.put("type", attributes.getValue("type"));
			}else if(localName.equalsIgnoreCase("createTime")){
				// Clearing at each text element's start tag drops whitespace collected between
				// elements. Only the element's own text is then stored at its end tag.
				contentStr = null;
			}else if(localName.equalsIgnoreCase("title")){
				contentStr = null;
			}else if(localName.equalsIgnoreCase("content")){
				contentStr = null;
			}else if(localName.equalsIgnoreCase("url")){
				contentStr = null;
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// An element with no text leaves contentStr null, so its key maps to null. Other
			// element names store nothing.
			if(!localName.equalsIgnoreCase("pushMessage")){
				if(localName.equalsIgnoreCase("createTime")){
					map.put("createTime",contentStr);
				}else if(localName.equalsIgnoreCase("title")){
					map.put("title",contentStr);
				}else if(localName.equalsIgnoreCase("content")){
					map.put("content",contentStr);
				}else if(localName.equalsIgnoreCase("url")){
					map.put("url", contentStr);
				}
			}
			super.endElement(uri, localName, qName);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Example: <title>A &amp; B</title> may arrive as "A ", "&" and " B", and the pieces
			// join to "A & B".
			if(this.contentStr == null){
				this.contentStr = new String(ch,start,length);
			}else{
				this.contentStr = this.contentStr + new String(ch,start,length);
			}
			super.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
		}
	}
	
	
	/**
	 * create a parse Json data of push notification
	 * @param stream
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public HashMap<String,String> getPushNotificationJson(InputStream stream) throws ParserConfigurationException, SAXException, IOException{
		// Mirrors the XML push map for the id, content, title and url keys, with no type or
		// createTime. Each key is set only when its field can be read, and the JSON detailUrl
		// field is stored as url to match the XML form. A read failure or a non-object body
		// returns an empty map.
		HashMap<String,String> map = new HashMap<String,String>();
		
		byte[] data = null;
        try {
        	data = readStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return map;
        }
        String json = new String(data);
        JSONObject pushNotificationJSONObject = null;
    	
        try {
        	pushNotificationJSONObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(pushNotificationJSONObject != null){
			String idString = null;
			try {
				idString = pushNotificationJSONObject.getString("id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(idString != null){
				map.put("id", idString);
			}
			String contentString = null;
			try {
				contentString = pushNotificationJSONObject.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(contentString != null){
				map.put("content", contentString);
			}
			String titleString = null;
			try {
				titleString = pushNotificationJSONObject.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(titleString != null){
				map.put("title", titleString);
			}
			String urlString = null;
			try {
				urlString = pushNotificationJSONObject.getString("detailUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(urlString != null){
				map.put("url", urlString);
			}
			
		}
		return map;
	}
}
