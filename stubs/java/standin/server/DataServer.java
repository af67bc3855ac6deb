/*
 * Stands in for the data server (the backend at Constant.getServer_url_header()): an HTTP server on
 * 127.0.0.1 that serves every URL the app builds from its R.string.STB_* / STBGET* formats
 * (src/main/res/values/strings.xml, the same paths) and the AppInterface/*.ashx statistics paths of
 * UserActionCollection. Each answer is computed from the world file (stubs/world.txt) and the clock;
 * feedback and statistics are appended to a log. It also makes the images the data names (plain
 * placeholders) and the notice pages.
 *
 *   java -cp target/classes standin.server.DataServer stubs/world.txt [port, 8090] [log file]
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.World;

/**
 * Endpoints (under /AppInterface/, parameters mac and username are taken and ignored):
 * <pre>
 * getVersion.ashx?versionCode               S1  {versionIntro, versionName ("0": current), versionUrl}
 * getProvinces.ashx                         S5  [{areaId, areaName}]
 * getCities.ashx?areaId (province)          S6  [{areaId, areaName, cityList: [operator {areaId, areaName}]}]
 * getSkins.ashx                             S7  [{skinFlag, skinId, skinName, skinPreview, skinUrl, terminal}]
 * getNotice.ashx?areaId                     S8  {id, title, content[, detailUrl]} of the latest notice due now, else {id: "-1"}
 * insertSuggest.ashx (POST, JSON body)      S4  logged, {result: "1"}
 * insert*.ashx (the 7 statistics)           S9  logged, {result: "1"}
 * getChannelTypes.ashx?areaId               E1  [{icon, channelTypeId, channelType}]: menu types around the region's types
 * getCurrentAndNextEpg.ashx?areaId&channelTypeId          E2  [{channelId, channelName, icon, currNextEpg: {currentEpg, nextEpg}}]
 * getCurrentAndNextEpgByNames.ashx?areaId + channelNames  E3  the same, for the posted names in their order
 * getAreaByChannels.ashx + channelNames     E4  {areaId, areaName} of the operator whose channels best match
 * getChannelEpg.ashx?channelId&amp;date          guide {channelId, date, epgs: [{epgId, startTime, duration, programName, programID}]}
 * getHotPictures.ashx?areaId                E5  [{poster, programId, programName, recommandType, showFlag}], best scores first
 * getWeekRecommend.ashx?areaId              E6  [{progType, progTypeId, recomPrograms: [{channel, poster, programId, programName, recommandType, score}]}]
 * getProgramDetail.ashx?programId&amp;epgId      E7  {actors, details, director, episodeCount, episodeNumber, poster, programID, ...}
 * getEpisodeDetail.ashx?programId&amp;episode    E8  {episodeNumber, detail}
 * getProgramWeekEpg.ashx?areaId&amp;programName  E9  [{date, weekday, epgs: [{channel: {...}, epg: {..., endTime}}]}], today on
 * getHotSearch.ashx?count                   E10 [{name}]
 * search.ashx?areaId&amp;keyword                 E11 {channelResult, programResult, actorResult, directorResult}
 * </pre>
 * A region id that is no operator (the app's "0" before a choice) stands for every channel. Times are
 * "HH:mm" in the default time zone, durations whole seconds. An epgId is epochDay * 10000 + the
 * channel's position in the file * 100 + the slot's position in its day, a plain int.
 * recommandType: "1" on now, "2" starting within two hours, "0" later.
 */
public class DataServer {

	private static final List<String> STATISTICS = Arrays.asList("insertLoginLogs", "insertFavorChannel",
			"insertOrderTv", "insertFavorProg", "insertScoreData", "insertTransferTV", "insertViewTV");
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

