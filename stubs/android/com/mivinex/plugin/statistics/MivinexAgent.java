package com.mivinex.plugin.statistics;

import android.content.Context;
import android.util.Log;

import com.mivinex.plugin.statistics.objects.CustomInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's statistics plugin (com.mivinex.plugin.statistics). It sends nothing
 * anywhere: it keeps every event it is given, in order, as one line each ("create|…",
 * "event|id|label…", "flow|key|a|b|c|i|j", "adv|key|op|type|position"), writes it to the log
 * (tag MivinexAgent), and flush appends the lines not yet written to the file
 * files/mivinex_events.log. getEvents reads back every line kept since the process started.
 */
public class MivinexAgent {

	private static final String TAG = "MivinexAgent";
	public static final String LOG_FILE = "mivinex_events.log";

	private static final List<String> events = new ArrayList<String>();
	private static int flushed = 0;

	public static void onCreate(Context context, CustomInfo info, boolean debug) {
		add("create|" + info + "|" + debug);
	}

	public static void onEvent(Context context, String eventId, String... labels) {
		StringBuilder sb = new StringBuilder("event|").append(eventId);
		for (String label : labels) {
			sb.append('|').append(label);
		}
		add(sb.toString());
	}

	public static void onFlowAdd(Context context, String key, String a, String b, String c,
			int op, int type) {
		add("flow|" + key + "|" + a + "|" + b + "|" + c + "|" + op + "|" + type);
	}

	public static void onAdvEvent(String key, int op, int advType, int position) {
		add("adv|" + key + "|" + op + "|" + advType + "|" + position);
	}

	/** Appends the events not yet written to files/mivinex_events.log. */
	public static void flush(Context context) {
		List<String> pending;
		synchronized (events) {
			pending = new ArrayList<String>(events.subList(flushed, events.size()));
			flushed = events.size();
		}
		if (pending.isEmpty()) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
			for (String line : pending) {
				writer.write(line + "\n");
			}
		} catch (IOException e) {
			Log.e(TAG, "flush", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Every event line kept since the process started, oldest first. */
	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	private static void add(String line) {
		synchronized (events) {
			events.add(line);
		}
		Log.i(TAG, line);
	}
}
