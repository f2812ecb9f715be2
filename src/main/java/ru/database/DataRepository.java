/*
 * Holds the app's one Room database, which has a single user table, and runs writes on one
 * background thread. Readers get a LiveData that Room refreshes after each write, so saveUser and
 * nukeAll reach observers of getUser without further calls.
 */
package ru.database;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.App;
import ru.database.entitys.UserEntity;

public class DataRepository {
    private static DataRepository instance;
    /**
     * Built on the first getInstance call, which needs App.onCreate to have run so that a Context
     * exists.
     */
    private final AppDatabase db = Room.databaseBuilder(App.getContext(), AppDatabase.class, "salon.db").build();
    /**
     * A single thread runs writes in the order they were submitted and keeps them off the main
     * thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized DataRepository getInstance() {
        if (instance == null)
            instance = new DataRepository();
        return instance;
    }

    public LiveData<UserEntity> getUser() {
        return db.userDao().getUser();
    }

    public void saveUser(UserEntity user) {
        executor.execute(() -> db.userDao().insert(user));
    }

    public void nukeAll(dbCallback callback) {
        executor.execute(() -> {
            db.clearAllTables();
            // The callback is posted to the main looper so it can touch views, and it runs only
            // after the tables are cleared.
            new Handler(Looper.getMainLooper()).post(callback::onDone);
        });
    }

    public interface dbCallback {
        void onDone();
    }

    @Database(entities = {UserEntity.class}, version = 1, exportSchema = false)
    public abstract static class AppDatabase extends RoomDatabase {
        public abstract UserDao userDao();
    }

    @Dao
    public interface UserDao {
        /**
         * Delivers the first row, or null when the table is empty.
         */
        @Query("SELECT * FROM user LIMIT 1")
        LiveData<UserEntity> getUser();

        /**
         * Inserting a user whose id is already stored replaces that row instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(UserEntity user);
    }
}
