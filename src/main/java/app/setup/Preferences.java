/*
 * Keeps the app's eight settings in memory and mirrors them to a MIDP record store named
 * "Preferences", one record per setting. The constructor and reload() load the store, or fall back
 * to built-in defaults when it holds fewer than eight records. The setters change memory only, so
 * callers must call save() to persist their changes. save() rebuilds the store from scratch so the
 * records get IDs 1 to 8 in the fixed order that loadRecords() reads them back.
 */
package app.setup;

import javax.microedition.rms.RecordStore;

public final class Preferences {

    private String serverUrl;
    private String username;
    private String password;
    private String phoneBrand;
    private String captureParameters;
    private String filePath;
    private boolean customResolution;
    private boolean fileIoEnabled;
    private boolean loaded = false;

    public Preferences() {
        try {
            // The true flag creates an empty store on first run, so a fresh install reaches the
            // record-count check with zero records and takes the defaults.
            RecordStore preferenceStore = RecordStore.openRecordStore("Preferences", true);
            // this means we have to initialize the app
            if (preferenceStore.getNumRecords() < 8) {
                setDefaults();
            } else {
                loadRecords(preferenceStore);
            }
            preferenceStore.closeRecordStore();

        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Initialize Error-Cannot open Record Store");
            // Defaults are applied after the error so the getters have values even when the store
            // cannot be opened at all.
            setDefaults();
        }
    }

    /**
     * Re-reads the store into this instance with the same rules as the constructor. Unlike the
     * constructor, a failure to open the store leaves the current values as they were instead of
     * resetting them to defaults.
     */
    public final void reload() {
        try {
            RecordStore preferenceStore = RecordStore.openRecordStore("Preferences", true);
            // this means we have to initialize the app
            if (preferenceStore.getNumRecords() < 8) {
                setDefaults();
            } else {
                loadRecords(preferenceStore);
            }
            preferenceStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void setDefaults() {
        serverUrl = "http://www.photolog.example";
        username = "guest";
        password = "";
        phoneBrand = "Nokia";
        customResolution = false;
        fileIoEnabled = false;
        captureParameters = "encoding=jpeg";
        filePath = "c:/";
    }

    /**
     * Reads records by fixed position: 1 URL, 2 username, 3 custom-resolution flag, 4 password, 5
     * brand, 6 capture parameters, 7 file path, 8 file I/O flag. Text buffers are sized from
     * getRecordSize so each string gets exactly its stored bytes, while the flags are single
     * bytes. Every read happens before any field is assigned, so a failed read leaves all fields
     * unchanged.
     */
    private void loadRecords(RecordStore preferenceStore) {
        try {

            byte[] url = new byte[preferenceStore.getRecordSize(1)];
            byte[] username = new byte[preferenceStore.getRecordSize(2)];
            byte[] custRes = new byte[1];
            byte[] password = new byte[preferenceStore.getRecordSize(4)];
            byte[] brand = new byte[preferenceStore.getRecordSize(5)];
            byte[] capParam = new byte[preferenceStore.getRecordSize(6)];
            byte[] filePath = new byte[preferenceStore.getRecordSize(7)];
            byte[] fileIO = new byte[1];

            preferenceStore.getRecord(1, url, 0);
            preferenceStore.getRecord(2, username, 0);
            preferenceStore.getRecord(3, custRes, 0);
            preferenceStore.getRecord(4, password, 0);
            preferenceStore.getRecord(5, brand, 0);
            preferenceStore.getRecord(6, capParam, 0);
            preferenceStore.getRecord(7, filePath, 0);
            preferenceStore.getRecord(8, fileIO, 0);

            serverUrl = new String(url);
            this.username = new String(username);
            this.password = new String(password);
            this.phoneBrand = new String(brand);
            this.captureParameters = new String(capParam);
            this.filePath = new String(filePath);

            // Only a stored byte of exactly 1 means true; 0 or any other value reads as false,
            // matching the 1 or 0 that save() writes.
            if (custRes[0] == 1) {
                customResolution = true;
            } else {
                customResolution = false;
            }

            if (fileIO[0] == 1) {
                fileIoEnabled = true;
            } else {
                fileIoEnabled = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the whole store first so the re-created store numbers its records from 1 again, and
     * the eight addRecord calls land at IDs 1 to 8. Appending to an existing store would push them
     * past the positions loadRecords reads. The empty catch covers the first save, when no store
     * exists yet.
     */
    public final void save() {
        RecordStore preferenceStore = null;
        try {
            RecordStore.deleteRecordStore("Preferences");
        } catch (Exception ex) {
        }

        try {
            preferenceStore = RecordStore.openRecordStore("Preferences", true);
            // getBytes here and new String in loadRecords both use the platform default encoding,
            // so the same device reads back the text it wrote.
            byte[] url = serverUrl.getBytes();
            byte[] user = username.getBytes();
            byte[] custRes = new byte[1];
            byte[] pass = password.getBytes();
            byte[] cap = captureParameters.getBytes();
            byte[] brand = phoneBrand.getBytes();
            byte[] path = filePath.getBytes();
            byte[] fileIO = new byte[1];

            if (customResolution) {
                custRes[0] = 1;
            } else {
                custRes[0] = 0;
            }

            if (fileIoEnabled) {
                fileIO[0] = 1;
            } else {
                fileIO[0] = 0;
            }


            // The order of these calls defines the record layout and must match loadRecords. Note
            // that the resolution flag goes third and the brand fifth, ahead of the capture
            // parameters, which is not the order of the byte arrays declared above.
            preferenceStore.addRecord(url, 0, url.length);
            preferenceStore.addRecord(user, 0, user.length);
            preferenceStore.addRecord(custRes, 0, 1);
            preferenceStore.addRecord(pass, 0, pass.length);
            preferenceStore.addRecord(brand, 0, brand.length);
            preferenceStore.addRecord(cap, 0, cap.length);
            preferenceStore.addRecord(path, 0, path.length);
            preferenceStore.addRecord(fileIO, 0, fileIO.length);

            preferenceStore.closeRecordStore();

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                preferenceStore.closeRecordStore();
            } catch (Exception closeEx) {
            }
        }
    }

    public final boolean isCustomResolution() {
        return customResolution;
    }

    public final boolean isFileIoEnabled() {
        return fileIoEnabled;
    }

    public final void setCustomResolution(boolean custom) {
        this.customResolution = custom;
    }

    public final void setFileIoEnabled(boolean enabled) {
        this.fileIoEnabled = enabled;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getBrand() {
        return phoneBrand;
    }

    public final void setBrand(String brand) {
        this.phoneBrand = brand;

    }

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getCaptureParameters() {
        return this.captureParameters;
    }

    public final void setCaptureParameters(String parameters) {
        this.captureParameters = parameters;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(String path) {
        this.filePath = path;
    }
}
