/*
 * Two-method listener receiving an OkHttp call's I/O failure or its response.
 */
package app.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface Callback {
    void onFailure(Call call, IOException e);
    void onResponse(Call call, Response response);
}
