/*
 * Registers or validates this device with a backend and reports the result through listener
 * callbacks. One shared instance reads the brand, serial, model and Android secure ID once, at
 * construction. Each request method builds a Device from those cached values and enqueues an
 * asynchronous Retrofit call. A successful response is checked for an empty body, and an error
 * body is parsed as Device JSON to get its message. Transport failures are turned into text by
 * SchedulerUtils.
 */
package in.norvedex.scheduler.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import in.norvedex.scheduler.R;
import in.norvedex.scheduler.model.Device;
import in.norvedex.scheduler.utils.SchedulerUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APIManager {

    private Context mContext;
    private String serialNumber, androidId, brand, model;

    /**
     * Created lazily by getInstance without synchronization. The context from the first call is
     * kept for the instance's lifetime, and contexts passed later are ignored.
     */
    private static APIManager instance;

    public static APIManager getInstance(Context context) {
        if (instance == null) {
            instance = new APIManager(context);
        }
        return instance;
    }

    private APIManager(Context context) {
        this.mContext = context;
        // Device values are read only once here, so later calls reuse the same identifiers.
        getValues();
    }

    public void validateDevice(final OnValidationListener onValidationListener) {
        // A null or empty androidId fails at once, with no network call. getAndroidId returns ""
        // when the lookup throws.
        if (TextUtils.isEmpty(androidId)) {
            onValidationListener.onValidationFailed("Failed to get device details");
            return;
        }
        Device device = new Device();
        device.androidId = androidId;
        device.serialNumber = serialNumber;
        device.brand = brand;
        device.model = model;
        CARetrofit.INSTANCE.createService(APIService.class).validateDevice(device).enqueue(new Callback<Device>() {
            @Override
            public void onResponse(@NonNull Call<Device> call, @NonNull Response<Device> response) {
                if (response.isSuccessful()) {
                    Device res = response.body();
                    if (res == null) {
                        onValidationListener.onValidationFailed("Received empty response");
                        return;
                    }
                    // The active flag decides the outcome. True passes the body to
                    // onValidationSuccess, and false reports the device_not_valid string resource.
                    if (res.active != null) {
                        if (res.active) {
                            onValidationListener.onValidationSuccess(res);
                            return;
                        } else {
                            onValidationListener.onValidationFailed(mContext.getString(R.string.device_not_valid));
                            return;
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // The error body is read with the same JSON shape as Device so that its
                        // message field can be reported. A failure to read the body reports the
                        // exception's own message instead.
                        Device res = gson.fromJson(response.errorBody().string(), Device.class);
                        onValidationListener.onValidationFailed(res.message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onValidationListener.onValidationFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Device> call, @NonNull Throwable t) {
                // Network and conversion failures are turned into readable text by SchedulerUtils,
                // using the stored context.
                onValidationListener.onValidationFailed(SchedulerUtils.INSTANCE.getErrorMsg(t, mContext));
            }
        });
    }

    public void registerDevice(final OnRegistrationListener onRegistrationListener) {
        if (TextUtils.isEmpty(androidId)) {
            onRegistrationListener.onRegistrationFailed("Failed to get device details");
            return;
        }
        Device device = new Device();
        device.androidId = androidId;
        device.serialNumber = serialNumber;
        device.brand = brand;
        device.model = model;
        CARetrofit.INSTANCE.createService(APIService.class).registerDevice(device).enqueue(new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
                if(response.isSuccessful()) {
                    Device res = response.body();
                    if (res == null) {
                        onRegistrationListener.onRegistrationFailed("Received empty response");
                        return;
                    }
                    // Unlike validation, any non-null body counts as success here, whatever its
                    // active flag.
                    onRegistrationListener.onRegistrationSuccess(res);
                } else {
                    Gson gson = new Gson();
                    try {
                        Device res = gson.fromJson(response.errorBody().string(), Device.class);
                        // An error body that parses to null gives a null message rather than an
                        // exception. Malformed JSON is caught below, along with read errors.
                        onRegistrationListener.onRegistrationFailed(res == null ? null : res.message);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        onRegistrationListener.onRegistrationFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {
                onRegistrationListener.onRegistrationFailed(SchedulerUtils.INSTANCE.getErrorMsg(t, mContext));
            }
        });
    }

    private void getValues() {
        // androidId is assigned last. If any earlier read throws, it stays null, and both request
        // methods then fail early through their empty check.
        try {
            brand = android.os.Build.BRAND;
            serialNumber = android.os.Build.SERIAL;
            model = android.os.Build.MODEL;
            androidId = getAndroidId();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("APIManager", "Failed to get values");
        }
    }

    /**
     * Suppresses the lint warning about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        try {
            // Reads the per-device ANDROID_ID from secure settings. The empty string returned on
            // failure makes the request methods stop before any network call.
            return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Receives the registration outcome. The failure message can be null when the error body
     * parses to nothing.
     */
    public interface OnRegistrationListener {
        void onRegistrationSuccess(Device device);

        void onRegistrationFailed(String msg);
    }

    /**
     * Receives the validation outcome. A failure carries either the server's message, a string
     * resource or an exception message.
     */
    public interface OnValidationListener {
        void onValidationSuccess(Device device);

        void onValidationFailed(String msg);
    }
}
