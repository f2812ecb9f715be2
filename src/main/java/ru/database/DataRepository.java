package ru.database;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.App;
import ru.database.entitys.UserEntity;

/**
 * The local data: the signed-in user in a Room database. Writes run off the main thread.
 */
public class DataRepository {
    private static DataRepository instance;
    private final AppDatabase db;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private DataRepository() {
        db = Room.databaseBuilder(App.getContext(), AppDatabase.class, "salon.db").build();
    }

    public static synchronized DataRepository getInstance() {
        if (instance == null)
            instance = new DataRepository();
        return instance;
    }

    /**
     * Holds null while no user is stored.
     */
    public LiveData<UserEntity> getUser() {
        return db.userDao().getUser();
    }

    public void saveUser(UserEntity user) {
        executor.execute(() -> db.userDao().insert(user));
    }

    /**
     * Clears every table, then calls callback.onDone() on the main thread.
     */
    public void nukeAll(dbCallback callback) {
        executor.execute(() -> {
            db.clearAllTables();
            new Handler(Looper.getMainLooper()).post(callback::onDone);
        });
    }

    public interface dbCallback {
        void onDone();
    }
}