	private final World world;
	private final File log;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Each channel's slots by channel id, in start order. */
	private final Map<String, List<String[]>> slots = new HashMap<String, List<String[]>>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	private DataServer(World world, File log, int port) throws IOException {
		this.world = world;
		this.log = log;
		for (String[] channel : world.all("channel"))
			slots.put(channel[1], new ArrayList<String[]>());
		for (String[] slot : world.all("slot"))
			slots.get(slot[1]).add(slot);
		for (List<String[]> list : slots.values())
			list.sort(Comparator.comparing((String[] slot) -> slot[2]));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
	}

	public static DataServer start(int port, File world, File log) throws IOException {
		DataServer server = new DataServer(World.load(world), log, port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The address the app keeps as its server prefix. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		DataServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8090, new File(args[0]),
				args.length > 2 ? new File(args[2]) : null);
		System.out.println("Data server at " + server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = host != null ? "http://" + host + "/" : url();
		if (path.startsWith("/AppInterface/") && path.endsWith(".ashx")) {
			String name = path.substring("/AppInterface/".length(), path.length() - ".ashx".length());
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			Object answer;
			if (name.equals("insertSuggest")) {
				record(name, body);
				answer = obj("result", "1");
			} else {
				if (exchange.getRequestMethod().equals("POST"))
					params.putAll(form(body));
				answer = answer(name, params, base, LocalDateTime.now());
			}
			if (answer != null)
				send(exchange, 200, "application/json; charset=utf-8", json(answer).getBytes("UTF-8"));
			else
				send(exchange, 404, "text/plain", "no such endpoint".getBytes("UTF-8"));
		} else if (path.endsWith(".png")) {
			send(exchange, 200, "image/png", image(path));
		} else if (path.startsWith("/notice/") && path.endsWith(".html")) {
			String[] notice = world.byId("notice", path.substring("/notice/".length(), path.length() - ".html".length()));
			if (notice != null)
				send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + notice[4] + "</h1><p>" + notice[5]
						+ "</p></body></html>").getBytes("UTF-8"));
			else
				send(exchange, 404, "text/plain", "no such notice".getBytes("UTF-8"));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	/** The answer of one AppInterface endpoint, or null when there is no such endpoint. */
	private Object answer(String name, Map<String, String> p, String base, LocalDateTime now) throws IOException {
		String region = param(p, "areaId");
		switch (name) {
		case "getVersion": {
			String[] version = world.all("version").get(0);
			int code;
			try {
				code = Integer.parseInt(param(p, "versionCode"));
			} catch (NumberFormatException e) {
				code = 0;
			}
			if (code >= Integer.parseInt(version[1]))
				return obj("versionIntro", "", "versionName", "0", "versionUrl", "");
			return obj("versionIntro", version[3], "versionName", version[2], "versionUrl", base + version[4]);
		}
		case "getProvinces": {
			List<Object> list = new ArrayList<Object>();
			for (String[] province : world.all("province"))
				list.add(obj("areaId", province[1], "areaName", province[2]));
			return list;
		}
		case "getCities": {
			List<Object> list = new ArrayList<Object>();
			for (String[] city : world.all("city")) {
				if (!city[2].equals(region))
					continue;
				List<Object> operators = new ArrayList<Object>();
				for (String[] operator : world.all("operator"))
					if (operator[2].equals(city[1]))
						operators.add(obj("areaId", operator[1], "areaName", operator[3]));
				list.add(obj("areaId", city[1], "areaName", city[3], "cityList", operators));
			}
			return list;
		}
		case "getSkins": {
			List<Object> list = new ArrayList<Object>();
			for (String[] skin : world.all("skin"))
				list.add(obj("skinFlag", skin[3], "skinId", skin[1], "skinName", skin[2], "skinPreview", base + skin[4],
						"skinUrl", base + skin[5], "terminal", skin[6]));
			return list;
		}
		case "getNotice": {
			String[] due = null;
			for (String[] notice : world.all("notice"))
				if (notice[2].compareTo(now.format(HHMM)) <= 0 && (notice[3].length() == 0 || inList(notice[3], region))
						&& (due == null || notice[2].compareTo(due[2]) >= 0))
					due = notice;
			if (due == null)
				return obj("id", "-1");
			Map<String, Object> answer = obj("id", due[1], "title", due[4], "content", due[5]);
			if (due[6].length() > 0)
				answer.put("detailUrl", base + due[6]);
			return answer;
		}
		case "getChannelTypes": {
			List<String[]> channels = channelsIn(region);
			List<Object> list = new ArrayList<Object>();
			for (String[] type : world.all("menutype"))
				if (type[1].equals("first"))
					list.add(obj("icon", base + type[4], "channelTypeId", type[2], "channelType", type[3]));
			for (String[] type : world.all("type"))
				for (String[] channel : channels)
					if (channel[4].equals(type[1])) {
						list.add(obj("icon", base + type[3], "channelTypeId", type[1], "channelType", type[2]));
						break;
					}
			for (String[] type : world.all("menutype"))
				if (type[1].equals("last"))
					list.add(obj("icon", base + type[4], "channelTypeId", type[2], "channelType", type[3]));
			return list;
		}
		case "getCurrentAndNextEpg": {
			String type = param(p, "channelTypeId");
			boolean all = false;
			for (String[] menuType : world.all("menutype"))
				all |= menuType[2].length() > 0 && menuType[2].equals(type);
			List<Object> list = new ArrayList<Object>();
			for (String[] channel : channelsIn(region))
				if (all || channel[4].equals(type))
					list.add(currentAndNext(channel, now, base));
			return list;
		}
		case "getCurrentAndNextEpgByNames": {
			List<Object> list = new ArrayList<Object>();
			for (String channelName : param(p, "channelNames").split(",")) {
				if (channelName.trim().length() == 0)
					continue;
				String[] channel = channelNamed(channelName.trim());
				if (channel != null)
					list.add(currentAndNext(channel, now, base));
				else
					list.add(obj("channelId", "", "channelName", channelName.trim(), "icon", "", "currNextEpg",
							obj("currentEpg", epg(null), "nextEpg", epg(null))));
			}
			return list;
		}
		case "getAreaByChannels": {
			List<String> names = new ArrayList<String>();
			for (String channelName : param(p, "channelNames").split(","))
				names.add(channelName.trim().toLowerCase(Locale.ENGLISH));
			String[] best = null;
			int bestMatches = 0, bestSize = 0;
			for (String[] operator : world.all("operator")) {
				List<String[]> channels = channelsIn(operator[1]);
				int matches = 0;
				for (String[] channel : channels)
					if (names.contains(channel[3].toLowerCase(Locale.ENGLISH)))
						matches++;
				if (matches > bestMatches || (matches > 0 && matches == bestMatches && channels.size() < bestSize)) {
					best = operator;
					bestMatches = matches;
					bestSize = channels.size();
				}
			}
			return best == null ? obj() : obj("areaId", best[1], "areaName", best[3]);
		}
		case "getChannelEpg": {
			String channelId = param(p, "channelId");
			String[] channel = world.byId("channel", channelId);
			List<Object> epgs = new ArrayList<Object>();
			if (channel != null) {
				try {
					for (Airing airing : airings(channel, LocalDate.parse(param(p, "date"))))
						epgs.add(epg(airing));
				} catch (RuntimeException e) {
					// a date that is no yyyy-MM-dd: no guide
				}
			}
			return obj("channelId", channelId, "date", param(p, "date"), "epgs", epgs);
		}
		case "getHotPictures": {
			List<Object> list = new ArrayList<Object>();
			for (String[] programme : airingIn(region, now)) {
				if (list.size() == 5)
					break;
				list.add(obj("poster", base + programme[9], "programId", programme[1], "programName", programme[2],
						"recommandType", recommandType(showing(programme[1], region, now), now), "showFlag", "1"));
			}
			return list;
		}
		case "getWeekRecommend": {
			List<String[]> programmes = airingIn(region, now);
			List<Object> list = new ArrayList<Object>();
			for (String[] category : world.all("progtype")) {
				List<Object> items = new ArrayList<Object>();
				for (String[] programme : programmes) {
					if (!programme[3].equals(category[1]))
						continue;
					Airing showing = showing(programme[1], region, now);
					items.add(obj("channel", showing.channel[3], "poster", base + programme[9], "programId", programme[1],
							"programName", programme[2], "recommandType", recommandType(showing, now), "score", programme[8]));
				}
				if (!items.isEmpty())
					list.add(obj("progType", category[2], "progTypeId", category[1], "recomPrograms", items));
			}
			return list;
		}
		case "getProgramDetail": {
			String[] programme = world.byId("programme", param(p, "programId"));
			if (programme == null)
				return obj();
			String[] type = world.byId("progtype", programme[3]);
			Airing airing = airing(param(p, "epgId"));
			int episode = airing != null && airing.slot[4].equals(programme[1]) ? episodeOf(airing) : 0;
			return obj("actors", programme[5].replace(",", ", "), "details", programme[11], "director", programme[6],
					"episodeCount", programme[10], "episodeNumber", String.valueOf(episode), "poster", base + programme[9],
					"programID", programme[1], "programName", programme[2], "region", programme[4],
					"releasetime", programme[7], "score", programme[8], "type", type != null ? type[2] : "");
		}
		case "getEpisodeDetail": {
			String[] programme = world.byId("programme", param(p, "programId"));
			int number;
			try {
				number = Integer.parseInt(param(p, "episode"));
			} catch (NumberFormatException e) {
				number = 0;
			}
			String detail = "";
			if (programme != null) {
				detail = number == 0 ? programme[11] : "Episode " + number + " of " + programme[2] + ".";
				for (String[] episode : world.all("episode"))
					if (episode[1].equals(programme[1]) && episode[2].equals(String.valueOf(number)))
						detail = episode[3];
			}
			return obj("episodeNumber", number, "detail", detail);
		}
		case "getProgramWeekEpg": {
			String programName = param(p, "programName");
			List<Object> days = new ArrayList<Object>();
			for (int i = 0; i < 7; i++) {
				LocalDate day = now.toLocalDate().plusDays(i);
				List<Airing> found = new ArrayList<Airing>();
				for (String[] channel : channelsIn(region))
					for (Airing airing : airings(channel, day))
						if (airing.slot[5].equalsIgnoreCase(programName))
							found.add(airing);
				if (found.isEmpty())
					continue;
				found.sort(Comparator.comparing((Airing airing) -> airing.start));
				List<Object> epgs = new ArrayList<Object>();
				for (Airing airing : found)
					epgs.add(obj("channel", obj("channelId", airing.channel[1], "channelName", airing.channel[3], "icon",
							base + airing.channel[5]), "epg", obj("duration", String.valueOf(airing.seconds()), "endTime",
							airing.end.format(HHMM), "epgId", String.valueOf(airing.epgId()), "programID", airing.slot[4],
							"programName", airing.slot[5], "startTime", airing.start.format(HHMM))));
				days.add(obj("date", day.toString(), "weekday", day.getDayOfWeek().getDisplayName(TextStyle.FULL,
						Locale.ENGLISH), "epgs", epgs));
			}
			return days;
		}
		case "getHotSearch": {
			int count;
			try {
				count = Integer.parseInt(param(p, "count"));
			} catch (NumberFormatException e) {
				count = 12;
			}
			List<Object> list = new ArrayList<Object>();
			for (String[] hot : world.all("hot"))
				if (list.size() < count)
					list.add(obj("name", hot[1]));
			return list;
		}
		case "search": {
			String keyword = param(p, "keyword").trim().toLowerCase(Locale.ENGLISH);
			List<Object> channels = new ArrayList<Object>();
			List<Object> programmes = new ArrayList<Object>();
			List<Object> actors = new ArrayList<Object>();
			List<Object> directors = new ArrayList<Object>();
			if (keyword.length() > 0) {
				for (String[] channel : channelsIn(region))
					if (channel[3].toLowerCase(Locale.ENGLISH).contains(keyword))
						channels.add(currentAndNext(channel, now, base));
				for (String[] programme : world.all("programme")) {
					Map<String, Object> item = obj("programId", programme[1], "programName", programme[2], "score",
							programme[8], "poster", base + programme[9]);
					if (programme[2].toLowerCase(Locale.ENGLISH).contains(keyword))
						programmes.add(item);
					if (programme[5].toLowerCase(Locale.ENGLISH).contains(keyword))
						actors.add(item);
					if (programme[6].toLowerCase(Locale.ENGLISH).contains(keyword))
						directors.add(item);
				}
			}
			return obj("channelResult", obj("searchType", "channel", "currNextEpgs", channels),
					"programResult", obj("searchType", "program", "programs", programmes),
					"actorResult", obj("searchType", "actor", "programs", actors),
					"directorResult", obj("searchType", "director", "programs", directors));
		}
		default:
			if (!STATISTICS.contains(name))
				return null;
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> entry : p.entrySet())
				text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			record(name, text.toString());
			return obj("result", "1");
		}
	}

