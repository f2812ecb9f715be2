/*
 * Response body of the photo upload, filled by Gson; photo is the value copied into the stored
 * user.
 */
package ru.ixtero.model.personalarea;

public class UploadPhoto {
    private String photo;

    public String getPhoto() {
        return photo;
    }
}
