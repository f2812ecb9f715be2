/*
 * Wraps the Retrofit REST API so that each call returns a fresh LiveData of ObjectResponse.
 * request starts every stream at LOADING and runs a success action for each call, such as saving
 * the user to the Room database. It then posts SUCCESS with the body, or ERROR with a message.
 * Sign-in, sign-up, profile update and photo upload all save the returned or changed user through
 * DataRepository, so Room observers update too; the services call saves nothing.
 */
package ru.ixtero;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import ru.App;
import ru.R;
import ru.database.DataRepository;
import ru.database.entitys.UserEntity;
import ru.enums.NetworkStatus;
import ru.enums.TypeResponse;
import ru.ixtero.model.ObjectResponse;
import ru.ixtero.model.personalarea.UploadPhoto;
import ru.ixtero.model.services.ServiceType;

public class RestRepository {
    private static RestRepository instance;
    /**
     * The base URL comes from a string resource, so App.getContext must already be set; Gson
     * converts request and response bodies.
     */
    private final Api api = new Retrofit.Builder()
            .baseUrl(App.getContext().getString(R.string.api_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api.class);

    public static synchronized RestRepository getInstance() {
        if (instance == null)
            instance = new RestRepository();
        return instance;
    }

    public LiveData<ObjectResponse> signIn(String email, String password) {
        // Sign-in and sign-up pass a null token and post their form values as a JSON object built
        // by fields; the UserEntity the server returns is saved locally.
        return request(api.user("sign_in", null, fields("email", email, "password", password)),
                TypeResponse.SIGN_IN, DataRepository.getInstance()::saveUser);
    }

    public LiveData<ObjectResponse> signUp(String name, String email, String phone, String password) {
        return request(api.user("sign_up", null, fields("name", name, "email", email, "phone", phone, "password", password)),
                TypeResponse.SIGN_UP, DataRepository.getInstance()::saveUser);
    }

    public LiveData<ObjectResponse> updateUserData(UserEntity user) {
        // Sends the whole user object as the body, so Gson writes every field, and also sends its
        // token as a header.
        return request(api.user("user", user.getToken(), user),
                TypeResponse.UPDATE_USER_DATA, DataRepository.getInstance()::saveUser);
    }

    public LiveData<ObjectResponse> uploadUserPhoto(UserEntity user, String base64) {
        return request(api.uploadUserPhoto(user.getToken(), fields("photo", base64)),
                TypeResponse.UPLOAD_USER_PHOTO, uploadPhoto -> {
                    user.setPhoto(uploadPhoto.getPhoto());
                    DataRepository.getInstance().saveUser(user);
                });
    }

    public LiveData<ObjectResponse> getServices() {
        // An empty action: the services list only goes to observers.
        return request(api.getServices(), TypeResponse.GET_SERVICES, services -> { });
    }

    /**
     * Reads the arguments as key and value pairs, so fields("a","1","b","2") gives {a=1, b=2}. The
     * count must be even, or the last key reads past the array end and throws. A repeated key
     * keeps its last value.
     */
    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        return fields;
    }

    private static <T> LiveData<ObjectResponse> request(Call<T> call, TypeResponse type, Consumer<T> onSuccess) {
        // Starts at LOADING so an observer can disable input before any answer arrives; a new
        // instance per call means observers never see another call's result.
        MutableLiveData<ObjectResponse> data = new MutableLiveData<>(new ObjectResponse(NetworkStatus.LOADING, type, null));
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A success code with an empty body is handled as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    // Runs before SUCCESS is posted, so the save is already queued by the time
                    // observers react.
                    onSuccess.accept(response.body());
                    data.postValue(new ObjectResponse(NetworkStatus.SUCCESS, type, response.body()));
                    return;
                }
                try {
                    // The server's error text becomes the message shown to the user; if reading
                    // that text throws, the exception's own message is used instead.
                    onFailure(call, new IOException(response.errorBody().string()));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // postValue allows this to run on any thread; the posted message may be null.
                data.postValue(new ObjectResponse(NetworkStatus.ERROR, type, t.getMessage()));
            }
        });
        return data;
    }

    interface Api {
        /**
         * The path segment picks the user endpoint: sign_in, sign_up or user.
         */
        @POST("{action}")
        Call<UserEntity> user(@Path("action") String action, @Header("token") String token, @Body Object body);

        @POST("photo")
        Call<UploadPhoto> uploadUserPhoto(@Header("token") String token, @Body Map<String, String> body);

        @GET("services")
        Call<List<ServiceType>> getServices();
    }
}
