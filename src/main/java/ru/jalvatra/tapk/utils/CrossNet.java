package ru.jalvatra.tapk.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * params[0] is the URL string and params[1] an int where 4 means POST; for POST, params[2] is the
 * body. The response reaches the callback on the background thread, or null when the request
 * fails; the task itself returns null.
 */
public class CrossNet extends AsyncTask<Object, Object, Object> {

    private static CrossNet instance;
    private ArrayList<String[]> RequestProperty = new ArrayList<>();
    onDataIn ondataIn;

    public CrossNet(){
        instance = this;
    }

    public static CrossNet getInstance(){
        // A task runs only once, so one that has started gives way to a new one.
        if (instance == null || instance.getStatus() != Status.PENDING) {
            new CrossNet();
        }
        return instance;
    }

    public interface onDataIn {
        void setOnGetAccaunts(String accaunt);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL((String) params[0]).openConnection();
            for (String[] values : RequestProperty){
                urlConnection.addRequestProperty(values[0], values[1]);
            }
            // Set after the custom properties, so these replace any added earlier under the same
            // names.
            urlConnection.setRequestProperty("ApplicationId", "YOUR_APPLICATION_ID"); // My application ID
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept","application/json");

            urlConnection.setUseCaches (false);
            urlConnection.setDoInput(true);
            if ((int) params[1] == 4) { //POST
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write((String) params[2]);
                wr.flush();
            }
            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            // Reads to the end: a response may be longer than the buffer or arrive in chunks.
            for (int n; (n = in.read(buffer)) != -1; )
                response.write(buffer, 0, n);
            in.close();
            if (ondataIn != null)
                ondataIn.setOnGetAccaunts(response.toString());
            Log.d("TEST123", "1");
        }catch (Exception ex){
            ex.printStackTrace();
            System.out.println(ex);
            Log.d("TEST123", "2");
            if (ondataIn != null)
                ondataIn.setOnGetAccaunts(null);
        }
        return null;
    }

    public CrossNet addRequestProperty(String param, String value){
        String[] values = {param, value};
        RequestProperty.add(values);
        return this;
    }

    public CrossNet setonDataIn(onDataIn ondataIn){
        this.ondataIn = ondataIn;
        return this;
    }
}
