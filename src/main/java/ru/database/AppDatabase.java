package ru.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import ru.database.entitys.UserEntity;

@Database(entities = {UserEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDao userDao();

    @Dao
    public interface UserDao {
        @Query("SELECT * FROM user LIMIT 1")
        LiveData<UserEntity> getUser();

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(UserEntity user);
    }
}
