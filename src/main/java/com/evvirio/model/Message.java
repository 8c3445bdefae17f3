/*
 * A storable message with a random UUID, title, body, creation date, tag, duration, and pinned and
 * read flags. Every field is changed through its own setter with no checks. Only uuid and the two
 * flags have defaults, so the text fields and createdAt stay null and duration stays 0 until set.
 */
package com.evvirio.model;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

public class Message extends RealmObject {
    /**
     * A new random UUID is drawn on each construction, and setUuid replaces it.
     */
    private String uuid = UUID.randomUUID().toString();
    private String title;
    private String body;
    /**
     * No default, so getCreatedAt returns null until setCreatedAt is called.
     */
    private Date createdAt;
    private String tag;
    /**
     * A plain long with no unit enforced here, which defaults to 0.
     */
    private long duration;
    /**
     * Both flags start false, so a new message is unpinned and unread.
     */
    private boolean pinned = false;
    private boolean read = false;

    public String getUuid() {
        return uuid;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isRead() {
        return read;
    }

    public String getTag() {
        return tag;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPinned() {
        return pinned;
    }
}
