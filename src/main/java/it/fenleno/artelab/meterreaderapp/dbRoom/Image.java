/*
 * Room entity for one stored reading, with its integer value and the base64 text of its image.
 */
package it.fenleno.artelab.meterreaderapp.dbRoom;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One stored reading: the value read and the image sent, encoded in base64.
 */
@Entity
public class Image {
    /**
     * The constructor leaves it at 0; autoGenerate makes Room assign a fresh id on insert, which
     * insertSingleImage returns.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int readValue;
    private String imageEncoded;

    public Image(int readValue, String imageEncoded) {
        this.readValue = readValue;
        this.imageEncoded = imageEncoded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getReadValue() {
        return readValue;
    }

    public String getImageEncoded() {
        return imageEncoded;
    }
}
