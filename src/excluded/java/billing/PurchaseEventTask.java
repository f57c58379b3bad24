/*
 * Runs event-store jobs selected by kind and builds the event list for an upload query. runTask
 * either deletes events by id or marks payloads with an error code, both through the
 * EventStoreHolder passed as owner. apply runs with an open database: it gathers events for one
 * priority, tops them up from the other priorities to the storage limit and attaches each event's
 * metadata.
 */
package billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.EventQueryBuilder;

import events.EventBuilder;
import events.EventQuery;
import functions.DatabaseFunction;
import metrics.ErrorCode;
import model.Priority;
import storage.EventMeta;
import storage.EventRow;
import storage.EventStorage;
import storage.EventTask;
import upload.EventStoreHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class PurchaseEventTask implements DatabaseFunction, EventTask
{
    public final int kind;
    public final Object owner;
    public final Object data;

    public PurchaseEventTask(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public Object runTask() {
        switch (kind) {
            case 1: {
                final EventStoreHolder holder = (EventStoreHolder) owner;
                final Iterable eventIds = (Iterable) data;
                final EventStorage storage = (EventStorage) holder.eventStore;
                // An empty id collection returns without touching the database.
                if (eventIds.iterator().hasNext()) {
                    final String sql = "DELETE FROM events WHERE _id in " + EventStorage.joinIds(eventIds);
                    storage.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                final EventStoreHolder holder = (EventStoreHolder) owner;
                // Each entry pairs a payload key with the int id passed to markPayload, and all of
                // them are tagged with ErrorCode.INVALID_PAYLOD.
                for (final Map.Entry<String, Integer> id : ((HashMap<String, Integer>) data).entrySet()) {
                    ((EventStorage) holder.storeHandle).markPayload(id.getValue().intValue(), ErrorCode.INVALID_PAYLOD, id.getKey());
                }
                return null;
            }
        }
    }

    @Override
    public Object apply(final Object argument) {
        final EventStorage storage = (EventStorage) owner;
        final EventQuery query = (EventQuery) data;
        final SQLiteDatabase db = (SQLiteDatabase) argument;
        // The requested priority is read first and may fill the whole limit by itself.
        final List<EventRow> results = storage.queryEvents(db, query, storage.limits.limit);
        // Remaining room goes to the other priorities in enum order. Example: a limit of 10 and 7
        // rows from the requested priority leave needed at 3 for the next priority, and once
        // results reach 10 the loop stops.
        for (final Priority priority : Priority.values()) {
            if (priority != query.priority) {
                final int needed = storage.limits.limit - results.size();
                if (needed <= 0) {
                    break;
                }
                final EventQueryBuilder extra = EventQuery.builder();
                extra.setEventType(query.eventType);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                extra.priority = priority;
                extra.destination = query.destination;
                results.addAll(storage.queryEvents(db, extra.build(), needed));
            }
        }
        final Map<Long, Set<EventMeta>> metaMap = new HashMap<>();
        // One IN query loads metadata for every collected event at once, instead of one query per
        // row.
        final StringBuilder sub = new StringBuilder("event_id IN (");
        for (int i = 0; i < results.size(); ++i) {
            sub.append(results.get(i).id);
            if (i < results.size() - 1) {
                sub.append(',');
            }
        }
        sub.append(')');
        final Cursor metaCursor = db.query("event_metadata",
                new String[]{"event_id", "name", "value"
                }, sub.toString(), null, null, null, null);
        try {
            while (metaCursor.moveToNext()) {
                // Rows are grouped by event_id into one set per event.
                Set<EventMeta> metas = metaMap.get(metaCursor.getLong(0));
                if (metas == null) {
                    metas = new HashSet<>();
                    metaMap.put(metaCursor.getLong(0), metas);
                }
                metas.add(new EventMeta(metaCursor.getString(1), metaCursor.getString(2)));
            }
        }
        finally {
            metaCursor.close();
        }
        final ListIterator<EventRow> iter = results.listIterator();
        while (iter.hasNext()) {
            final EventRow row = iter.next();
            final long id = row.id;
            // Events without metadata keep their row unchanged.
            if (!metaMap.containsKey(id)) {
                continue;
            }
            final EventBuilder newEvent = row.snapshot.toBuilder();
            for (final EventMeta meta : metaMap.get(id)) {
                newEvent.add(meta.name, meta.value);
            }
            // set replaces the row in place, so the list keeps its order while each enriched event
            // carries its metadata as added fields.
            iter.set(new EventRow(id, row.query, newEvent.build()));
        }
        return results;
    }
}
