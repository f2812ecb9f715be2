/*
 * Room row and Parcelable for the signed-in user, stored in the user table with id as its key. It
 * crosses bundles and intents as one JSON string that Gson writes from all fields and reads back
 * into them, so parcelling needs no field order.
 */
package ru.database.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

@Entity(tableName = "user")
public class UserEntity implements Parcelable {
    /**
     * Primary key: saving another user with the same id overwrites the stored one.
     */
    @PrimaryKey
    public long id;
    private String name;
    private String email;
    private String phone;
    private String photo;
    /**
     * Sent as the token header by the REST calls made on behalf of this user.
     */
    public String token;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serializes every field, the private ones and token included, so createFromParcel
        // gets the same values back.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), UserEntity.class);
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getToken() {
        return token;
    }
}
