/*
 * Keeps two lists in app-private files with Java object serialization: search history strings in
 * "searchhistory.txt" and reservation maps in "alarm.txt". It also deletes old files from a
 * directory. The two getters reread their file on every call and replace the cached field. Methods
 * that edit a field and then save it work on whatever list the last read left there. Reservation
 * changes also schedule or cancel alarms through CustomMyYuyueAlarmUtility, keyed by epg_id parsed
 * to a long and cast to int. Read and write failures are printed and swallowed, and a failed read
 * yields null.
 */
package com.caldanor.watchtv.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.UserActionCollection;
import com.caldanor.watchtv.personality.RegionSelectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class CustomFileUtility {
	
	/**
	 * Volatile so that the unsynchronized first check in the getter never sees a partly built
	 * instance.
	 */
	private static volatile CustomFileUtility customFileUtility;
	
	/**
	 * Holds the list from the last read of "searchhistory.txt". It is null if that read failed,
	 * and the remove methods use it without rereading.
	 */
	private ArrayList<String> searchHistoryArray;//保存搜索历史记录的数组
	
	/**
	 * Each map holds the keys epg_id, channel_name, epg_program, epg_start_time, epg_duration,
	 * date and channel_id. Every getMyYuyueArray call replaces this with a fresh read, so edits
	 * made to an older list are not seen here.
	 */
	private ArrayList<HashMap<String,String>> myYuyueArray;//保存预约EPG的数组
	
	/**
	 * Double-checked locking gives one shared instance, so every caller shares the cached lists
	 * above.
	 */
	public static CustomFileUtility getCustomFileUtility() {
		if (customFileUtility == null) {
			synchronized (CustomFileUtility.class) {
				if (customFileUtility == null) {
					customFileUtility = new CustomFileUtility();
				}
			}
		}
		return customFileUtility;
	}
	
	/**
	 * Deletes only regular files directly inside the directory, with no recursion, whose
	 * last-modified time is at or before the cutoff from CustomTimeUtility for today. The cutoff
	 * is recomputed for each file.
	 */
	public void deleteFilesOutDate(String filePath) {
		File file = new File(filePath);
		if (file != null) {
			File[] files = file.listFiles();
			// listFiles returns null for a path that is not a readable directory, so nothing is
			// deleted then.
			if (files != null) {
				if (file.exists()) {
					int count = files.length;
					for (int i=0; i<count; i++) {
						File subfile = files[i];
						if (subfile.isFile()) {
							if (subfile.exists()) {
								long lastMT = subfile.lastModified();
								// A last-modified value of 0 means the time is unknown, and such
								// files are kept.
								if (lastMT != 0) {
									if (lastMT <= CustomTimeUtility.getCustomTimeUtility().getFirstDayLongWithDate(new Date())) {
										subfile.delete();
									}
								}
							}
						}
					}
				}
			} 
			
		}
	}
	
	
	
	/**
	 * 获取保存搜索历史记录的数组
	 * @return 获取该数组
	 */
	public ArrayList<String> getSearchHistoryArray() {
		// Rereads the file on each call and returns null when it is missing or unreadable.
		searchHistoryArray = readSearchHistoryListFromFile("searchhistory.txt");
		return searchHistoryArray;
	}
	
	/**
	 * If the list was never loaded or its read failed, the field is null and the save below writes
	 * nothing, so the file keeps its entries.
	 */
	public void removeAllSearchHistory() {
		if (searchHistoryArray != null && searchHistoryArray.size() > 0) {
			searchHistoryArray.clear();
		}
		saveSearchHistoryToFile(searchHistoryArray);
	}
	
	/**
	 * Precondition: getSearchHistoryArray has loaded a non-null list, and index refers to that
	 * list. An index past the end only rewrites the file unchanged.
	 */
	public void removeItemInSearchHistoryAtIndex(int index) {
		if (searchHistoryArray.size() > index) {
			searchHistoryArray.remove(index);
		}
		saveSearchHistoryToFile(searchHistoryArray);
	}
	
	/**
	 * Reloads from the file first; matching ignores case.
	 */
	public boolean isItemAlreadyInSearchHistory(String keyStr) {
		getSearchHistoryArray();
		if (searchHistoryArray != null) {
			for (String item : searchHistoryArray) {
				if (keyStr.equalsIgnoreCase(item)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 先调用getSearchHistoryArray()获取searchHistoryArray，然后添加最新数据
	 * @param item 要添加的那一项
	 */
	public void addSearchHistoryItem(String item) {
		// Reloads first so that the new list is built from what is stored. The cached field is not
		// set to the result, so the next getter call picks it up from the file.
		getSearchHistoryArray();
		ArrayList<String> newArray = new ArrayList<String>();
		if (searchHistoryArray == null) {
			searchHistoryArray = new ArrayList<String>();
			// Writes an empty list so that the file exists from now on.
			saveSearchHistoryToFile(searchHistoryArray);
		}
		newArray.add(item);
		// The cap counts old positions examined, not entries kept. With twelve or more old entries
		// the result has 13 items, or 12 when the duplicate was among the first twelve. Example:
		// old [a, B, c] plus "b" gives [b, a, c].
		int maxCount = 12; //最多保留前12条旧记录
		for (int i=0; i < searchHistoryArray.size() && i < maxCount; i++) {
			if (!searchHistoryArray.get(i).equalsIgnoreCase(item)) {
				newArray.add(searchHistoryArray.get(i));
			}
		}
		saveSearchHistoryToFile(newArray);
	}
	
	/**
	 * 保存搜索历史数据到文件
	 * @param newArray 新的搜索历史记录的数组
	 */
	public void saveSearchHistoryToFile(ArrayList<String> newArray) {
		// Each call replaces the whole file with one serialized list. Closing the object stream
		// also closes the file stream.
		if (newArray != null) {
			/** 获得文件输出流 */
			FileOutputStream fos = null;
			try {
				fos = MyApplication.getInstance().openFileOutput("searchhistory.txt", 
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			/** 用对象输出流包装文件输出流 */
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					out.writeObject(newArray);
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					/** 关闭输出流 */
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 从指定文件中读取搜索历史数组
	 * @param filePath 文件路径（名称）
	 * @return 返回搜索历史数组，读取失败时为null
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> readSearchHistoryListFromFile(String filePath) {
		// Returns null when the file is missing, the stream header is corrupt, or the class cannot
		// be resolved. The cast is unchecked, so a file holding another element type only fails
		// later, when elements are used.
		ArrayList<String> fileArrayList = null;
		FileInputStream fis = null;
		try {
			/** 获得文件输入流 */
			fis = MyApplication.getInstance().openFileInput(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis != null) {
			/** 用对象输入流包装文件输入流 */
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ois != null) {
				try {
					/**
					 * 读取对象数据输入流中的对象，并转成原对象
					 */
					fileArrayList = (ArrayList<String>) ois.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing the file stream is enough: the object stream holds nothing of its own.
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileArrayList;
	}
	
	
	
	/**
	 * 获取已预约数组
	 * @return 返回已预约数组，从小到大排序
	 */
	public ArrayList<HashMap<String, String>> getOrderedYuyueArray() {
		// Sorts in place by date plus start time, earliest first, and returns that sorted list.
		// The second getMyYuyueArray call rereads the file, so the field then holds a separate
		// unsorted copy, not the list returned here.
		ArrayList<HashMap<String, String>> arrayList = getMyYuyueArray();
		if (this.getMyYuyueArray().size() > 0) {
			Collections.sort(arrayList, new Comparator<Object>() {
				
				@SuppressWarnings("unchecked")
				@Override
				public int compare(Object lhs, Object rhs) {
					// A formatter is built for each comparison. Example: date "2014-09-15" and
					// start "09:30" parse as "2014-09-15 09:30".
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dateStr1 = ((HashMap<String, String>)lhs).get("date");
					String epgStartTime1 = ((HashMap<String, String>)lhs).get("epg_start_time");
					String shouldNotifyDateStr1 = dateStr1 + " " + epgStartTime1;
					Date shouldNotifyDate1 = null;
					try {
						shouldNotifyDate1 = dateFormat.parse(shouldNotifyDateStr1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// An unparseable entry compares as the current moment at the time of that
					// comparison.
					if (shouldNotifyDate1 == null) {
						shouldNotifyDate1 = new Date();
					}
					
					String dateStr2 = ((HashMap<String, String>)rhs).get("date");
					String epgStartTime2 = ((HashMap<String, String>)rhs).get("epg_start_time");
					String shouldNotifyDateStr2 = dateStr2 + " " + epgStartTime2;
					Date shouldNotifyDate2 = null;
					try {
						shouldNotifyDate2 = dateFormat.parse(shouldNotifyDateStr2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (shouldNotifyDate2 == null) {
						shouldNotifyDate2 = new Date();
					}
					return shouldNotifyDate1.compareTo(shouldNotifyDate2);
				}
			});
		}
		if (arrayList == null) {
			arrayList = new ArrayList<HashMap<String, String>>();
			saveMyYuyueToFile();
		}
		return arrayList;
	}
	
	/**
	 * 获取保存预约数据的数组,如果没有则创建一个
	 * 
	 * @return 获取该数组
	 */
	public ArrayList<HashMap<String, String>> getMyYuyueArray() {
		// Rereads "alarm.txt" on each call. When the read fails, it stores and writes an empty
		// list, so it never returns null.
		myYuyueArray = readMyYuyueFromFile("alarm.txt");
		if (myYuyueArray == null) {
			myYuyueArray = new ArrayList<HashMap<String, String>>();
			saveMyYuyueToFile();
		}
		return myYuyueArray;
	}
	
	/**
	 * 从指定文件中读取已预约数组
	 * @param filePath 文件路径（名称）
	 * @return 返回已预约数组，读取失败时为null
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String, String>> readMyYuyueFromFile(String filePath) {
		// Same read rules as readSearchHistoryListFromFile: any failure returns null.
		ArrayList<HashMap<String, String>> fileArrayList = null;
		FileInputStream fis = null;
		try {
			/** 获得文件输入流 */
			fis = MyApplication.getInstance().openFileInput(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis != null) {
			/** 用对象输入流包装文件输入流 */
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ois != null) {
				try {
					/**
					 * 读取对象数据输入流中的对象，并转成原对象
					 */
					fileArrayList = (ArrayList<HashMap<String, String>>) ois
							.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing the file stream is enough: the object stream holds nothing of its own.
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileArrayList;
	}
	
	/**
	 * 根据epg的id判断当前节目是否已经预约过
	 * @param epgId epg的id
	 * @return true or false
	 */
	public boolean isEPGAlreadyYuyuedWithEPGId(String epgId) {
		// Loads only when nothing is cached, so it may test a list older than the file. A null
		// epgId always gives false, and the id match ignores case.
		if (myYuyueArray == null) {
			getMyYuyueArray();
		}
		if (myYuyueArray != null) {
			for (HashMap<String,String> item : myYuyueArray) {
				String itemEpgId = item.get("epg_id");
				if (epgId != null) {
					if (epgId.equalsIgnoreCase(itemEpgId)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断当前节目是否已经预约过
	 * @param channelName 频道名称
	 * @param startTime EPG开始时间
	 * @return 是否预约过
	 */
	public boolean isEPGAlreadyYuyued(String channelName,String date,String startTime) {
		// Channel name and start time match ignoring case, and the date must match exactly. A null
		// channelName or startTime gives false. date must be non-null once an entry matches the
		// other two.
		if (myYuyueArray == null) {
			getMyYuyueArray();
		}
		if (myYuyueArray != null) {
			for (HashMap<String, String> item : myYuyueArray) {
				String itemChannelName = item.get("channel_name");
				String itemStartTime = item.get("epg_start_time");
				if (channelName != null && startTime != null) {
					if (channelName.equalsIgnoreCase(itemChannelName) &&
							startTime.equalsIgnoreCase(itemStartTime) && date.equals(item.get("date"))) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存预约数据到文件
	 * 如果需要，先调用getMyYuyueArray()获取myYuyueArray，然后添加最新数据
	 */
	public void saveMyYuyueToFile() {
		// Writes the cached field, replacing the file, and does nothing when the field is null.
		if (myYuyueArray != null) {
			/** 获得文件输出流 */
			FileOutputStream fos = null;
			try {
				fos = MyApplication.getInstance().openFileOutput("alarm.txt",
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			/** 用对象输出流包装文件输出流 */
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					out.writeObject(myYuyueArray);
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					/** 关闭输出流 */
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 添加一条预约，如果已预约则取消该预约
	 * @param channelName 频道名称
	 * @param dateStr 日期字符串，例：2014-09-15
	 * @param epgId epg的ID
	 * @param epgStartTime epg开始时间，例：09:30
	 * @param epgProgram epg的名称
	 * @param epgDuration epg时长
	 * @param channelId 频道id
	 */
	@SuppressLint("SimpleDateFormat")
	public void addYuyueEPG(String channelName,String dateStr,String epgId,String epgStartTime,
			String epgProgram,String epgDuration,String channelId) {
		//统计----预约播放：
		UserActionCollection.recordBook(epgId, RegionSelectHelper.getReginId());
		// Toggle: an existing reservation with the same channel, date and start time is removed
		// instead of added. recordBook runs in both cases.
		boolean isAlreadyYuyued = isEPGAlreadyYuyued(channelName, dateStr, epgStartTime);
		// The entry to drop is found through getYuyue and removed by its epg_id, which also
		// cancels its alarm.
		if (isAlreadyYuyued) {
			HashMap<String, String> map = getYuyue(channelName, dateStr, epgStartTime);
			String epgId2 = map.get("epg_id");
			removeYuyueEPG(epgId2);
		} else {
			// Notify time is the start time minus ParamOfSet.yuyue_alarm_tixing_shijian minutes.
			// Example: "2014-09-15" and "09:30" with a setting of 5 gives 09:25. An unparseable
			// time starts from now instead.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String shouldNotifyDateStr = dateStr + " " + epgStartTime;
			Date shouldNotifyDate = null;
			try {
				shouldNotifyDate = dateFormat.parse(shouldNotifyDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (shouldNotifyDate == null) {
				shouldNotifyDate = new Date();
			}
			
			//按设置的提醒时间（分钟）提前提醒
			Date shouldNotifyDate2 = new Date(shouldNotifyDate.getTime()-ParamOfSet.yuyue_alarm_tixing_shijian*60*1000);
			
			HashMap<String , String> map = new HashMap<String, String>();
			// A missing id becomes a free int, the form the alarm and its lookups use.
			if  (epgId == null || epgId.length() == 0) {
				// The cast keeps only the low 32 bits of the clock, so the id may be negative. It
				// is then raised by one until no stored reservation uses it.
				int id = (int) System.currentTimeMillis();
				while (getYuyueWithEPGId("" + id) != null) id++;
				epgId = "" + id;
			}
			
			map.put("epg_id", epgId);
			map.put("channel_name", channelName);
			map.put("epg_program", epgProgram);
			map.put("epg_start_time", epgStartTime);
			map.put("epg_duration", epgDuration);
			map.put("date", dateStr);
			map.put("channel_id", channelId);
			
			// Reloads so that the new map is appended to the list as stored, then the whole list
			// is written back.
			getMyYuyueArray();
			
			if (myYuyueArray == null) {
				myYuyueArray = new ArrayList<HashMap<String,String>>();
				saveSearchHistoryToFile(searchHistoryArray);
			}
			
			myYuyueArray.add(map);
			saveMyYuyueToFile();
			
			
			// epg_id must be numeric: Long.parseLong is applied after the reservation is saved.
			// Cancel paths use the same long-to-int cast, so their alarm ids match.
			CustomMyYuyueAlarmUtility.getCustomMyYuyueAlarmUtility().startAlarm((int)(Long.parseLong(epgId)), shouldNotifyDate2);
		}
	}
	
	/**
	 * 根据节目epgID获取预约
	 * @param epgID 查找依据
	 * @return 返回预约的key-value对，没有为null
	 */
	public HashMap<String,String> getYuyueWithEPGId(String epgID) {
		// Reloads, then returns the first entry whose epg_id matches ignoring case, or null.
		HashMap<String,String> result = null;
		getMyYuyueArray();
		if (myYuyueArray != null) {
			for (HashMap<String,String> map : myYuyueArray) {
				String epgID2 = map.get("epg_id");
				if (epgID2 != null) {
					if (epgID2.equalsIgnoreCase(epgID)) {
						result = map;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 根据频道名称和时间查找预约
	 * @param channelName 频道名称
	 * @param startTime 开始时间
	 * @return 返回相关预约，没有返回null
	 */
	public HashMap<String,String> getYuyue(String channelName,String date,String startTime) {
		// Same matching rules as isEPGAlreadyYuyued, but this always reloads and returns the first
		// matching map or null.
		HashMap<String,String> result = null;
		getMyYuyueArray();
		if (myYuyueArray != null) {
			for (HashMap<String,String> map : myYuyueArray) {
				String name = map.get("channel_name");
				String time = map.get("epg_start_time");
				if (channelName != null && startTime != null) {
					if (channelName.equalsIgnoreCase(name) &&
							startTime.equalsIgnoreCase(time) && date.equals(map.get("date"))) {
						result = map;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 查找对应epg_id的预约，删掉该项预约并取消提醒
	 * 
	 * @param epgId
	 *            epg的id
	 */
	public void removeYuyueEPG(String epgId) {
		// Reloads, removes the first entry with a matching epg_id, saves, then cancels its alarm.
		// Every stored entry needs an epg_id, which addYuyueEPG always sets, or the comparison
		// throws.
		int shouldRemveIndex = -1;
		int mapCount = getMyYuyueArray().size();
		if (mapCount > 0) {
			for (int i = 0; i < myYuyueArray.size(); i++) {
				HashMap<String, String> map = myYuyueArray.get(i);
				String id = map.get("epg_id");
				if (id.equalsIgnoreCase(epgId)) {
					shouldRemveIndex = i;
					break;
				}
			}
			if (shouldRemveIndex != -1) {
				myYuyueArray.remove(shouldRemveIndex);
				saveMyYuyueToFile();
				CustomMyYuyueAlarmUtility.getCustomMyYuyueAlarmUtility()
						.cancelAlarm((int) (Long.parseLong(epgId)));
			}
		}
	}
	
	/**
	 * 根据节目频道名称和开始时间删除预约
	 * @param channelName 节目频道名称
	 * @param startTime 节目开始时间
	 */
	public void removeYuyueEPG(String channelName,String date,String startTime) {
		// Finds the entry by channel, date and start time, using the same rules as getYuyue, then
		// removes it, saves and cancels its alarm by that entry's epg_id.
		int shouldRemveIndex = -1;
		int mapCount = getMyYuyueArray().size();
		if (mapCount > 0) {
			String epgId = "";
			for (int i=0; i<myYuyueArray.size(); i++) {
				HashMap<String,String> map = myYuyueArray.get(i);
				String id = map.get("epg_id");
				String name = map.get("channel_name");
				String time = map.get("epg_start_time");
				if (channelName != null && startTime != null) {
					if (channelName.equalsIgnoreCase(name) &&
							startTime.equalsIgnoreCase(time) && date.equals(map.get("date"))) {
						shouldRemveIndex = i;
						epgId = id;
						break;
					} 
				}
			}
			if (shouldRemveIndex != -1) {
				myYuyueArray.remove(shouldRemveIndex);
				saveMyYuyueToFile();
				CustomMyYuyueAlarmUtility.getCustomMyYuyueAlarmUtility().cancelAlarm((int) (Long.parseLong(epgId)));
			}
		}
	}
	
	/**
	 * 删除所有已过期的预约
	 */
	public void removeAllYuyueOutOfDate() {
		// Drops entries whose start time, not notify time, is at or before now, cancelling each
		// one's alarm. An unparseable entry falls back to a moment taken before the comparison's
		// own now, so it is always removed.
		int mapCount = getMyYuyueArray().size();
		if (mapCount > 0) {
			Iterator<HashMap<String, String>> iterator = myYuyueArray.iterator();
			while (iterator.hasNext()) {
				HashMap<String, String> map = iterator.next();
				String id = map.get("epg_id");
				String dateStr = map.get("date");
				String epgStartTime = map.get("epg_start_time");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String shouldNotifyDateStr = dateStr + " " + epgStartTime;
				Date shouldNotifyDate = null;
				try {
					shouldNotifyDate = dateFormat.parse(shouldNotifyDateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (shouldNotifyDate == null) {
					shouldNotifyDate = new Date();
				}
				
				if (shouldNotifyDate.getTime() <= new Date().getTime()) {
					//删除
					CustomMyYuyueAlarmUtility.getCustomMyYuyueAlarmUtility().cancelAlarm((int) (Long.parseLong(id)));
					// Removing through the iterator avoids ConcurrentModificationException during
					// the loop.
					iterator.remove();
				}
			}
			// Saves once after the loop, even when nothing was removed.
			saveMyYuyueToFile();
		}
	}
	
	/**
	 * 删除所有预约，并取消尚未到期的提醒
	 */
	public void removeAllMyYuyue() {
		// Cancels alarms only for entries starting now or later, then clears and saves the list.
		// An unparseable entry's fallback time is taken before the comparison's now, so its alarm
		// is cancelled only when both fall in the same millisecond.
		int mapCount = getMyYuyueArray().size();
		if (mapCount > 0) {
			for (int i=0; i<myYuyueArray.size(); i++) {
				HashMap<String,String> map = myYuyueArray.get(i);
				String id = map.get("epg_id");
				
				String dateStr = map.get("date");
				String epgStartTime = map.get("epg_start_time");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String shouldNotifyDateStr = dateStr + " " + epgStartTime;
				Date shouldNotifyDate = null;
				try {
					shouldNotifyDate = dateFormat.parse(shouldNotifyDateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (shouldNotifyDate == null) {
					shouldNotifyDate = new Date();
				}
				
				if (shouldNotifyDate.getTime() >= new Date().getTime()) {
					//取消未使用预约
					CustomMyYuyueAlarmUtility.getCustomMyYuyueAlarmUtility().cancelAlarm((int) (Long.parseLong(id)));
				}
				
			}
			myYuyueArray.clear();
			saveMyYuyueToFile();
		}
	}
}