	/** One showing of a slot on a day. */
	private class Airing {
		final String[] channel;
		final String[] slot;
		final int index;
		final LocalDate day;
		final LocalDateTime start;
		final LocalDateTime end;

		Airing(String[] channel, int index, LocalDate day) {
			this.channel = channel;
			this.slot = slots.get(channel[1]).get(index);
			this.index = index;
			this.day = day;
			start = day.atTime(LocalTime.parse(slot[2]));
			end = start.plusMinutes(Integer.parseInt(slot[3]));
		}

		long seconds() {
			return Integer.parseInt(slot[3]) * 60L;
		}

		long epgId() {
			return day.toEpochDay() * 10000 + (world.all("channel").indexOf(channel) + 1) * 100 + index;
		}
	}

	private List<Airing> airings(String[] channel, LocalDate day) {
		List<Airing> list = new ArrayList<Airing>();
		for (int i = 0; i < slots.get(channel[1]).size(); i++)
			list.add(new Airing(channel, i, day));
		return list;
	}

	/** The showings of yesterday, today and tomorrow, in time order. */
	private List<Airing> around(String[] channel, LocalDate today) {
		List<Airing> list = new ArrayList<Airing>();
		for (int i = -1; i <= 1; i++)
			list.addAll(airings(channel, today.plusDays(i)));
		return list;
	}

