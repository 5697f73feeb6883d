/*
 * Holds the JSON metadata map of one item and loads it lazily from the database. The first access
 * runs a database handler that selects the metadata blob whose row id is the key's priority,
 * parses it with setMetadata, and falls back to an empty map when no row exists or the query
 * fails. After that, the map stays cached in the field. equals forces that load on both sides, but
 * toString does not.
 */
package flipboard.service;

import androidx.collection.ArrayMap;

import json.JsonMapper;

import java.util.Map;

import app.ext.StringFormatter;
import app.ext.MapUtil;

import app.feed.Logger;

public class ItemMetadata {
    static final Logger log = FlipboardManager.getInstance().getLog();
    Map<String, Object> metadata;
    /**
     * The key supplies the description the database handler is opened with, and the priority that
     * serves as the row id.
     */
    Described itemKey;

    public ItemMetadata(Described itemKey) {
        this.itemKey = itemKey;
    }

    // Loads the metadata from the database on first access.
    private Map<String, Object> getMetadata() {
        if (this.metadata == null) {
            loadMetadata();
        }
        return this.metadata;
    }

    private void loadMetadata() {
        FlipboardManager.getInstance().withDatabaseHandler(this.itemKey.getDescription(), new DatabaseHandler() {
            @Override
            public void initialize() {
                try {
                    // The row id is the key's priority turned into a string for the query
                    // argument.
                    this.rawQuery(StringFormatter.format("select metadata from %s where id=?", this.tableName), String.valueOf(ItemMetadata.this.itemKey.getPriority()));
                    if (this.cursor.moveToNext()) {
                        ItemMetadata.this.setMetadata(getBlob("metadata"));
                    }
                } catch (Exception ex) {
                    ItemMetadata.log.error("Unexpected exception: %s loading %s.%d.metadata", ex, this.tableName, ItemMetadata.this.itemKey.getPriority());
                }
                // Fall back to an empty map when nothing could be loaded.
                if (ItemMetadata.this.metadata == null) {
                    ItemMetadata.this.metadata = new ArrayMap<>();
                }
            }
        });
    }

    public Map<String, Object> getMetadataValue(String key) {
        return MapUtil.getMap(getMetadata(), key);
    }

    public void setMetadata(byte[] blob) {
        if (blob != null) {
            // The JSON blob is parsed as a plain Map, and a null blob yields an empty map instead.
            this.metadata = JsonMapper.fromJson(blob, Map.class);
        } else {
            this.metadata = new ArrayMap<>();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Calling getMetadata on both objects loads either map that is not yet loaded before they
        // are compared.
        return (o instanceof ItemMetadata) && getMetadata().equals(((ItemMetadata) o).getMetadata());
    }

    @Override
    public String toString() {
        // Reads the field directly, so logging an unloaded item does not trigger a database query.
        Map<String, Object> map = this.metadata;
        if (map == null) {
            return "<not loaded>";
        }
        return JsonMapper.toJson(map);
    }
}
