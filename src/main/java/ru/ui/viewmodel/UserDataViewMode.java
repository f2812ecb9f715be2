/*
 * ViewModel that exposes the stored user from Room and forwards only non-null values, so an
 * emptied table leaves the last user in place.
 */
package ru.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import ru.database.DataRepository;
import ru.database.entitys.UserEntity;

public class UserDataViewMode extends ViewModel {
    private final MediatorLiveData<UserEntity> user = new MediatorLiveData<>();

    public UserDataViewMode() {
        // The Room query runs only while this mediator has an active observer.
        user.addSource(DataRepository.getInstance().getUser(), userEntity -> {
            if (userEntity != null)
                user.setValue(userEntity);
        });
    }

    public LiveData<UserEntity> getUser() {
        return user;
    }
}
