/*
 * Records one meter-image processing result for an account: the returned file name, its status and
 * the read value, stamped with the time the object was created. Every field has a public getter
 * and setter, so the stamp can be replaced later.
 */
package it.fenleno.artelab.meterreaderapp.firebase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageProcess {

    private String accountEmail;
    private String returnedFilename;
    private String status;
    private String readValue;
    private String stringDate;

    public ImageProcess(String accountEmail, String status, String returnedFilename, String readValue){
        this.accountEmail = accountEmail;
        this.status = status;
        this.returnedFilename = returnedFilename;
        // The stamp uses the device's default time zone and gives date, 'T', time to the second, a
        // hyphen, three-digit milliseconds, then the offset such as +01:00, or Z at UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss-SSSXXX");
        this.stringDate = simpleDateFormat.format(new Date());
        this.readValue = readValue;
    }

    public String getAccountEmail() {
        return accountEmail;
    }
    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getReturnedFilename() {
        return returnedFilename;
    }
    public void setReturnedFilename(String returnedFilename) {
        this.returnedFilename = returnedFilename;
    }

    public String getStringDate() {
        return stringDate;
    }
    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public String getReadValue() {
        return readValue;
    }
    public void setReadValue(String readValue) {
        this.readValue = readValue;
    }
}
