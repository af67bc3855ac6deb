package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data that the stand-ins for the set-top box and the data server share (stubs/world.txt):
 * one record a line, its kind first, fields separated by tabs; '#' starts a comment line. The
 * file itself says which fields each kind has.
 */
public class World {

	private final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();

	public static World load(File file) throws IOException {
		World world = new World();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] fields = line.split("\t", -1);
				List<String[]> list = world.records.get(fields[0]);
				if (list == null)
					world.records.put(fields[0], list = new ArrayList<String[]>());
				list.add(fields);
			}
		} finally {
			in.close();
		}
		return world;
	}

	/** The records of one kind, in file order; field 0 is the kind. */
	public List<String[]> all(String kind) {
		List<String[]> list = records.get(kind);
		return list == null ? Collections.<String[]> emptyList() : list;
	}

	/** The first record of a kind whose field 1 (its id) is the given one, or null. */
	public String[] byId(String kind, String id) {
		for (String[] record : all(kind))
			if (record[1].equals(id))
				return record;
		return null;
	}
}
