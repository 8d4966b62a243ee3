// Part of the Places SDK stand-in (com.google.android.libraries.places.api): the PlacesClient that
// Places.createClient returns. It asks the server named by the system property "tribu.server"
// (default http://127.0.0.1:8089) over HTTP, on a background executor:
//   GET <server>/places/autocomplete?input=<query> -> {"predictions":[{"place_id","primary_text","full_text"}]}
//   GET <server>/places/details?place_id=<id>      -> {"id","name","address","lat","lng"}
// A failed call fails the Task with an ApiException.
package com.google.android.libraries.places.api;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers predictions and place details from an HTTP server named by a system property, not from
 * Google's Places web service as the SDK's PlacesClient does, so results are only what that server
 * returns.
 */
final class PlacesServerClient implements PlacesClient {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "places-client");
        thread.setDaemon(true);
        return thread;
    });

    @NonNull
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(@NonNull FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery();
        return Tasks.call(EXECUTOR, () -> {
            JSONArray items = get("places/autocomplete", "input", query).optJSONArray("predictions");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                predictions.add(new AutocompletePrediction(item.getString("place_id"),
                        item.optString("primary_text"), item.optString("full_text"), query));
            }
            return FindAutocompletePredictionsResponse.newInstance(predictions);
        });
    }

    @NonNull
    @Override
    public Task<FetchPlaceResponse> fetchPlace(@NonNull FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            JSONObject json = get("places/details", "place_id", request.getPlaceId());
            List<Place.Field> fields = request.getPlaceFields();
            // like the SDK, only the fields asked for are filled in
            String id = fields.contains(Place.Field.ID) ? json.optString("id", request.getPlaceId()) : null;
            String name = fields.contains(Place.Field.NAME) && json.has("name") ? json.getString("name") : null;
            String address = fields.contains(Place.Field.ADDRESS) && json.has("address") ? json.getString("address") : null;
            LatLng latLng = fields.contains(Place.Field.LAT_LNG) && json.has("lat") && json.has("lng")
                    ? new LatLng(json.getDouble("lat"), json.getDouble("lng")) : null;
            return FetchPlaceResponse.newInstance(new Place(id, name, address, latLng));
        });
    }

    private static JSONObject get(String path, String param, String value) throws ApiException {
        // No API key goes with the request, whereas the SDK sends the key given to
        // Places.initialize with each call to Google's service.
        HttpUrl base = HttpUrl.parse(System.getProperty("tribu.server", "http://127.0.0.1:8089"));
        if (base == null) throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Bad server URL"));
        HttpUrl url = base.newBuilder().addPathSegments(path).addQueryParameter(param, value).build();
        try (Response response = HTTP.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "HTTP " + response.code() + " for " + path));
            }
            return new JSONObject(body.string());
        } catch (IOException e) {
            throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage())));
        } catch (JSONException e) {
            throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "Bad reply for " + path + ": " + e.getMessage()));
        }
    }
}
