package it.fenleno.artelab.meterreaderapp.request;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a JSON body to the meter service and reads its answer, as
 * MainActivityPresenter.processImage does.
 */
public class RequestToDjango {

    /**
     * @param params the service URL, then the JSON body
     * @return the answer's body
     */
    public String processRequest(String... params) {
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(params[0]).openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.writeBytes(params[1]);
                outputStream.close();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                bufferedReader.close();
                return responseBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // The caller runs this on an Rx thread, whose onError receives the failure.
            throw new RuntimeException(e);
        }
    }
}
