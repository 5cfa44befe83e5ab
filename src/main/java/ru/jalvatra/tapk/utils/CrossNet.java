package ru.jalvatra.tapk.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * params[0] is the URL string and params[1] an int where 4 means POST; for POST, params[2] is the
 * body. The response reaches the callback on the background thread; the task itself returns null.
 */
public class CrossNet extends AsyncTask<Object, Object, Object> {

    private static CrossNet instance;
    private ArrayList<String[]> RequestProperty = new ArrayList<>();
    onDataIn ondataIn;

    public CrossNet(){
        instance = this;
    }

    public static CrossNet getInstance(){
        if (instance == null) {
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
            byte[] buffer = new byte[2048];
            in.read(buffer);
            in.close();
            // Trim trailing zero bytes left in the buffer
            int i = 2047;
            // For a 10-byte response the loop stops at i = 9, giving 10 bytes. It never goes below
            // 0, so at least one byte is passed.
            while (i > 0 && buffer[i] == 0){
                i--;
            }
            if (ondataIn != null)
                ondataIn.setOnGetAccaunts(new String(buffer, 0, i+1));
            Log.d("TEST123", "1");
        }catch (Exception ex){
            ex.printStackTrace();
            System.out.println(ex);
            Log.d("TEST123", "2");
        }
        return null;
    }

    public CrossNet addRequestProperty(String param, String value){
        String[] values = {param, value};
        RequestProperty.add(values);
        // This returns the most recently constructed object, which may not be this one.
        return instance;
    }

    public CrossNet setonDataIn(onDataIn ondataIn){
        this.ondataIn = ondataIn;
        return instance;
    }
}
