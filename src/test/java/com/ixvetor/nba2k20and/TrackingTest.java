/*
 * Checks that the game's tracking calls reach Mixpanel by reading the SQLite queue the Mixpanel
 * library keeps in the app's "mixpanel" database. The library writes that queue on its own thread,
 * so queued polls a table until an expected fragment appears. The test checks the "match" event's
 * own properties, super properties, identity and timed duration. It then checks that profile set,
 * increment and charge calls land in the anonymous people table.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /** The records of one table of Mixpanel's own queue, once it holds the text last. */
    private static String queued(gameactivity game, String table, String last)
            throws InterruptedException, JSONException {
        String path = game.getDatabasePath("mixpanel").getPath();
        // Up to 250 tries, about 5 seconds. The sleep sits in the update clause, so the first try
        // reads at once.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            // The database file exists only after Mixpanel's first write; until then there is
            // nothing to open.
            if (!game.getDatabasePath("mixpanel").exists()) {
                continue;
            }
            JSONArray records = new JSONArray();
            // Only rows for the game's token are read, ordered by _id so records come in the order
            // queued. Each data column holds one JSON record.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.query(table, new String[] {"data"}, "token = ?",
                         new String[] {gameactivity.MIXPANEL_API_TOKEN}, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    records.put(new JSONObject(cursor.getString(0)));
                }
            }
            // The match is on the whole serialized array, so last must be a raw JSON fragment such
            // as "event":"menu".
            if (records.toString().contains(last)) {
                return records.toString();
            }
        }
        // Reached only when all tries pass without the fragment, and the message names the table
        // and fragment.
        throw new AssertionError("Mixpanel queued no " + last + " in " + table);
    }

    @Test
    public void trackingCallsReachMixpanel() throws Exception {
        gameactivity game = GameActivityTest.launch().get();

        JSONObject values = game.CreateDictionary();
        game.AddAttributeNameToDictionary(values, "mode", "season");
        game.AddAttributeNumberToDictionary(values, "quarter", 2f);
        JSONObject team = game.CreateDictionary();
        game.AddAttributeNameToDictionary(team, "team", "red");
        // team=red becomes a super property, so every later event carries it.
        game.RegisterSuperProperties(team);
        JSONObject once = game.CreateDictionary();
        game.AddAttributeNameToDictionary(once, "team", "blue");
        game.AddAttributeNameToDictionary(once, "first", "yes");
        // RegisterSuperPropertiesOnce leaves the existing team=red in place and adds only
        // first=yes, as the assertions on the match event expect.
        game.RegisterSuperPropertiesOnce(once);
        game.Identify("player-7");
        // TrackTime comes before TrackEvent("match"), so the match event gets a $duration
        // property.
        game.TrackTime("match");
        game.TrackEvent("match", values);
        game.TrackEvent("menu");

        // Waits for "menu", the last event tracked, before searching for "match". If no match
        // event is found, match stays null and the first assertion throws a NullPointerException.
        JSONArray events = new JSONArray(queued(game, "events", "\"event\":\"menu\""));
        JSONObject match = null;
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("event").equals("match")) {
                match = events.getJSONObject(i).getJSONObject("properties");
            }
        }
        assertEquals("season", match.getString("mode"));
        // 2f converts to exactly 2.0, so a delta of 0 is enough.
        assertEquals(2.0, match.getDouble("quarter"), 0);
        assertEquals("red", match.getString("team"));
        assertEquals("yes", match.getString("first"));
        // Identify sets the distinct_id on events tracked after it.
        assertEquals("player-7", match.getString("distinct_id"));
        assertTrue(match.has("$duration"));

        game.SetProfile(values);
        game.Increment("wins", 1f);
        game.TrackCharge(4.99, null);
        // Identify names the events' user only, so Mixpanel keeps profile updates as anonymous.
        String records = queued(game, "anonymous_people", "$amount");
        // The records text is the assertion message, so a failure shows the whole queue.
        assertTrue(records, records.contains("\"$set\":{") && records.contains("\"mode\":\"season\""));
        // The fragment ends at 1, so it matches whether the float increment is written as 1 or
        // 1.0.
        assertTrue(records, records.contains("\"$add\":{\"wins\":1"));
        assertTrue(records, records.contains("\"$amount\":4.99"));
    }
}