	/** The showing an epgId names, or null. */
	private Airing airing(String epgId) {
		try {
			long id = Long.parseLong(epgId);
			String[] channel = world.all("channel").get((int) (id / 100 % 100) - 1);
			return new Airing(channel, (int) (id % 100), LocalDate.ofEpochDay(id / 10000));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A series goes on one episode a showing, round and round; 0 for a single programme. */
	private int episodeOf(Airing airing) {
		int episodes = Integer.parseInt(world.byId("programme", airing.slot[4])[10]);
		if (episodes <= 1)
			return 0;
		int perDay = 0, before = 0;
		List<String[]> day = slots.get(airing.channel[1]);
		for (int i = 0; i < day.size(); i++)
			if (day.get(i)[4].equals(airing.slot[4])) {
				perDay++;
				if (i < airing.index)
					before++;
			}
		return (int) ((airing.day.toEpochDay() * perDay + before) % episodes) + 1;
	}

	/** The app's rows show "no information" for the start time "null". */
	private Map<String, Object> epg(Airing airing) {
		if (airing == null)
			return obj("epgId", "", "duration", "", "startTime", "null", "programName", "", "programID", "");
		return obj("epgId", String.valueOf(airing.epgId()), "duration", String.valueOf(airing.seconds()), "startTime",
				airing.start.format(HHMM), "programName", airing.slot[5], "programID", airing.slot[4]);
	}

	private Map<String, Object> currentAndNext(String[] channel, LocalDateTime now, String base) {
		Airing current = null, next = null;
		for (Airing airing : around(channel, now.toLocalDate())) {
			if (!airing.start.isAfter(now) && airing.end.isAfter(now))
				current = airing;
			else if (next == null && airing.start.isAfter(now))
				next = airing;
		}
		return obj("channelId", channel[1], "channelName", channel[3], "icon", base + channel[5], "currNextEpg",
				obj("currentEpg", epg(current), "nextEpg", epg(next)));
	}

	/** The channels of an operator; every channel for any other region id. */
	private List<String[]> channelsIn(String region) {
		if (world.byId("operator", region) == null)
			return world.all("channel");
		List<String[]> list = new ArrayList<String[]>();
		for (String[] channel : world.all("channel"))
			if (inList(channel[6], region))
				list.add(channel);
		return list;
	}

	private String[] channelNamed(String name) {
		for (String[] channel : world.all("channel"))
			if (channel[3].equalsIgnoreCase(name))
				return channel;
		return null;
	}

	/** The showing of a programme in a region that is on now, or else the next one; null if it never airs there. */
	private Airing showing(String programmeId, String region, LocalDateTime now) {
		Airing first = null;
		for (String[] channel : channelsIn(region))
			for (Airing airing : around(channel, now.toLocalDate()))
				if (airing.slot[4].equals(programmeId) && airing.end.isAfter(now)
						&& (first == null || airing.start.isBefore(first.start)))
					first = airing;
		return first;
	}

	/** The programmes that air in a region, best score first. */
	private List<String[]> airingIn(String region, LocalDateTime now) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] programme : world.all("programme"))
			if (showing(programme[1], region, now) != null)
				list.add(programme);
		list.sort(Collections.reverseOrder(Comparator.comparing((String[] programme) -> Double.valueOf(programme[8]))));
		return list;
	}

	private static String recommandType(Airing showing, LocalDateTime now) {
		if (!showing.start.isAfter(now))
			return "1";
		return showing.start.isBefore(now.plusHours(2)) ? "2" : "0";
	}

	private static boolean inList(String commaList, String id) {
		return Arrays.asList(commaList.split(",")).contains(id);
	}

	/** Appends one line (time, endpoint, what was sent) to the log, or prints it without one. */
	private synchronized void record(String name, String text) throws IOException {
		String line = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\t" + name + "\t"
				+ text.replace('\n', ' ') + "\n";
		if (log == null) {
			System.out.print(line);
			return;
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
		try {
			out.write(line);
		} finally {
			out.close();
		}
	}

	/** A solid-colour PNG, its colour from the path: posters 200x280, everything else 64x64. */
	private byte[] image(String path) throws IOException {
		byte[] png = images.get(path);
		if (png == null) {
			System.setProperty("java.awt.headless", "true");
			boolean poster = path.startsWith("/poster/");
			BufferedImage image = new BufferedImage(poster ? 200 : 64, poster ? 280 : 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			images.put(path, png = bytes.toByteArray());
		}
		return png;
	}

	private static String param(Map<String, String> params, String name) {
		String value = params.get(name);
		return value != null ? value : "";
	}

	/** The fields of a query string or form body, decoded, in their order. */
	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A JSON object from alternating keys and values, in that order. */
	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** Maps, lists, numbers and strings as JSON text. */
	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value)
				out.append(out.length() > 1 ? "," : "").append(json(item));
			out.append(']');
		} else if (value instanceof Number) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		}
		return out.toString();
	}
}
