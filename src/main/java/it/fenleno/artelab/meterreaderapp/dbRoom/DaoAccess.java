/*
 * Room queries on the Image table: the insert returns the new row's id, the update rewrites one
 * row's value by id, and the delete and the select act on every row.
 */
package it.fenleno.artelab.meterreaderapp.dbRoom;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface DaoAccess {
    @Insert
    long insertSingleImage(Image image);

    @Query("UPDATE Image SET readValue = :readValue WHERE id = :id")
    void updateImage(long id, String readValue);

    @Query("DELETE FROM Image")
    void deleteImages();

    @Query("SELECT * FROM Image")
    List<Image> fetchAllImages();
}
